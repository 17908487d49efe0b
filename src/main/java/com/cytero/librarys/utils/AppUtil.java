/*
 * Answers whether a network is up, or up on Wi-Fi, from ConnectivityManager's active network, and
 * flags news items already read by matching their content ids against the stored read list. Both
 * network checks share activeNetwork, which gives null when the service or an active network is
 * missing, so each check then returns false.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.entities.NewItem;

import java.util.List;

public class AppUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Marks the items already opened (the read store of ActionRecorder) as read, in place, and
     * returns the same list.
     */
    public static List<NewItem> setReadedProperty(Context context, List<NewItem> items) {
        if (items == null || items.isEmpty()) {
            return items;
        }
        // The read list is fetched once per call; items not in it are left untouched, so a flag
        // already set is never cleared here.
        List<String> readed = ReadedItemUtils.getInstance().getAllReadStrings(context);
        for (NewItem item : items) {
            if (item != null && item.getContentid() != null && readed.contains(item.getContentid())) {
                item.setIsReaded(1);
            }
        }
        return items;
    }
}
