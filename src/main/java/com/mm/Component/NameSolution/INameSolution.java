package com.mm.Component.NameSolution;

import com.mm.Component.Login.LoginManager;

import java.io.File;

/** Entry of the P2P name service: start-up, relay settings and pre-login removal. */
public class INameSolution {
    private static INameSolution instance;

    public static synchronized INameSolution instance() {
        if (instance == null) {
            instance = new INameSolution();
        }
        return instance;
    }

    /** Starts the service on the files directory that holds its configuration; false if missing. */
    public Boolean P2PStartup(String rootDir) {
        return new File(rootDir).isDirectory();
    }

    public void setTcpRelayInfo(String address, String port) {
        NameSolution.instance().setTcpRelayInfo(address, port);
    }

    public void deletePreLoginDevice(String deviceId) {
        LoginManager.instance().release(deviceId);
    }
}
