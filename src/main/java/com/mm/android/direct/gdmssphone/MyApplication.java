package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.provider.app.AppModuleProvider;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.ChannelIdManager;

/**
 * The app: at start it sets up the session with the page provider of this build, opens (and
 * upgrades) the database, makes the snapshot folders and sets the OEM flags that the menu reads,
 * and starts the device and P2P login layer. The build names its page provider in the manifest:
 * {@code <meta-data android:name="app_module_provider" android:value="(class)" />} under
 * {@code <application>}.
 */
public class MyApplication extends Application {
    public static final String META_PROVIDER = "app_module_provider";
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppSession.init(this, loadProvider());
        ChannelIdManager.init(this);
        CommonUtility.initEnvironment(this);
        DeviceLoginManager.getInstance().init(this);
    }

    /** The main activity that is up, or null. */
    public Activity getMainActivity() {
        return CCTVMainActivity.instance;
    }

    /**
     * The provider class the manifest names; null (logged) when it names none or it can't be made,
     * and the session then has no pages.
     */
    private AppModuleProvider loadProvider() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString(META_PROVIDER);
            if (name == null) {
                LogHelper.e("MyApplication", "the manifest names no " + META_PROVIDER, null);
                return null;
            }
            return (AppModuleProvider) Class.forName(name).newInstance();
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException | ClassCastException e) {
            LogHelper.e("MyApplication", "no page provider", e);
            return null;
        }
    }
}
