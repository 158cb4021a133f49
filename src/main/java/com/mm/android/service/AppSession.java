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

    /** The live view's settings (window and split counts). */
    public static PlaySettings getPlaySettings() {
        return new PlaySettings(instance.appContext);
    }

    /** The session of the running app; its data is the application context. */
    public static AppSession getCurrentSession() {
        return instance;
    }

    public Context getSessionData() {
        return appContext;
    }

    /**
     * The optional live controls this build offers ("SmartTrack,PTZ,...,FishEye,...,Wiper,LightSound");
     * the live view shows a control's button when its name is in the list.
     */
    public String getDeviceType() {
        return com.mm.android.direct.commonmodule.utility.CommonUtility.getVideoFeatureList();
    }

    /**
     * Opens the device list to pick channels for the live view (type "singleopen" or "multiopen"),
     * with the channels already open marked; the pick comes back to the page as request 120.
     */
    public void sendDeviceList(android.support.v4.app.Fragment page, java.util.List<Integer> openChannels, String type) {
        android.content.Intent intent = new android.content.Intent(page.getActivity(),
                fragmentProvider.getDeviceListActivityClass(false));
        intent.putExtra("type", type);
        intent.putExtra("source", "live");
        intent.putIntegerArrayListExtra("openChannels", new java.util.ArrayList<Integer>(openChannels));
        page.startActivityForResult(intent, 120);
    }

    /** Asks the main activity for the playback page ("play_open_playback"). */
    public void openRecordList(android.app.Activity activity) {
        new com.mm.android.mobilecommon.eventbus.event.BaseEvent("play_open_playback", new android.os.Bundle()).post();
    }

    /** Asks the main activity for a device's detail page ("play_open_device_detail", "device_id"). */
    public void openDeviceDetail(android.app.Activity activity, int deviceId) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("device_id", deviceId);
        new com.mm.android.mobilecommon.eventbus.event.BaseEvent("play_open_device_detail", bundle).post();
    }

    /** Asks the main activity for the device manager ("play_open_device_settings"). */
    public void openDeviceSettings(android.support.v4.app.Fragment page) {
        new com.mm.android.mobilecommon.eventbus.event.BaseEvent("play_open_device_settings", new android.os.Bundle()).post();
    }

    /** Asks the main activity for the device of a live window ("play_open_device", "window_id"). */
    public void openDevice(android.app.Activity activity, int windowId) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("window_id", windowId);
        new com.mm.android.mobilecommon.eventbus.event.BaseEvent("play_open_device", bundle).post();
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

    private static FavoriteService favoriteService;

    /** The favorite groups and the page that lists them. */
    public static synchronized FavoriteService getFavoriteService() {
        if (favoriteService == null) {
            favoriteService = new FavoriteService();
        }
        return favoriteService;
    }

    private static com.mm.android.service.message.MessageController messageController;
    private static Router router;
    private static AppConfig appConfig;
    private static Analytics analytics;
    private static ImageLoaderManager imageLoaderManager;

    /** The message center's rows: the newest cloud alarm of each source and its unread count. */
    public static synchronized com.mm.android.service.message.MessageController getMessageController() {
        if (messageController == null) {
            messageController = new com.mm.android.service.message.MessageController();
        }
        return messageController;
    }

    /** Opens pages of the main activity through the events it routes. */
    public static synchronized Router getRouter() {
        if (router == null) {
            router = new Router();
        }
        return router;
    }

    /** What this build is and offers (app type, message type texts, client ids). */
    public static synchronized AppConfig getAppConfig() {
        if (appConfig == null) {
            appConfig = new AppConfig();
        }
        return appConfig;
    }

    /** Usage events of the pages. */
    public static synchronized Analytics getAnalytics() {
        if (analytics == null) {
            analytics = new Analytics();
        }
        return analytics;
    }

    /** The pictures of alarm messages through the image loader. */
    public static synchronized ImageLoaderManager getImageLoaderManager() {
        if (imageLoaderManager == null) {
            imageLoaderManager = new ImageLoaderManager();
        }
        return imageLoaderManager;
    }

    /** The cloud account: login, token, user name and the account calls of the cloud server. */
    public static synchronized AccountService getAccountService() {
        if (accountService == null) {
            accountService = new AccountService();
        }
        return accountService;
    }
}
