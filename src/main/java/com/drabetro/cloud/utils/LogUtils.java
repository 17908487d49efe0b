/*
 * String.valueOf turns a null message into the text "null", so Log never receives a null message.
 */
package com.drabetro.cloud.utils;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
