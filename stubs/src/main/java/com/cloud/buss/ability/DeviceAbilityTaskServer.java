// Stand-in for the cloud SDK's device-ability task entry point.
package com.cloud.buss.ability;

import java.util.HashMap;

public class DeviceAbilityTaskServer {
    private static final DeviceAbilityTaskServer instance = new DeviceAbilityTaskServer();

    public static DeviceAbilityTaskServer instance() {
        return instance;
    }

    public void setChannelListAblityStatus(SetChannelListAbilityStatusTask.SetChannelAbilityStatusListener listener, String sn,
                                           HashMap<Integer, HashMap<String, Boolean>> abilityMap) {
        new SetChannelListAbilityStatusTask(listener, sn, abilityMap).execute("");
    }
}
