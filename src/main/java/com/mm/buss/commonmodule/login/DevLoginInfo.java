/*
 * Holds the login result that a P2P login module reports as JSON; Gson fills the fields through
 * the @SerializedName keys and callers read them back through the getters only.
 */
package com.mm.buss.commonmodule.login;

import com.google.gson.annotations.SerializedName;

/** The login info JSON of the P2P login module: what the device reported and the SDK handle. */
public class DevLoginInfo {
    /**
     * Each int field stays 0 when its key is missing from the JSON, so a 0 count cannot be told
     * apart from an absent value.
     */
    @SerializedName("ChanNum")
    private int chanNum;
    @SerializedName("DiskNum")
    private int diskNum;
    @SerializedName("InPortNum")
    private int inPortNum;
    @SerializedName("OutPortNum")
    private int outPortNum;
    @SerializedName("DVRType")
    private int dvrType;
    @SerializedName("LeftLogTimes")
    private int leftLogTimes;
    /**
     * The SDK login handle arrives as a string, not a number, and stays null when "LoginHandler"
     * is absent.
     */
    @SerializedName("LoginHandler")
    private String loginHandler;

    public int getChanNum() {
        return chanNum;
    }

    public int getDiskNum() {
        return diskNum;
    }

    public int getInPortNum() {
        return inPortNum;
    }

    public int getOutPortNum() {
        return outPortNum;
    }

    public int getDVRType() {
        return dvrType;
    }

    public int getLeftLogTimes() {
        return leftLogTimes;
    }

    public String getLoginHandler() {
        return loginHandler;
    }
}
