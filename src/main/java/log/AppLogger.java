/*
 * Formats the message with String.format and writes it at debug level under the given tag.
 */
package log;

import android.util.Log;

/**
 * 日志输出
 */
public class AppLogger {
    public static void log(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}
