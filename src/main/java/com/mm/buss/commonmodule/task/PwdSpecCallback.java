package com.mm.buss.commonmodule.task;

import com.company.NetSDK.NET_OUT_PWD_SPECI;

/** Told the password rule of an uninitialised device: 20000 with the rule, else the SDK error. */
public interface PwdSpecCallback {
    void onPwdSpecResult(int resultCode, NET_OUT_PWD_SPECI pwdSpec);
}
