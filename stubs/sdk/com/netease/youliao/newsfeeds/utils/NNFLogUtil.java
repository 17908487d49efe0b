// Stand-in for the Netease news-feeds SDK, which is not served: its log, written to Android's.
package com.netease.youliao.newsfeeds.utils;

import android.util.Log;

public class NNFLogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
