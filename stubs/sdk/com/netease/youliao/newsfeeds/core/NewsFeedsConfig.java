// Stand-in for the Netease news-feeds SDK, which is not served: where its requests go and whether it caches.
package com.netease.youliao.newsfeeds.core;

import com.drabetro.ctmediacloud.CTMediaCloudRequest;

public class NewsFeedsConfig {

    private static final NewsFeedsConfig INSTANCE = new NewsFeedsConfig();

    private final RequestContext requestContext = new RequestContext();

    private NewsFeedsConfig() {
    }

    public static NewsFeedsConfig getInstance() {
        return INSTANCE;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    /** Details and images are kept in the app's cache dir (NewsDetailsCache). */
    public boolean isCacheEnabled() {
        return true;
    }

    /** What a request needs to reach the server. */
    public static class RequestContext {

        /** the app's CMS, ending in "/" */
        public String getBaseUrl() {
            return CTMediaCloudRequest.getBaseUrl();
        }
    }
}
