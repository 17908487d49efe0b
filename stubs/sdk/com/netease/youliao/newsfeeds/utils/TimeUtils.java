// Stand-in for the Netease news-feeds SDK, which is not served: the publish time as shown above an article.
package com.netease.youliao.newsfeeds.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** "yyyy-MM-dd HH:mm" in the device's time zone; "" when there is no time */
    public static String formatTime(long millis) {
        if (millis <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
