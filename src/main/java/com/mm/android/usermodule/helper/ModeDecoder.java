package com.mm.android.usermodule.helper;

/**
 * The "USER_VERIFICATION_TYPE" of the account pages: one int that packs the channel the code goes
 * to (0 phone, 0x40000000 email) and the mode (on the login pages the page, 0 register and 1 reset
 * password; on the account pages 2 and 3 bind, 4 unbind, 5 change, 6 verify before a change,
 * 7 export the account info, 8 cancel the account).
 */
public final class ModeDecoder {
    public static final int CHANNEL_PHONE = 0;
    public static final int CHANNEL_EMAIL = 0x40000000;

    private ModeDecoder() {
    }

    /** Packs a channel and a mode: getMode(0x40000000, 7) is an email export. */
    public static int getMode(int channel, int mode) {
        return (channel & CHANNEL_EMAIL) | (mode & ~CHANNEL_EMAIL);
    }

    /** The channel of a packed type: 0 phone, 0x40000000 email. */
    public static int getChannel(int type) {
        return type & CHANNEL_EMAIL;
    }

    /** The mode (or page) of a packed type. */
    public static int getMode(int type) {
        return type & ~CHANNEL_EMAIL;
    }

    /** The same mode on the other channel: phone becomes email and email phone. */
    public static int convertChannel(int type) {
        return type ^ CHANNEL_EMAIL;
    }
}
