/*
 * Carries three read-only flags, fixed at construction. They report whether the account has bound
 * devices, has shared devices, or is an open-platform user, and toString prints all three as
 * name=value pairs.
 */
package com.mm.android.mobilecommon.entity.user;

/** What keeps an account from being cancelled: bound or shared devices, or an open-platform user. */
public class CancellationCheckInfo {
    private final boolean bindDev;
    private final boolean sharedDev;
    private final boolean openPlatformUser;

    public CancellationCheckInfo(boolean bindDev, boolean sharedDev, boolean openPlatformUser) {
        this.bindDev = bindDev;
        this.sharedDev = sharedDev;
        this.openPlatformUser = openPlatformUser;
    }

    public boolean hasBindDev() {
        return bindDev;
    }

    public boolean hasSharedDev() {
        return sharedDev;
    }

    public boolean isOpenPlatformUser() {
        return openPlatformUser;
    }

    @Override
    public String toString() {
        // For example, flags true, false, false print as bindDev=true sharedDev=false
        // openPlatformUser=false.
        return "bindDev=" + bindDev + " sharedDev=" + sharedDev + " openPlatformUser=" + openPlatformUser;
    }
}
