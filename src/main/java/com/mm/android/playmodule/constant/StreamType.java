package com.mm.android.playmodule.constant;

/**
 * The stream a live window plays: HD is the device's main stream, SD its extra stream (the values
 * are the stream types the play window takes).
 */
public class StreamType {
    public static final int HD = 0;
    public static final int SD = 1;
    /** No choice made for the window: the split decides. */
    public static final int AUTO = -1;

    /**
     * The stream a window plays: the user's choice when there is one, else HD when the window is
     * shown alone and SD when it shares the screen with others.
     */
    public static int choose(int userChoice, int split) {
        if (userChoice == HD || userChoice == SD) {
            return userChoice;
        }
        return split <= 1 ? HD : SD;
    }
}
