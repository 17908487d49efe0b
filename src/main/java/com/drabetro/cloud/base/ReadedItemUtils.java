/*
 * Reads the content ids of items marked read from the local read table, through one instance
 * created when the class loads.
 */
package com.drabetro.cloud.base;

import android.content.Context;

import com.drabetro.cloud.database.DbDao;
import com.drabetro.cloud.database.DbManager;
import com.drabetro.cloud.entities.NewReadedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads back the read marks that ActionRecorder stores.
 */
public class ReadedItemUtils {

    private static final ReadedItemUtils instance = new ReadedItemUtils();

    private ReadedItemUtils() {
    }

    public static ReadedItemUtils getInstance() {
        return instance;
    }

    /** The content ids marked read. */
    public List<String> getAllReadStrings(Context context) {
        // Only rows whose isReaded is "1" count; the array fills the ? placeholder of the where
        // clause.
        List<NewReadedItem> items = DbManager.getInstance(context).query(new DbDao<NewReadedItem>(context),
                NewReadedItem.class, DbManager.TABLE_READED, " where isReaded=?", new String[]{"1"});
        List<String> ids = new ArrayList<>();
        // Ids come in query order, and duplicate rows give duplicate ids, since nothing is
        // de-duplicated.
        for (NewReadedItem item : items) {
            ids.add(item.getContentid());
        }
        return ids;
    }
}
