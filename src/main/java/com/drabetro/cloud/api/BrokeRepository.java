/*
 * Wraps two CMS calls for citizen reports and passes their outcome to callers through the app's
 * callback interfaces. Each method starts its request through CTMediaCloudRequest and forwards the
 * subscriber's success or failure unchanged, so callers never handle a CmsSubscriber. The only
 * state kept is the single instance.
 */
package com.drabetro.cloud.api;

import android.content.Context;

import com.drabetro.cloud.api.callback.BrokeBlacklistCallback;
import com.drabetro.cloud.api.callback.BrokePublishCallback;
import com.drabetro.cloud.entities.BrokePublish;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.BaseResultEntity;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

/**
 * Citizen reports ("broke") at the CMS: the member's blacklist state and publishing.
 */
public class BrokeRepository {

    private static BrokeRepository instance;

    /**
     * Synchronized, so two threads asking at once cannot both create an instance.
     */
    public static synchronized BrokeRepository getInstance() {
        if (instance == null) {
            instance = new BrokeRepository();
        }
        return instance;
    }

    public void queryBlacklist(Context context, String memberId, final BrokeBlacklistCallback callback) {
        // The blacklist answer is parsed as BrokePublish and passed on as is.
        CTMediaCloudRequest.getInstance().requestBrokeBlacklist(memberId, BrokePublish.class, new CmsSubscriber<BrokePublish>(context) {
            @Override
            public void onSuccess(BrokePublish data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        });
    }

    // isPublic is "1" or "0"; dataInfo is the JSON list of the uploaded attachments.
    public void publish(Context context, String title, String content, String memberId, String address, String longitude,
                        String latitude, String isPublic, String brandId, int source, String dataInfo, final BrokePublishCallback callback) {
        // Arguments go to publishBroke in the same order they arrive here.
        CTMediaCloudRequest.getInstance().publishBroke(title, content, memberId, address, longitude, latitude, isPublic, brandId,
                source, dataInfo, new CmsSubscriber<BaseResultEntity>(context) {
                    @Override
                    public void onSuccess(BaseResultEntity result) {
                        // The raw result goes back to the caller, which decides what counts as
                        // success.
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(String msg) {
                        callback.onFailure(msg);
                    }
                });
    }
}
