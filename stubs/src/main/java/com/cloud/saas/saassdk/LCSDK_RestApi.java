// Stand-in for the cloud SaaS REST client of the cloud SDK: keeps the session (server address,
// user and token) and sends each call to the in-memory CloudServer; never opens a connection.
package com.cloud.saas.saassdk;

import com.cloud.server.CloudServer;

import org.json.JSONObject;

public class LCSDK_RestApi {
    private static final LCSDK_RestApi instance = new LCSDK_RestApi();
    private String host;
    private String user;
    private String token;
    private String clientUa;
    private SessionListener sessionListener;

    /** Told when the server refuses the session: 40004 token invalid, 40005 logged in elsewhere. */
    public interface SessionListener {
        void onSessionError(int code);
    }

    public synchronized void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public static LCSDK_RestApi getInstance() {
        return instance;
    }

    public synchronized void init(String host, int port, String user, String token) {
        this.host = host;
        this.user = user;
        this.token = token;
    }

    /** A new login (or logout, with empty values) on the same server. */
    public synchronized void setSession(String user, String token) {
        this.user = user;
        this.token = token;
    }

    public synchronized void setClientUaInfo(String clientType, String clientVersion, String os, String brand, String extra) {
        clientUa = clientType + "/" + clientVersion + " (" + os + "; " + brand + ")" + extra;
    }

    public synchronized String getToken() {
        return token;
    }

    /** Sends one REST call with the session token; answers {"code":..., "data":...}. */
    public JSONObject request(String method, JSONObject params) {
        return request(getToken(), method, params);
    }

    public JSONObject request(String token, String method, JSONObject params) {
        JSONObject reply = CloudServer.get().handle(token, method, params);
        int code = reply.optInt("code");
        SessionListener l;
        synchronized (this) {
            l = sessionListener;
        }
        if (l != null && (code == 40004 || code == 40005)) {
            l.onSessionError(code);
        }
        return reply;
    }
}
