// Stand-in for the Netease news-feeds SDK, which is not served: reports reading events to the app's CMS.
package com.netease.youliao.newsfeeds.report;

import com.alibaba.fastjson.JSONObject;
import com.netease.youliao.newsfeeds.core.NewsFeedsConfig;
import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.remote.NNFHttp;
import com.netease.youliao.newsfeeds.utils.NNFLogUtil;

import java.io.IOException;

public class NNFTracker {

    private static final String TAG = "NNFTracker";
    private static final NNFTracker INSTANCE = new NNFTracker();

    private NNFTracker() {
    }

    public static NNFTracker getInstance() {
        return INSTANCE;
    }

    /** The article was opened from a list. */
    public void trackNewsClick(NNFNewsInfo newsInfo) {
        track(event("click", newsInfo));
    }

    /** The article was read for durationMs, down to progress (1.0 = its end). */
    public void trackNewsBrowse(NNFNewsInfo newsInfo, long durationMs, double progress) {
        JSONObject event = event("browse", newsInfo);
        event.put("duration", durationMs);
        event.put("progress", progress);
        track(event);
    }

    private static JSONObject event(String name, NNFNewsInfo newsInfo) {
        JSONObject event = new JSONObject();
        event.put("event", name);
        event.put("infoId", newsInfo.infoId);
        event.put("infoType", newsInfo.infoType);
        event.put("producer", newsInfo.producer);
        return event;
    }

    // sent once in the background; a lost event is only logged
    private static void track(final JSONObject event) {
        final String url = NewsFeedsConfig.getInstance().getRequestContext().getBaseUrl() + "nnf/track";
        NNFHttp.background(new Runnable() {
            @Override
            public void run() {
                try {
                    NNFHttp.Response response = NNFHttp.postJson(url, event.toJSONString());
                    if (!response.isSuccessful()) {
                        NNFLogUtil.e(TAG, "track failed: HTTP " + response.code);
                    }
                } catch (IOException e) {
                    NNFLogUtil.e(TAG, "track failed: " + e.getMessage());
                }
            }
        });
    }
}
