package com.mm.android.mobilecommon.util.json;

import com.google.gson.Gson;

/** The shared Gson of the network and JSON code. */
public class Nets {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
