package com.mm.android.mobilecommon.entity.device;

/** The abilities of the device shown in the live view's device info. */
public class DeviceAbility {
}
