/*
 * Keeps one lazily created tracker that passes a reading's app id, content id, title, stay time,
 * site, page source, extra and type to CTMediaCloudRequest. It reports on a background subscriber
 * and drops the reply, so callers get no sign of success or failure.
 */
package com.drabetro.cloud.stats;

import android.content.Context;

import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsBackgroundSubscriber;

/**
 * Reports reading statistics to the CMS.
 */
public class StatsTracker {

    private static StatsTracker instance;

    /**
     * Synchronized, so concurrent first calls get the same instance.
     */
    public static synchronized StatsTracker getInstance() {
        if (instance == null) {
            instance = new StatsTracker();
        }
        return instance;
    }

    // stayTime in milliseconds
    public void trackStayTime(Context context, int appId, String contentId, String title, long stayTime, String siteId,
                              String pageSource, String extra, String type) {
        CTMediaCloudRequest.getInstance().trackStayTime(appId, contentId, title, stayTime, siteId, pageSource, extra, type,
                String.class, new CmsBackgroundSubscriber<String>(context) {
                    @Override
                    public void onSuccess(String data) {
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
    }
}
