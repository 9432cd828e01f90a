/*
 * Writes a message to logcat at debug level under the given tag.
 */
package util;

import android.util.Log;

/**
 * 日志
 */
public class AppLogger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
