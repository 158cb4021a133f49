package com.mm.push;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The push registration a device keeps for this phone: the phone's push token and, when the
 * device is to push alarms, the app tag, the period, the events with their channels and the
 * device's id and name in the messages. A registration with no events pushes nothing.
 */
public class PushInfo implements Serializable {
    public String token;
    public String appId;
    public long period;
    public HashMap<String, ArrayList<Integer>> events = new HashMap<String, ArrayList<Integer>>();
    public String deviceUid;
    public String deviceName;
    public int type;
}
