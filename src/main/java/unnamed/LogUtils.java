/*
 * Static logging helpers that shorten tags for older platforms and filter by priority, using
 * android.util.Log values (3 debug, 4 info, 5 warn, 6 error). Each helper shortens the tag, checks
 * isLoggable, then calls the matching Log method.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

public final class LogUtils {
    public static int level = 3;

    public static void d(String tag, String msg) {
        String shortTag = getTag(tag);
        if (isLoggable(shortTag, 3)) {
            Log.d(shortTag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        String shortTag = getTag(tag);
        if (isLoggable(shortTag, 3)) {
            Log.d(shortTag, msg, tr);
        }
    }

    public static void error(String tag, String msg) {
        String shortTag = getTag(tag);
        if (isLoggable(shortTag, 6)) {
            Log.e(shortTag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        String shortTag = getTag(tag);
        if (isLoggable(shortTag, 6)) {
            Log.e(shortTag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        String shortTag = getTag(tag);
        if (isLoggable(shortTag, 4)) {
            Log.i(shortTag, msg);
        }
    }

    public static String getTag(String tag) {
        // On SDK 25 (N_MR1) and below, tags over 23 characters are cut, since Log.isLoggable
        // rejects longer tags there; a 30-character tag keeps its first 23.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 || 23 >= tag.length()) ? tag : tag.substring(0, 23);
    }

    public static void w(String tag, String msg) {
        String shortTag = getTag(tag);
        if (isLoggable(shortTag, 5)) {
            Log.w(shortTag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        String shortTag = getTag(tag);
        if (isLoggable(shortTag, 5)) {
            Log.w(shortTag, msg, tr);
        }
    }

    public static boolean isDebugEnabled(String tag) {
        return isLoggable(getTag(tag), 3);
    }

    public static boolean isLoggable(String tag, int priority) {
        // A message passes if it meets the static threshold or the platform enables the tag, so
        // with the default level 3 every debug-or-higher call logs; raising level to 7 leaves only
        // Log.isLoggable deciding.
        return level <= priority || Log.isLoggable(tag, priority);
    }

    public static void setLevel(int loggingLevel) {
        level = loggingLevel;
    }

    public static void resetLevel() {
        level = 3;
    }
}
