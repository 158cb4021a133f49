package com.mm.buss.remote.channel;

import com.cloud.nosaas.oem.OEMMoudle;
import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

/**
 * Reads the channel titles of a logged-in device (its "ChannelTitle" config, one per channel).
 * A channel whose title is empty gets the default name with its two-digit number, the way a
 * login names new channels.
 */
public class ChannelNameQuery {
    public static final String CHANNEL_TITLE = "ChannelTitle";
    private static ChannelNameQuery instance;

    public static synchronized ChannelNameQuery getInstance() {
        if (instance == null) {
            instance = new ChannelNameQuery();
        }
        return instance;
    }

    /**
     * Adds the titles to names: of every channel the login reported when channel is -1, else of
     * that channel. Answers 0, or the SDK error code with names left as they were.
     */
    public int queryChannelNames(LoginHandle handle, int channel, List<String> names) {
        if (handle == null || handle.handle == 0) {
            return handle == null ? -1 : handle.errorCode;
        }
        int first = channel < 0 ? 0 : channel;
        int last = channel < 0 ? handle.channelNumber - 1 : channel;
        String[] titles = new String[Math.max(0, last - first + 1)];
        for (int i = first; i <= last; i++) {
            AV_CFG_ChannelName title = new AV_CFG_ChannelName();
            if (!INetSDK.GetNewDevConfig(handle.handle, CHANNEL_TITLE, i, title, null, 5000)) {
                return INetSDK.GetLastError();
            }
            String text = text(title.szName);
            titles[i - first] = text.isEmpty()
                    ? String.format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(), i + 1) : text;
        }
        for (String title : titles) {
            names.add(title);
        }
        return 0;
    }

    private static String text(byte[] bytes) {
        int n = 0;
        while (n < bytes.length && bytes[n] != 0) {
            n++;
        }
        try {
            return new String(bytes, 0, n, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
