/*
 * Answers whether a like is stored by querying the like table through DbManager; any matching row
 * means liked.
 */
package com.drabetro.cloud.helper;

import android.content.Context;

import com.drabetro.cloud.database.DbDao;
import com.drabetro.cloud.database.DbManager;
import com.drabetro.cloud.entities.ZanData;

/**
 * Whether the user has liked an item on this device (the likes are kept in the app database).
 */
public class ZanHelper {

    /** For items known only by their url. */
    public static boolean isLikedByUrl(Context context, DbDao<ZanData> dao, String url) {
        return !DbManager.getInstance(context).query(dao, ZanData.class, DbManager.TABLE_ZAN, " where url=?",
                new String[]{url}).isEmpty();
    }

    public static boolean isLiked(Context context, DbDao<ZanData> dao, String contentId, String siteId) {
        // A null content id is never looked up and always counts as not liked; items known only by
        // url go through isLikedByUrl.
        if (contentId == null) {
            return false;
        }
        // SQL equality never matches NULL, so a missing site is queried with "is null" instead of
        // being bound; contentId "12" with no site finds only rows saved with a null siteid.
        if (siteId == null) {
            return !DbManager.getInstance(context).query(dao, ZanData.class, DbManager.TABLE_ZAN,
                    " where contentid=? and siteid is null", new String[]{contentId}).isEmpty();
        }
        return !DbManager.getInstance(context).query(dao, ZanData.class, DbManager.TABLE_ZAN,
                " where contentid=? and siteid=?", new String[]{contentId, siteId}).isEmpty();
    }
}
