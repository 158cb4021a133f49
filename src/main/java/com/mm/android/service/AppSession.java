package com.mm.android.service;

import android.content.Context;

import com.mm.android.provider.app.AppModuleProvider;

/**
 * The app's service locator: the application context, the page provider of this build and the
 * services that the pages reach through it. Set up once by the Application.
 */
public class AppSession {
    private static final AppSession instance = new AppSession();
    private static AppModuleProvider fragmentProvider;
    private Context appContext;

    public static AppSession getInstance() {
        return instance;
    }

    public static void init(Context context, AppModuleProvider provider) {
        instance.appContext = context.getApplicationContext();
        fragmentProvider = provider;
        provider.init(instance.appContext);
    }

    /** The session itself provides the application context. */
    public static AppSession getAppProvider() {
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    /** This build upgrades its database on the current path, not the compat one. */
    public boolean isCompatMode() {
        return false;
    }

    public static AppModuleProvider getFragmentProvider() {
        return fragmentProvider;
    }

    public boolean isTablet() {
        return fragmentProvider.isPad();
    }

    /** The raw XML resource of the left menu. */
    public int getResourceId() {
        return fragmentProvider.getMenuListResId();
    }

    /** The tablet menu shows a selected image on the highlighted row. */
    public boolean isSelectedImageEnabled() {
        return isTablet();
    }

    private static AccountService accountService;

    private static MessageService messageService;
    private static CloudRecordService cloudRecordService;

    /** The cloud alarm messages of the devices. */
    public static synchronized MessageService getMessageService() {
        if (messageService == null) {
            messageService = new MessageService();
        }
        return messageService;
    }

    /** The cloud and device records of a channel and their days. */
    public static synchronized CloudRecordService getCloudRecordService() {
        if (cloudRecordService == null) {
            cloudRecordService = new CloudRecordService();
        }
        return cloudRecordService;
    }

    private static DeviceService deviceService;

    /** The cloud devices and channels of the account (its cache) and the device calls of the server. */
    public static synchronized DeviceService getDeviceService() {
        if (deviceService == null) {
            deviceService = new DeviceService();
        }
        return deviceService;
    }

    /** The cloud account: login, token, user name and the account calls of the cloud server. */
    public static synchronized AccountService getAccountService() {
        if (accountService == null) {
            accountService = new AccountService();
        }
        return accountService;
    }
}
