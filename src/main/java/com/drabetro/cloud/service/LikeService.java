/*
 * Keeps one lazily created LikeService and sends a like for a content id, site and member through
 * CTMediaCloudRequest on a background subscriber, whose success and failure are both dropped.
 */
package com.drabetro.cloud.service;

import android.content.Context;

import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsBackgroundSubscriber;

/**
 * Sends a like of an item to the CMS.
 */
public class LikeService {

    private static LikeService instance;

    /**
     * Synchronized, so two threads asking at once cannot each create an instance.
     */
    public static synchronized LikeService getInstance() {
        if (instance == null) {
            instance = new LikeService();
        }
        return instance;
    }

    // the bar sends its likes without a callback, and nothing else likes through here
    public void like(Context context, String contentId, String siteId, String memberId, RequestCallbacks.LikeCallback callback) {
        CTMediaCloudRequest.getInstance().like(contentId, siteId, memberId, String.class, new CmsBackgroundSubscriber<String>(context) {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
