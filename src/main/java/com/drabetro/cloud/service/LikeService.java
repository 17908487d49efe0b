package com.drabetro.cloud.service;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsBackgroundSubscriber;

/**
 * Sends a like of an item to the CMS. The callback may be null.
 */
public class LikeService {

    private static LikeService instance;

    public static synchronized LikeService getInstance() {
        if (instance == null) {
            instance = new LikeService();
        }
        return instance;
    }

    public void like(Context context, String contentId, String siteId, String memberId, final RequestCallbacks.LikeCallback callback) {
        CTMediaCloudRequest.getInstance().like(contentId, siteId, memberId, JSONObject.class, new CmsBackgroundSubscriber<JSONObject>(context) {
            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null) {
                    callback.onLiked(data == null ? 0 : data.getIntValue("digg"));
                }
            }

            @Override
            public void onFailure(String msg) {
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        });
    }
}
