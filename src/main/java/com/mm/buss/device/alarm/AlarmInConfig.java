package com.mm.buss.device.alarm;

/** The config of one alarm input of a device, as AlarmConfigManager reports it to its listener. */
public class AlarmInConfig {
}
