// Stand-in for the missing part of the com.qualara ad SDK: Logger, writing to android.util.Log.
package com.qualara.sdk;

import android.util.Log;

public final class Logger {
    public static final String TAG = "qualara";

    private Logger() {
    }

    // The message is formatted only when arguments are given, so a plain message may hold '%'.
    private static String format(String fmt, Object... args) {
        return args.length == 0 ? fmt : String.format(fmt, args);
    }

    public static void debug(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void debug(Throwable t, String fmt, Object... args) {
        Log.d(TAG, format(fmt, args), t);
    }

    public static void error(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    public static void error(Throwable t, String fmt, Object... args) {
        Log.e(TAG, format(fmt, args), t);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
