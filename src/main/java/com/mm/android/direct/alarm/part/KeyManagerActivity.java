/*
 * Reads the registered users from the intent, turns each into one formatted line and shows the
 * lines in a plain ListView built in code, with no layout file; the part's serial becomes the
 * window title.
 */
package com.mm.android.direct.alarm.part;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.company.NetSDK.NET_SMART_LOCK_REGISTER_INFO;
import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of a smart lock part (extras "partSN" and "outGetParam", the users registered on it):
 * one row per user with the kind of key.
 */
public class KeyManagerActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("partSN"));
        NET_OUT_GET_SMART_LOCK_REGISTER_INFO info =
                (NET_OUT_GET_SMART_LOCK_REGISTER_INFO) getIntent().getSerializableExtra("outGetParam");
        List<String> rows = new ArrayList<String>();
        // Only the first nRetCount entries of stuRegisterInfo are read, and the null check in the
        // condition stops the loop at once when the extra is missing, which leaves an empty list.
        for (int i = 0; info != null && i < info.nRetCount; i++) {
            NET_SMART_LOCK_REGISTER_INFO user = info.stuRegisterInfo[i];
            // The format string alarmbox_key_user takes the user id first and the key kind's label
            // second.
            rows.add(getString(R.string.alarmbox_key_user, user.szUserID, getString(keyName(user.emType))));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }

    /**
     * Maps the register type to a label resource; any type outside 1 to 3, 0 included, gets the
     * generic label.
     */
    private static int keyName(int type) {
        switch (type) {
            case 1:
                return R.string.alarmbox_key_password;
            case 2:
                return R.string.alarmbox_key_card;
            case 3:
                return R.string.alarmbox_key_fingerprint;
            default:
                return R.string.alarmbox_key_other;
        }
    }
}
