/*
 * Logs in to devices through LoginSAASModule and the NameSolution component, and keeps local
 * device records in step with what each login reports. The constructor registers P2P and cloud
 * hosts with NameSolution and then, on a background task, sets up LoginSAASModule's P2P and
 * reporter servers and makes this object its login listener. init(Context) must run first: it
 * stores the Context used for DeviceDao lookups, copies bundled assets when needed and starts P2P.
 * login asks for a handle and, for non-IP devices, re-queries the port and retries once. The
 * callbacks refresh channel, intercom and multi-play state and pass disconnects on to listeners.
 * Ids of 1000000 or more refer to DeviceDao entities stored under the id minus 1000000.
 */
package com.mm.buss.commonmodule.login;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cloud.buss.commonmodule.DeviceLoginParams;
import com.cloud.buss.commonmodule.LoginSAASModule;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.company.NetSDK.SDK_MULTIPLAY_EN;
import com.lechange.opensdk.LCOpenSDK_LoginListener;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.DevicePortInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.Component.NameSolution.NameSolution;
import com.mm.Component.NameSolution.QueryPortInfo;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.task.AsyncTaskRunner;
import com.mm.android.mobilecommon.task.HandlerTask;
import com.mm.android.mobilecommon.util.json.Nets;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.config.ConfigService;
import com.mm.config.ConfigRequest;
import com.mm.config.ConfigResult;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.logic.utility.DeviceTypeUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceLoginManager implements LCOpenSDK_LoginListener {

    /**
     * Single shared instance. getInstance creates it lazily on the first call, and that first call
     * is what starts the server setup in the constructor.
     */
    private static DeviceLoginManager sInstance = null;

    /**
     * Listeners told about each disconnect by onNetSDKDisconnect, in the order they were added.
     * The same listener added twice is called twice, and null entries are skipped.
     */
    private ArrayList<LoginListener> disconnectListeners;

    /**
     * Set only by init. messageHandler and the port-persisting branch of login need it to open
     * DeviceDao, so init must come before them.
     */
    private Context context;

    /**
     * The ordinals are the int connection types passed to DeviceLoginParams and compared in the
     * callbacks: dahua_p2p is 0, lechange is 1, ip is 2.
     */
    public enum ConnectType {
        dahua_p2p, lechange, ip
    }

    /**
     * These are per-instance int fields, not constants. onLoginResult compares its result argument
     * against resultCodeSuccess (4).
     */
    public int statusIdle = 1;
    public int statusLoggingIn = 2;
    public int statusOnline = 3;
    public int resultCodeSuccess = 4;
    public int statusOffline = 5;

    /**
     * Runs the constructor's LoginSAASModule setup off the calling thread, so that setup may not
     * be finished when getInstance returns.
     */
    AsyncTaskRunner serviceInitializer;

    public static int defaultPort = 37777;

    // Registers the device carried by the message with the P2P login module
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages whose what is 1 are handled, and obj must be a DeviceInfo. Any other
            // message is ignored.
            if (msg.what == 1) {
                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                // Cloud device: for example, id 1000005 loads DeviceDao entity 5 for the current
                // account, and its login params are built with the account key. If the entity is
                // missing, nothing is registered.
                if (deviceInfo.getDeviceId() >= 1000000) {
                    DeviceDao devDao = DeviceDao.getInstance(context, AppSession.getAccountService().getUsername(3));
                    DeviceEntity deviceEntity = devDao.getDeviceById(deviceInfo.getDeviceId() - 1000000);
                    if (null != deviceEntity) {
                        List<DeviceEntity> deviceEntityList = new ArrayList<DeviceEntity>();
                        deviceEntityList.add(deviceEntity);
                        LoginSAASModule.instance().addP2PDevices(LoginSAASModule.instance().getDeviceLoginParams(deviceEntityList, AppSession.getAccountService().getKey()));
                    }
                } else {
                    // Local device: the login params are derived from the DeviceInfo itself.
                    List<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();
                    deviceInfoList.add(deviceInfo);
                    List<DeviceLoginParams> loginParamsList = LoginSAASModule.instance().getDeviceLoginParamsForLocal(deviceInfoList);
                    LoginSAASModule.instance().addP2PDevices(loginParamsList);
                }
            }
        }
    };

    /**
     * Maps a stored cloud entity to a LoginParam. The id gains the 1000000 offset (entity 5
     * becomes "1000005"). The stored password is AES-256 decrypted with userName as the key. The
     * SN is used as the P2P sequence with loginType 0. A port string that is not numeric makes
     * Integer.valueOf throw NumberFormatException.
     */
    public LoginParam buildLoginParamFromEntity(DeviceEntity deviceEntity, String userName) {

        LoginParam loginParam = new LoginParam();
        loginParam.deviceID = String.valueOf(deviceEntity.getId() + 1000000);
        loginParam.user = deviceEntity.getUserName();
        loginParam.passWord = Easy4IpComponentApi.instance().AesDecrypt256(userName, deviceEntity.getPassWord());
        loginParam.port = Integer.valueOf(deviceEntity.getPort());
        loginParam.loginType = 0;
        loginParam.deviceSequence = deviceEntity.getSN();
        loginParam.p2pServer = new String[]{"p2p-main.example", "p2p-backup.example"};
        return loginParam;
    }

    public LoginParam buildLoginParam(DeviceInfo deviceInfo) {

        LoginParam loginParam = new LoginParam();
        loginParam.deviceID = String.valueOf(deviceInfo.getDeviceId());
        loginParam.user = deviceInfo.getUsername();
        loginParam.passWord = deviceInfo.getPassword();
        loginParam.port = Integer.valueOf(deviceInfo.getPort());
        // The value from getChannelNo picks the connection mode. For 0 and 4, the ip field holds a
        // serial: loginType is 3 when it has a valid serial prefix and 0 otherwise, and both P2P
        // servers are used. For 1 and 2, the ip is a domain with loginType 1; for 3, it is a
        // domain with loginType 2. Any other value leaves loginType and the addresses at
        // LoginParam's defaults.
        switch (deviceInfo.getChannelNo()) {
            case 0:
                if (DeviceInfo.isSerialPrefixValid(deviceInfo.getIp())) {
                    loginParam.loginType = 3;
                    loginParam.deviceSequence = deviceInfo.getIp();
                    loginParam.p2pServer = new String[]{"p2p-main.example", "p2p-backup.example"};
                } else {
                    loginParam.loginType = 0;
                    loginParam.deviceSequence = deviceInfo.getIp();
                    loginParam.p2pServer = new String[]{"p2p-main.example", "p2p-backup.example"};
                }
                break;
            case 1:
                loginParam.loginType = 1;
                loginParam.domain = deviceInfo.getIp();
                break;
            case 2:
                loginParam.loginType = 1;
                loginParam.domain = deviceInfo.getIp();
                break;
            case 3:
                loginParam.loginType = 2;
                loginParam.domain = deviceInfo.getIp();
                break;
            case 4:
                if (DeviceInfo.isSerialPrefixValid(deviceInfo.getIp())) {
                    loginParam.loginType = 3;
                    loginParam.deviceSequence = deviceInfo.getIp();
                    loginParam.p2pServer = new String[]{"p2p-main.example", "p2p-backup.example"};
                } else {
                    loginParam.loginType = 0;
                    loginParam.deviceSequence = deviceInfo.getIp();
                    loginParam.p2pServer = new String[]{"p2p-main.example", "p2p-backup.example"};
                }
                break;
        }

        return loginParam;
    }

    /**
     * Registers two P2P hosts and the app-service host with NameSolution, then selects the Easy4ip
     * cloud host and turns on SSL. All of this happens before the asynchronous LoginSAASModule
     * setup is queued.
     */
    private DeviceLoginManager() {
        disconnectListeners = new ArrayList<LoginListener>();

        NameSolution.instance().AddP2PInfo("p2p-main.example", "YOUR_P2P_KEY", "cloud-main.example:443", 8800);
        NameSolution.instance().AddP2PInfo("p2p-backup.example", "YOUR_P2P_KEY", "cloud-backup.example:443", 8800);
        NameSolution.instance().AddP2PInfo("apphost.example", "", "apphost.example", 12378);
        NameSolution.instance().setAppService("apphost.example", 12378);
        NameSolution.instance().setEasy4ipCloud("p2p-main.example");

        NameSolution.instance().setUseSSL(true);
        serviceInitializer = new AsyncTaskRunner();
        serviceInitializer.execute(new HandlerTask(null) {
            @Override
            public void doTask() throws CloudStatusException {
                LoginSAASModule.instance().initP2pSvrWithHost("p2p-main.example", 8800, "", "YOUR_P2P_KEY", true);
                LoginSAASModule.instance().initReporterSvrWithHost("p2p-main.example", 8800, 1, 50);
                LoginSAASModule.instance().addP2pSvr("p2p-backup.example", 8800, "", "YOUR_P2P_KEY", true);
                LoginSAASModule.instance().addP2pSvr("apphost.example", 12378, "", "YOUR_P2P_KEY", true);
                // The listener is registered last, after the servers have been added, so callbacks
                // reach this object only once the server list is in place.
                LoginSAASModule.instance().setListener(DeviceLoginManager.this);
            }
        });
    }

    public static DeviceLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceLoginManager();
        }
        return sInstance;
    }

    /**
     * Copies the "install" assets into the app files directory whenever the "configuration" file
     * is missing, then starts P2P with that directory as its root. An exception from
     * getFileStreamPath leaves file null, and that also triggers the copy.
     */
    public void init(Context context) {

        this.context = context;

        File rootDir = context.getFilesDir();
        File fileDir = context.getFilesDir();

        // API 初始化

        File file = null;
        try {
            file = context.getFileStreamPath("configuration");
        } catch (Exception ex) {

        }

        if (file == null || (file.exists() == false)) {
            // forceRecopy is true, so every asset file is rewritten even if a copy already exists.
            copyAssetsDir(context.getAssets(), "install", fileDir, true);
        }

        Boolean ret = INameSolution.instance().P2PStartup(rootDir.getAbsolutePath());

    }

    public void addDisconnectListener(LoginListener listener) {
        disconnectListeners.add(listener);
    }

    /**
     * Removes the first equal entry only. A listener added twice must be removed twice to stop all
     * of its notifications.
     */
    public void removeDisconnectListener(LoginListener listener) {
        disconnectListeners.remove(listener);
    }

    public boolean isIpDevice(DeviceInfo deviceInfo) {

        // This result decides whether login and onNetSDKDisconnect treat the device as a LAN IP
        // device, keyed by device id, or as a P2P device, keyed by serial.
        return LoginSAASModule.instance().isIPType(deviceInfo);

    }

    public void removeAllDevices() {
        LoginSAASModule.instance().delAllDevices();
    }

    public void release() {
    }

    /**
     * Walks the asset tree recursively. A name for which list returns no children is copied as a
     * file. Otherwise each child is handled with the path joined by "/". Because the top call maps
     * "install" onto desFile itself, "install/a/b.cfg" ends up at desFile/a/b.cfg. An IOException
     * from list is rethrown as IllegalArgumentException.
     */
    private void copyAssetsDir(AssetManager assetManager, String assetsDirName,
                               File desFile, boolean forceRecopy) {
        try {
            String dirName[] = assetManager.list(assetsDirName);
            // no sub-dir
            if (dirName.length == 0) {
                copyAssetFile(assetManager, assetsDirName, desFile, forceRecopy);
            } else {
                for (String subDir : dirName) {
                    File subDesDir = new File(desFile + "/" + subDir);
                    copyAssetsDir(assetManager, assetsDirName + "/" + subDir,
                            subDesDir, forceRecopy);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not get assets from directory " + assetsDirName, e);
        }
    }

    /**
     * Streams one asset into desFile through a 10 KB buffer, creating parent directories first. An
     * existing file is kept unless forceRecopy is set. A read or write IOException becomes
     * IllegalArgumentException.
     */
    private void copyAssetFile(AssetManager assetManager, String assetsFilePathAndName,
                               File desFile, boolean forceRecopy) {
        if (desFile.exists() && !forceRecopy) {
            return;
        }
        desFile.getParentFile().mkdirs();
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(assetManager.open(assetsFilePathAndName, AssetManager.ACCESS_BUFFER));
            bos = new BufferedOutputStream(new FileOutputStream(desFile));
            byte[] bbuf = new byte[1024 * 10];
            int len;
            // read returns -1 at the end of the stream, which ends the loop. A zero-length read
            // just writes nothing.
            while ((len = bis.read(bbuf)) >= 0) {
                bos.write(bbuf, 0, len);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not write file to " + desFile, e);
        } finally {
            if (bis != null) {

                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if (bos != null) {

                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Decrypts the entity's stored password with key, then logs in through the same path as a
     * local device. Only the fact of decryption is logged, never the password itself.
     */
    public LoginHandle loginCloudDevice(DeviceEntity deviceEntity, String key) {
        DeviceInfo deviceInfo = deviceEntity.toDevice();
        String password = Easy4IpComponentApi.instance().AesDecrypt256(key, deviceInfo.getPassword());
        deviceInfo.setPassword(password);
        LogHelper.d("blue", "Push Device Pwd1 decrypted", null);
        return login(deviceInfo);
    }

    public LoginHandle login(DeviceInfo deviceInfo) {

        DeviceLoginInfo deviceLoginInfo = buildLoginInfo(deviceInfo);
        LoginHandle loginHandle = new LoginHandle();
        int port = deviceLoginInfo.port;
        // Defaults to a P2P login keyed by the serial held in the ip field, with no IP address.
        int type = ConnectType.dahua_p2p.ordinal();
        String sn = deviceInfo.getIp();
        String ip = "";

        // LAN devices are instead keyed by their numeric device id, and their real address goes
        // into the IP field.
        if (isIpDevice(deviceInfo)) {
            //局域网 ip
            sn = String.valueOf(deviceInfo.getDeviceId());
            type = ConnectType.ip.ordinal();
            ip = deviceInfo.getIp();
        }


        DeviceLoginParams loginParams = new DeviceLoginParams(sn, type, port, deviceLoginInfo.user, deviceLoginInfo.passWord);
        loginParams.setIP(ip);

        // First attempt with a 10000 timeout. A handle of 0 means no connection was obtained.
        long handle = LoginSAASModule.instance().getLoginHandle(loginParams, true, 10000);

        //如果获取不到，尝试重新查询端口，重新连接
        if (handle == 0) {
            // Re-querying the port is skipped for IP devices, but every failed first attempt still
            // gets the second getLoginHandle call below.
            if (type != ConnectType.ip.ordinal()) {

                int realPort = queryDevicePort(deviceInfo);
                // queryDevicePort returns 0 when the lookup returns nothing. In that case the
                // stored port is kept.
                if (realPort != 0) {
                    loginParams.setPort(realPort);

                    // The newly found port is saved where the device lives: on the DeviceDao
                    // entity for offset cloud ids, or through DeviceManager for local ones. This
                    // way later logins start from it.
                    if (deviceInfo.getDeviceId() >= 1000000) {
                        DeviceDao devd = DeviceDao.getInstance(context, AppSession.getAccountService().getUsername(3));
                        DeviceEntity deviceEntity = devd.getDeviceById(deviceInfo.getDeviceId() - 1000000);
                        if (deviceEntity != null) {
                            deviceEntity.setPort(String.valueOf(realPort));
                            devd.updateDevice(deviceEntity);
                        }
                    } else {
                        deviceInfo.setPort(String.valueOf(realPort));
                        DeviceManager.getInstance().updateDevice(deviceInfo);
                    }
                }
            }
            // The retry passes false for the flag that was true on the first attempt, and uses the
            // same 10000 timeout.
            handle = LoginSAASModule.instance().getLoginHandle(loginParams, false, 10000);
        }


        // Login details and the error code are fetched by the same serial (or device id) used to
        // log in.
        String loginInfo = LoginSAASModule.instance().getLoginInfo(sn);
        LogHelper.i("login_info", loginInfo + "", null);

        loginHandle.handle = handle;
        loginHandle.errorCode = LoginSAASModule.instance().getErrCode(sn);
        loginHandle.deviceId = deviceLoginInfo.deviceID;
        loginHandle.serialNumber = sn;
        // If the JSON carries a non-empty handler token, that value replaces the handle returned
        // by getLoginHandle.
        loginHandle = applyLoginInfo(loginHandle, loginInfo);

        if (loginHandle.handle == 0) {
        }

        return loginHandle;
    }

    /**
     * Copies every routing field of buildLoginInfo into a QueryPortInfo and asks NameSolution for
     * the device's current port. It is synchronized, so concurrent lookups run one at a time on
     * this instance.
     */
    public synchronized int queryDevicePort(DeviceInfo deviceInfo) {

        DeviceLoginInfo deviceLoginInfo = buildLoginInfo(deviceInfo);

        QueryPortInfo queryPortInfo = new QueryPortInfo();
        queryPortInfo.deviceSequence = deviceLoginInfo.deviceSequence;
        queryPortInfo.deviceID = deviceLoginInfo.deviceID;
        queryPortInfo.domain = deviceLoginInfo.domain;
        queryPortInfo.iP2PMode = deviceLoginInfo.iP2PMode;
        queryPortInfo.isNetSDKOpt = deviceLoginInfo.isNetSDKOpt;
        queryPortInfo.LoginDeviceType = deviceLoginInfo.LoginDeviceType;
        queryPortInfo.p2pServer = deviceLoginInfo.p2pServer;
        queryPortInfo.port = deviceLoginInfo.port;
        queryPortInfo.iLocalPort = deviceLoginInfo.iLocalPort;

        DevicePortInfo deviceport = NameSolution.instance().getDeviceInfo(queryPortInfo, null);
        // 0 is returned whenever the lookup yields no result.
        int port = 0;
        if (deviceport != null) {
            LogHelper.i("login_info", deviceport.port + deviceport.ip, null);

            port = deviceport.port;
        }

        return port;
    }

    /**
     * Copies the counts, DVR type and remaining login attempts from the login-info JSON onto
     * loginHandle. Gson returns null for null or empty JSON, and then loginHandle is returned
     * unchanged. Malformed JSON makes Gson throw.
     */
    private LoginHandle applyLoginInfo(LoginHandle loginHandle, String json) {

        DevLoginInfo loginInfo = Nets.getGson().fromJson(json, DevLoginInfo.class);
        if (loginInfo != null) {
            loginHandle.channelNumber = loginInfo.getChanNum();
            loginHandle.diskNumber = loginInfo.getDiskNum();
            loginHandle.alarmInNumber = loginInfo.getInPortNum();
            loginHandle.alarmOutNumber = loginInfo.getOutPortNum();
            loginHandle.dvrType = loginInfo.getDVRType();
            loginHandle.leftLogTimes = loginInfo.getLeftLogTimes();

            String token = loginInfo.getLoginHandler();
            // The token is parsed as a decimal long. An empty token keeps the existing handle, and
            // a non-numeric one throws NumberFormatException.
            if (!TextUtils.isEmpty(token)) {
                loginHandle.handle = Long.parseLong(token);
            } else {
                LogHelper.i("login_info", "return handle is null", null);
            }
            LogHelper.i("login_info", loginHandle.channelNumber + "nums", null);
        }
        return loginHandle;
    }

    /**
     * Builds the NameSolution routing record. A strategy of 1 sets isNetSDKOpt to 1. The mode from
     * getChannelNo follows the same pattern as buildLoginParam, except that mode 0 adds the main
     * cloud domain and mode 4 the backup one.
     */
    public DeviceLoginInfo buildLoginInfo(DeviceInfo deviceInfo) {

        DeviceLoginInfo deviceLoginInfo = new DeviceLoginInfo();
        deviceLoginInfo.deviceID = String.valueOf(deviceInfo.getDeviceId());
        deviceLoginInfo.user = deviceInfo.getUsername();
        deviceLoginInfo.passWord = deviceInfo.getPassword();
        deviceLoginInfo.port = Integer.valueOf(deviceInfo.getPort());

        if (deviceInfo.getStrategy() == 1) {
            deviceLoginInfo.isNetSDKOpt = 1;
        }
        switch (deviceInfo.getChannelNo()) {
            case 0:
                if (DeviceInfo.isSerialPrefixValid(deviceInfo.getIp())) {
                    deviceLoginInfo.LoginDeviceType = 3;
                    deviceLoginInfo.deviceSequence = deviceInfo.getIp();
                    deviceLoginInfo.p2pServer = new String[]{"p2p-main.example", "p2p-backup.example"};
                    deviceLoginInfo.domain = "cloud-main.example:443";

                } else {
                    deviceLoginInfo.LoginDeviceType = 0;
                    deviceLoginInfo.deviceSequence = deviceInfo.getIp();
                    deviceLoginInfo.p2pServer = new String[]{"p2p-main.example", "p2p-backup.example"};
                    deviceLoginInfo.domain = "cloud-main.example:443";
                }
                break;
            case 1:
                deviceLoginInfo.LoginDeviceType = 1;
                deviceLoginInfo.domain = deviceInfo.getIp();
                break;
            case 2:
                deviceLoginInfo.LoginDeviceType = 1;
                deviceLoginInfo.domain = deviceInfo.getIp();
                break;
            case 3:
                deviceLoginInfo.LoginDeviceType = 2;
                deviceLoginInfo.domain = deviceInfo.getIp();
                break;
            case 4:
                deviceLoginInfo.LoginDeviceType = 0;
                deviceLoginInfo.deviceSequence = deviceInfo.getIp();
                deviceLoginInfo.p2pServer = new String[]{"p2p-main.example", "p2p-backup.example"};
                deviceLoginInfo.domain = "cloud-backup.example:443";

                // For mode 4, this prefix check alone decides the final type: 3 for a valid serial
                // prefix, 0 otherwise. The domain is the backup cloud in both cases.
                if (DeviceInfo.isSerialPrefixValid(deviceInfo.getIp())) {
                    deviceLoginInfo.LoginDeviceType = 3;
                    deviceLoginInfo.deviceSequence = deviceInfo.getIp();
                    deviceLoginInfo.p2pServer = new String[]{"p2p-main.example", "p2p-backup.example"};
                    deviceLoginInfo.domain = "cloud-backup.example:443";

                } else {
                    deviceLoginInfo.LoginDeviceType = 0;
                    deviceLoginInfo.deviceSequence = deviceInfo.getIp();
                    deviceLoginInfo.p2pServer = new String[]{"p2p-main.example", "p2p-backup.example"};
                    deviceLoginInfo.domain = "cloud-backup.example:443";
                }
                break;
        }
        return deviceLoginInfo;
    }

    /**
     * The type picks the lookup domain: 1 and 2 use the two DDNS hosts, 4 uses the backup cloud,
     * and 0, 3 and any other value use the main cloud. The returned JSON is parsed into
     * deviceInfoList, and the parser's result code is returned.
     */
    public int getDeviceList(String phoneNumber, String userName, int type, List<DeviceInfo> deviceInfoList) {

        String domain = "cloud-main.example:443";
        switch (type) {
            case 0:
                domain = "cloud-main.example:443";
                break;
            case 1:
                domain = "ddns-one.example:443";
                break;
            case 2:
                domain = "ddns-two.example:443";
                break;
            case 4:
                domain = "cloud-backup.example:443";
                break;
            default:
                break;
        }

        String strLoginJson = NameSolution.instance().GetDeviceList(phoneNumber, userName, domain);

        int ret = DeviceListHandler.getInstance().parseDeviceList(strLoginJson, deviceInfoList, type);
        return ret;
    }

    @Override
    public int onLoginResult(int result, String mac, int code, int type, String obj) {

        Log.i("login_tag", "login result" + code + "  " + mac + "   " + result);
        if (result == resultCodeSuccess) {
            StringBuffer sb = new StringBuffer();
            LoginHandle loginHandle = applyLoginInfo(new LoginHandle(), obj);
            // A device judged unsupported returns 3001 before any local record is touched. sb
            // receives the device type string that the channel and intercom updates below read.
            if (isUnsupportedDevice(loginHandle, sb)) {
                return 3001;
            }
            DeviceInfo deviceInfo = null;

            // For IP connections mac carries the decimal device id, and a non-numeric value makes
            // parseInt throw. For other types it is the serial stored in the ip field. An unknown
            // device returns 0.
            if (type == ConnectType.ip.ordinal()) {
                int deviceId = Integer.parseInt(mac);
                deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
                if (deviceInfo == null) {
                    return 0;
                }

            } else {
                deviceInfo = DeviceManager.getInstance().getDeviceByIp(mac);
                if (deviceInfo == null) {
                    return 0;
                }
            }
            String macOrSn = deviceInfo.getIp();
            String deviceId = String.valueOf(deviceInfo.getDeviceId());
            if (isIpDevice(deviceInfo)) {
                macOrSn = String.valueOf(deviceInfo.getDeviceId());
            }
            loginHandle.deviceId = deviceId;
            loginHandle.serialNumber = macOrSn;

            // A strategy of 1 refreshes only the intercom flag, and 2 refreshes nothing. Every
            // other value refreshes the channel list and the multi-play flag.
            int strategy = deviceInfo.getStrategy();
            if (strategy != 1 && strategy != 2) {
                updateChannels(loginHandle, sb.toString());
                updateMultiPlay(loginHandle);
            } else if (strategy == 1) {
                updateVtoType(loginHandle, sb.toString());
            }
        }
        return 0;
    }

    @Override
    public void onNetSDKDisconnect(String mac, int type) {
        Log.i("login_tag", "disconnect" + mac);
        int port = 0;
        String address = "";

        if (type == (ConnectType.ip.ordinal())) {
            DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(Integer.parseInt(mac));
            if (deviceInfo == null) {
                return;
            }
            port = Integer.parseInt(deviceInfo.getPort());
            address = deviceInfo.getIp();
        } else {
            DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceByIp(mac);
            if (deviceInfo == null) {
                return;
            }
            port = Integer.parseInt(deviceInfo.getPort());
            address = deviceInfo.getIp();
            mac = String.valueOf(deviceInfo.getDeviceId());
        }
        // Iterates the live list, so a listener that adds or removes listeners during onDisconnect
        // triggers ConcurrentModificationException.
        for (LoginListener listener : disconnectListeners) {
            if (listener != null) {
                listener.onDisconnect(address, port, mac);
            }

        }
    }

    /**
     * json is the device type text: containing "VTO" sets the intercom flag to 1. For a count of
     * 3, titles become "<default name> 01", "<default name> 02" and "<default name> 03". Channels
     * are rebuilt only when the stored value differs from the reported count. The intercom flag is
     * written only for single-channel devices, on both the device and channel 0. A count of 0 or
     * less changes nothing.
     */
    private void updateChannels(LoginHandle loginHandle, String json) {

        int vtoFlag = 0;
        if (json.contains("VTO")) {
            vtoFlag = 1;
        }

        int count = loginHandle.channelNumber;
        if (count > 0) {
            String[] titles = new String[count];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = String.format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(), i + 1);
            }

            DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(Integer.valueOf(loginHandle.deviceId));

            if (deviceInfo != null) {
                if (deviceInfo.getChannelNo() != count) {
                    ChannelManager.getInstance().resetChannels(Integer.valueOf(loginHandle.deviceId), titles);
                }
                if (count == 1) {
                    DeviceManager.getInstance().setVtoType(vtoFlag, Integer.valueOf(loginHandle.deviceId));
                    ChannelManager.getInstance().setVtoType(vtoFlag, Integer.valueOf(loginHandle.deviceId), 0);
                }
            }
        }
    }

    /**
     * Unlike updateChannels, this sets the device's intercom flag whatever the channel count is,
     * and leaves channels untouched.
     */
    private void updateVtoType(LoginHandle loginHandle, String json) {
        int vtoFlag = 0;
        if (json.contains("VTO")) {
            vtoFlag = 1;
        }
        DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(Integer.valueOf(loginHandle.deviceId));
        if (deviceInfo != null) {
            DeviceManager.getInstance().setVtoType(vtoFlag, Integer.valueOf(loginHandle.deviceId));
        }
    }

    /**
     * Returns false at once, without querying, when the OEM identifier is "KL", so sb stays empty.
     * Otherwise the device version is queried with a 5000 timeout; if that query fails, the result
     * is false. When it succeeds, the device type string is appended to sb, and the
     * system-attribute config is read to get byDevType.
     */
    public static boolean isUnsupportedDevice(LoginHandle loginHandle, StringBuffer sb) {
        boolean isUnsupported = false;
        String providerId = OEMMoudle.instance().getIdentifier();
        if ("KL".equals(providerId)) {
            return isUnsupported;
        } else {
            SDKDEV_VERSION_INFO version_info = new SDKDEV_VERSION_INFO();
            boolean ret = INetSDK.QueryDevState(loginHandle.handle, 15, version_info, 5000);
            if (ret) {
                sb.append(DeviceTypeUtils.bytesToString(version_info.szDevType));
                ConfigRequest params = new ConfigRequest();
                params.type = 1;
                params.channel = 0;
                ConfigResult reslut = new ConfigResult();
                reslut.values = new Object[1];
                reslut.values[0] = new SDKDEV_SYSTEM_ATTR_CFG();
                boolean isSuccess = ConfigService.getInstance().queryConfig(loginHandle.handle, params, reslut);
                if (!isSuccess) {
                }
                // byDevType is read from the object placed in values[0] before queryConfig was
                // called.
                byte devType = ((SDKDEV_SYSTEM_ATTR_CFG) reslut.values[0]).byDevType;
                if (devType == 31 || devType == 46) {
                    loginHandle.dvrType = devType;
                }

                // For the listed types, a software version containing "KL" is unsupported. Failing
                // that, when the provider is not "DH" and the OEM identifier flag parses as true,
                // the version must contain the provider id. For example, with provider "ABC",
                // version "V2.ABC" passes and "V2.XYZ" is rejected. Type 26 is always unsupported,
                // and unlisted types are accepted.
                switch (devType) {
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 25:
                    case 27:
                    case 28:
                    case 31:
                    case 32:
                    case 42:
                    case 43:
                    case 46: {
                        String version_str = DeviceTypeUtils.bytesToString(version_info.szSoftWareVersion);
                        if (version_str.contains("KL")) {
                            isUnsupported = true;
                        } else if (!"DH".equals(providerId)
                                && Boolean.parseBoolean(OEMMoudle.instance().getIsIdentifier())) {
                            isUnsupported = !version_str.contains(providerId);
                        }
                        break;
                    }
                    case 26:
                        isUnsupported = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return isUnsupported;
    }

    /**
     * Only devices that DeviceManager knows are removed from LoginSAASModule. An unknown id does
     * nothing.
     */
    public void deleteDevice(int deviceId) {
        DeviceManager devm = DeviceManager.getInstance();
        DeviceInfo deviceInfo = devm.getDeviceById(deviceId);
        if (null != deviceInfo) {
            List<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();
            deviceInfoList.add(deviceInfo);
            List<DeviceLoginParams> loginParamsList = LoginSAASModule.instance().getDeviceLoginParamsForLocal(deviceInfoList);
            LoginSAASModule.instance().delDevices(loginParamsList);
        }
    }

    /**
     * Reads the multi-play enable flag with a 5000 timeout. An nEnable above 0 means enabled. The
     * record is saved and its channels refreshed only when the flag changed, using the channel
     * count read before the query. A failed query leaves everything as it was.
     */
    private void updateMultiPlay(LoginHandle loginHandle) {

        DeviceManager devm = DeviceManager.getInstance();
        DeviceInfo deviceInfo = devm.getDeviceById(Integer.valueOf(loginHandle.deviceId));
        if (deviceInfo != null) {
            boolean multiWnd = deviceInfo.isMultiPlay();
            int channelCount = deviceInfo.getChannelNo();
            SDK_MULTIPLAY_EN multiPlay = new SDK_MULTIPLAY_EN();
            boolean ret = INetSDK.QuerySystemInfo(loginHandle.handle, 257, multiPlay, 5000);
            if (ret) {
                multiWnd = multiPlay.nEnable > 0;
                if (deviceInfo.isMultiPlay() != multiWnd) {
                    deviceInfo.setMultiPlay(multiWnd);
                    DeviceManager.getInstance().updateDevice(deviceInfo);
                    ChannelManager.getInstance().refreshChannels(deviceInfo, channelCount);
                }
            }
        }
    }

}
