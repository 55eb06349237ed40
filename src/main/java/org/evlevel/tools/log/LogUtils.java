/*
 * Static helpers over android.util.Log: one makes a tag from a class's simple name, and two write
 * debug or error lines under a given tag.
 */
package org.evlevel.tools.log;

import android.util.Log;

public class LogUtils {
    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void LOGD(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(message));
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
