package com.mm.model;

/** One alarm input of a device, as reported with its alarm-in info. */
public class AlarmInInfo {
}
