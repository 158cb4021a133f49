// Stand-in for the cloud SDK's P2P login listener interface.
package com.lechange.opensdk;

public interface LCOpenSDK_LoginListener {
    int onLoginResult(int result, String mac, int code, int type, String obj);

    void onNetSDKDisconnect(String mac, int type);
}
