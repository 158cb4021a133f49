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
        if (provider != null) {
            provider.init(instance.appContext);
        }
    }

    /** The session itself opens the home screen (the main activity). */
    public static AppSession getHomeService() {
        return instance;
    }

    /**
     * Brings up the main activity with the page that data names ("Position", an ordinal of the
     * main activity's pages) and data as that page's arguments.
     */
    public void openHome(android.app.Activity activity, android.os.Bundle data) {
        fragmentProvider.startMainActivity(activity, data);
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

    /** The session itself answers which mode the build runs in. */
    public static AppSession getConfigProvider() {
        return instance;
    }

    /** Local mode: the build runs without the cloud (the lite build), so no cloud record is asked for. */
    public boolean isLocalMode() {
        return com.mm.android.direct.commonmodule.utility.CommonUtility.isPadLite();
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
    public String getAbility() {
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

    /** The playback page that registered last (the page a push plays in). */
    private static java.lang.ref.WeakReference<Object> playbackPage;

    /** A playback page registers itself as the one that plays back. */
    public void register(Object page) {
        playbackPage = new java.lang.ref.WeakReference<Object>(page);
    }

    /**
     * Asks the main activity for a device's cloud storage ("deviceSN", "channelNum"), where storage
     * for a channel is bought and its cloud records are listed.
     */
    public void openDevice(android.app.Activity activity, String deviceSn, int channel) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("deviceSN", deviceSn);
        bundle.putInt("channelNum", channel);
        com.mm.android.base.devicemain.DeviceMainNavigator.navigate(
                com.mm.android.base.devicemain.DeviceMainNavigator.DeviceAction.cloud, bundle);
    }

    /** The text of a device SDK error of the play pages; other errors give text (the play failure when empty). */
    public String getErrorStatus(android.support.v4.app.FragmentActivity activity, int errorCode, String text) {
        Context context = activity != null ? activity : appContext;
        switch (errorCode) {
            case 0x80000000 | 100:
                return context.getString(com.mm.android.direct.indonesiaacepadLite.R.string.play_password_error);
            case 0x80000000 | 13:
                return context.getString(com.mm.android.direct.indonesiaacepadLite.R.string.pb_no_record);
            case 0x80000000 | 107:
                return context.getString(com.mm.android.direct.indonesiaacepadLite.R.string.dev_state_disconnected);
            case 0x80000000 | 25:
                return context.getString(com.mm.android.direct.indonesiaacepadLite.R.string.common_msg_no_permission);
            default:
                return text == null || text.isEmpty()
                        ? context.getString(com.mm.android.direct.indonesiaacepadLite.R.string.play_open_failed) : text;
        }
    }

    /** The name of a channel (cloud channels from 1000000 up), or text when there is none. */
    public String getChannelName(android.support.v4.app.FragmentActivity activity, int channelId, String text) {
        com.mm.android.playmodule.bean.ChannelInfo channel = com.mm.android.playmodule.preview.presenter.BasePreviewPresenter
                .resolveChannel(new com.mm.android.playmodule.model.PlayDataSourceImpl(), channelId);
        return channel == null || channel.getName() == null ? text : channel.getName();
    }

    /**
     * Opens the device list to pick the channel and the time range of picture playback (at most
     * 10 minutes); the pick comes back to page (or the activity) as request 120.
     */
    public void chooseSinglePicture(android.support.v4.app.FragmentActivity activity, java.util.ArrayList<Integer> openChannels,
                                    String type, android.support.v4.app.Fragment page) {
        android.content.Intent intent = new android.content.Intent(activity, fragmentProvider.getDeviceListActivityClass(false));
        intent.putExtra("type", type);
        intent.putExtra("source", "playpitcure");
        intent.putIntegerArrayListExtra("openChannels", openChannels);
        if (page != null) {
            page.startActivityForResult(intent, 120);
        } else {
            activity.startActivityForResult(intent, 120);
        }
    }

    /**
     * Sends files of a folder under the storage root (from: "snapshot" or "snapshot/video") to
     * another app: the files at the indexes of the folder, newest first.
     */
    public void shareFiles(android.support.v4.app.FragmentActivity activity, java.util.List<Integer> indexes, String from,
                           android.support.v4.app.Fragment page) {
        java.io.File[] files = new java.io.File(com.mm.android.mobilecommon.utils.StorageUtils.getRootPath(), from).listFiles();
        if (files == null || activity == null) {
            return;
        }
        java.util.Arrays.sort(files, new java.util.Comparator<java.io.File>() {
            @Override
            public int compare(java.io.File a, java.io.File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        java.util.ArrayList<android.net.Uri> uris = new java.util.ArrayList<android.net.Uri>();
        for (Integer index : indexes) {
            if (index != null && index >= 0 && index < files.length) {
                uris.add(android.net.Uri.fromFile(files[index]));
            }
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
        activity.startActivity(android.content.Intent.createChooser(intent, null));
    }

    /** The session itself opens the device list for the play pages. */
    public static AppSession getDeviceListService() {
        return instance;
    }

    /**
     * Opens the device list for a play page: "singleopen_door" picks a door channel,
     * "singleopen_pic" a channel and range of pictures, the others ("singleopen", "multiopen")
     * channels and a range of records. The pick comes back to page as request 120.
     */
    public void showDeviceList(android.support.v4.app.Fragment page, java.util.List<Integer> openChannels, String type) {
        String source = type != null && type.endsWith("_door") ? "door"
                : type != null && type.endsWith("_pic") ? "playpitcure" : "playback";
        android.content.Intent intent = new android.content.Intent(page.getActivity(),
                fragmentProvider.getDeviceListActivityClass(false));
        intent.putExtra("type", type);
        intent.putExtra("source", source);
        intent.putIntegerArrayListExtra("openChannels", new java.util.ArrayList<Integer>(openChannels));
        page.startActivityForResult(intent, 120);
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

    private static DownloadService downloadService;
    private static SettingService settingService;

    /** Downloads of cloud records. */
    public static synchronized DownloadService getDownloadService() {
        if (downloadService == null) {
            downloadService = new DownloadService();
        }
        return downloadService;
    }

    /** App-wide list settings. */
    public static synchronized SettingService getSettingService() {
        if (settingService == null) {
            settingService = new SettingService();
        }
        return settingService;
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

    private static AppService appService;

    /** The install's country, the policy pages and how codes are sent, for the account pages. */
    public static synchronized AppService getAppService() {
        if (appService == null) {
            appService = new AppService();
        }
        return appService;
    }

    /** The cloud account: login, token, user name and the account calls of the cloud server. */
    public static synchronized AccountService getAccountService() {
        if (accountService == null) {
            accountService = new AccountService();
        }
        return accountService;
    }
}
