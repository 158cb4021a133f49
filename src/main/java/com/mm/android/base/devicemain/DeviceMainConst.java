package com.mm.android.base.devicemain;

/**
 * The navigator's constants under the name the base activity reads them by:
 * DeviceMainConst.DeviceAction is DeviceMainNavigator.DeviceAction.
 */
public final class DeviceMainConst extends DeviceMainNavigator {
    private DeviceMainConst() {
    }
}
