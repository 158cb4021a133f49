// Stand-in for the P2P/cloud device login module of the cloud SDK.
package com.cloud.buss.commonmodule;

import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.SimDevice;
import com.lechange.opensdk.LCOpenSDK_LoginListener;
import com.mm.data.DeviceInfo;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the cloud SDK's P2P/cloud login module com.cloud.buss.commonmodule.LoginSAASModule.
// IP devices are logged in at their address; P2P devices (by serial) through the registered P2P
// servers, which reach the simulated device of that serial. Logins go through the device SDK
// stand-in (INetSDK.LoginEx2); handles, error codes and login info are kept per serial. Devices
// added for pre-login are logged in at once and reported to the listener.
public class LoginSAASModule {
    public static final int TYPE_P2P = 0, TYPE_IP = 2;
    public static final int RESULT_ONLINE = 4, RESULT_OFFLINE = 5;
    private static final int ERROR_NO_P2P_SERVER = 0x80000000 | 107;
    private static LoginSAASModule instance;

    private final List<String> p2pServers = new ArrayList<>();
    private final Map<String, DeviceLoginParams> preLogin = new LinkedHashMap<>();
    private final Map<String, Long> handles = new HashMap<>();
    private final Map<String, String> credentials = new HashMap<>();
    private final Map<String, Integer> errors = new HashMap<>();
    private final Map<String, String> infos = new HashMap<>();
    private LCOpenSDK_LoginListener listener;
    private DeviceLoginParams last;

    public static synchronized LoginSAASModule instance() {
        if (instance == null) {
            instance = new LoginSAASModule();
        }
        return instance;
    }

    public synchronized void initP2pSvrWithHost(String host, int port, String user, String key, boolean ssl) {
        p2pServers.clear();
        p2pServers.add(host + ":" + port);
    }

    /** The stand-in has no statistics reporter to register. */
    public synchronized void initReporterSvrWithHost(String host, int port, int type, int interval) {
    }

    public synchronized void addP2pSvr(String host, int port, String user, String key, boolean ssl) {
        p2pServers.add(host + ":" + port);
    }

    public void setListener(LCOpenSDK_LoginListener listener) {
        this.listener = listener;
    }

    /** Devices entered by address (modes other than the serial modes 0, 4 and 5) are IP devices. */
    public boolean isIPType(DeviceInfo device) {
        int mode = device.getChannelNo();
        return mode != 0 && mode != 4 && mode != 5;
    }

    public List<DeviceLoginParams> getDeviceLoginParamsForLocal(List<DeviceInfo> devices) {
        List<DeviceLoginParams> list = new ArrayList<>();
        for (DeviceInfo d : devices) {
            boolean ip = isIPType(d);
            DeviceLoginParams p = new DeviceLoginParams(ip ? String.valueOf(d.getDeviceId()) : d.getIp(),
                    ip ? TYPE_IP : TYPE_P2P, Integer.parseInt(d.getPort()), d.getUsername(), d.getPassword());
            if (ip) p.setIP(d.getIp());
            list.add(p);
        }
        return list;
    }

    /** Cloud devices log in over P2P; their stored passwords are decrypted with the key. */
    public List<DeviceLoginParams> getDeviceLoginParams(List<DeviceEntity> devices, String key) {
        List<DeviceLoginParams> list = new ArrayList<>();
        for (DeviceEntity d : devices) {
            list.add(new DeviceLoginParams(d.getSN(), TYPE_P2P, Integer.parseInt(d.getPort()), d.getUserName(),
                    Easy4IpComponentApi.instance().AesDecrypt256(key, d.getPassWord())));
        }
        return list;
    }

    public void addP2PDevices(List<DeviceLoginParams> devices) {
        for (DeviceLoginParams p : devices) {
            synchronized (this) {
                preLogin.put(p.sn, p);
            }
            long handle = getLoginHandle(p, true, 10000);
            if (listener != null) {
                listener.onLoginResult(handle != 0 ? RESULT_ONLINE : RESULT_OFFLINE, p.sn, getErrCode(p.sn), p.type,
                        getLoginInfo(p.sn));
            }
        }
    }

    public synchronized void delDevices(List<DeviceLoginParams> devices) {
        for (DeviceLoginParams p : devices) {
            preLogin.remove(p.sn);
            logout(p.sn);
        }
    }

    public synchronized void delAllDevices() {
        for (String sn : new ArrayList<>(handles.keySet())) logout(sn);
        preLogin.clear();
    }

    public synchronized void logout(String sn) {
        Long handle = handles.remove(sn);
        if (handle != null) INetSDK.Logout(handle);
    }

    /** Gives the last logged-in device's new password to its later logins and pre-login. */
    public synchronized void updatePassword(String password) {
        if (last != null) {
            last.password = password;
            logout(last.sn);
        }
    }

    /** Reuses the kept handle of the same credentials when usePrevious is set. 0 on failure. */
    public synchronized long getLoginHandle(DeviceLoginParams p, boolean usePrevious, int timeout) {
        last = p;
        Long kept = handles.get(p.sn);
        if (kept != null && usePrevious && (p.user + "\n" + p.password).equals(credentials.get(p.sn))) return kept;
        logout(p.sn);
        String ip = p.ip;
        int port = p.port;
        if (p.type != TYPE_IP) {
            SimDevice device = p2pServers.isEmpty() ? null : SimDevice.bySerial(p.sn);
            ip = device == null ? null : device.ip;
            port = device == null ? 0 : device.port;
        }
        NET_DEVICEINFO_Ex info = new NET_DEVICEINFO_Ex();
        Integer error = new Integer(0);
        long handle = ip == null ? 0 : INetSDK.LoginEx2(ip, port, p.user, p.password, 0, null, info, error);
        errors.put(p.sn, ip == null ? ERROR_NO_P2P_SERVER : error.intValue());
        if (handle != 0) {
            handles.put(p.sn, handle);
            credentials.put(p.sn, p.user + "\n" + p.password);
        }
        infos.put(p.sn, String.format("{\"ChanNum\":%d,\"DiskNum\":%d,\"InPortNum\":%d,\"OutPortNum\":%d,"
                        + "\"DVRType\":%d,\"LeftLogTimes\":%d,\"LoginHandler\":\"%s\"}", info.nChanNum, info.nDiskNum,
                info.nAlarmInPortNum, info.nAlarmOutPortNum, info.nDVRType, info.byLeftLogTimes,
                handle == 0 ? "" : String.valueOf(handle)));
        return handle;
    }

    public synchronized String getLoginInfo(String sn) {
        return infos.get(sn);
    }

    public synchronized int getErrCode(String sn) {
        Integer e = errors.get(sn);
        return e == null ? 0 : e;
    }
}
