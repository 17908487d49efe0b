/*
 * Keeps one lazily created tracker that forwards each event to CTMediaCloudRequest, together with
 * the item's ids, url, extra text, app id and prior state and the member id from AccountUtils. The
 * report runs on a background subscriber and its reply, good or bad, is ignored, so a failed
 * report is lost without notice.
 */
package com.drabetro.cloud.service;

import android.content.Context;

import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsBackgroundSubscriber;

/**
 * Reports the member's actions on an item (collect, ...) to the CMS statistics.
 */
public class SourceTracker {

    private static SourceTracker instance;

    /**
     * Synchronized, so first calls from several threads still share one instance.
     */
    public static synchronized SourceTracker getInstance() {
        if (instance == null) {
            instance = new SourceTracker();
        }
        return instance;
    }

    // state: the item's state before the action (e.g. collected)
    public void reportEvent(Context context, String event, String contentId, String siteId, String url, String extra, int appId, boolean state) {
        CTMediaCloudRequest.getInstance().reportEvent(event, contentId, siteId, url, extra, appId, state, AccountUtils.getMemberId(context),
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
