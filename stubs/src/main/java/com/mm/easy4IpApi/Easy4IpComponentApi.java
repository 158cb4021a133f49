// Stand-in for the Easy4Ip cloud SDK's component API (com.mm.easy4IpApi.Easy4IpComponentApi):
// AesDecrypt256 decrypts AES-256/CBC text (key = SHA-256 of the key text, IV before the cipher
// text, Base64), the form the app stores passwords in; text it cannot decrypt gives "".
package com.mm.easy4IpApi;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Easy4IpComponentApi {
    private static final Easy4IpComponentApi instance = new Easy4IpComponentApi();

    public static Easy4IpComponentApi instance() {
        return instance;
    }

    public String AesDecrypt256(String key, String text) {
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Sets a device's cloud-record encryption key on the cloud server; answers {"code":...}. */
    public String SetRecordCryptKey(String sn, String key) {
        try {
            return com.cloud.saas.saassdk.LCSDK_RestApi.getInstance().request("setRecordCryptKey",
                    new org.json.JSONObject().put("sn", sn).put("key", key)).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
