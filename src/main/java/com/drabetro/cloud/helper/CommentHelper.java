/*
 * Loads a Changyan comment topic through the CMS and turns the subscriber's success or failure
 * into TopicLoadCallback calls. loadTopic returns the OpenCmsClient of the request, so a caller
 * can keep hold of it while the load runs.
 */
package com.drabetro.cloud.helper;

import android.content.Context;

import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

/**
 * Changyan comments: an article's comments live in a topic, which is loaded (made on first load) by the
 * article's content id before a comment can be written to it.
 */
public class CommentHelper {

    public interface TopicLoadCallback {
        // isFirst: as passed to loadTopic (the first page of the topic)
        void onLoaded(boolean isFirst, TopicLoadResp data);

        void onFailed(String errStr);
    }

    // the CMS finds the topic by contentId; topicId (0 before the first load), the page and appId are not needed
    public static OpenCmsClient loadTopic(Context context, final boolean isFirst, long topicId, String contentId, int page,
                                          int pageSize, int appId, final TopicLoadCallback callback) {
        // The reply is parsed straight into the Changyan SDK's TopicLoadResp, and isFirst is only
        // carried through to the callback, so the caller alone decides whether to replace or
        // append what it shows.
        return CTMediaCloudRequest.getInstance().requestCommentTopic(contentId, TopicLoadResp.class,
                new CmsSubscriber<TopicLoadResp>(context) {
                    @Override
                    public void onSuccess(TopicLoadResp data) {
                        callback.onLoaded(isFirst, data);
                    }

                    @Override
                    public void onFailure(String msg) {
                        callback.onFailed(msg);
                    }
                });
    }
}
