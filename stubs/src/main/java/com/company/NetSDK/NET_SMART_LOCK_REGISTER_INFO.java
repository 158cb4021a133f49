package com.company.NetSDK;

// Stand-in for a device SDK structure: one user registered on a smart lock and the kind of key
// (emType 1 password, 2 card, 3 fingerprint).
public class NET_SMART_LOCK_REGISTER_INFO implements java.io.Serializable {
    public String szUserID;
    public int emType;
}
