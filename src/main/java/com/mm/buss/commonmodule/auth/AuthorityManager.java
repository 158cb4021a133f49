package com.mm.buss.commonmodule.auth;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_NEW;
import com.company.NetSDK.USER_MANAGE_INFO_NEW;
import com.mm.entity.QueryResult;
import com.mm.entity.ReplayRequest;

import java.nio.charset.StandardCharsets;

/** Checks a device user's rights, as the device lists them, before the app uses a function. */
public class AuthorityManager {
    /** The error of a query the device did not answer. */
    public static final int QUERY_FAILED = -7777;
    private static final AuthorityManager instance = new AuthorityManager();

    public static AuthorityManager getInstance() {
        return instance;
    }

    /**
     * Whether the user of the request holds its authority (for example "Replay_01") on the logged
     * in device. When the device cannot be asked, result.errorCode is QUERY_FAILED and false is
     * returned.
     */
    public boolean checkAuthority(long loginHandle, ReplayRequest request, QueryResult result) {
        USER_MANAGE_INFO_NEW info = new USER_MANAGE_INFO_NEW();
        if (!INetSDK.QueryUserInfoNew(loginHandle, info, null, 5000)) {
            result.errorCode = QUERY_FAILED;
            return false;
        }
        result.errorCode = 0;
        int rightId = -1;
        for (int i = 0; i < info.dwRightNum; i++) {
            if (text(info.rightList[i].name).equals(request.authority)) {
                rightId = info.rightList[i].dwID;
            }
        }
        for (int i = 0; i < info.dwUserNum; i++) {
            USER_INFO_NEW user = info.userList[i];
            if (!text(user.name).equals(request.userName)) {
                continue;
            }
            for (int j = 0; j < user.dwRightNum; j++) {
                if (user.rights[j] == rightId) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(byte[] bytes) {
        int n = 0;
        while (n < bytes.length && bytes[n] != 0) {
            n++;
        }
        return new String(bytes, 0, n, StandardCharsets.UTF_8).trim();
    }
}
