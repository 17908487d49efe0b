// Stand-in for the Netease news-feeds SDK, which is not served: its entry point; its requests go to the app's CMS.
package com.netease.youliao.newsfeeds.core;

public class NNewsFeedsSDK {

    // the CMS needs no registration, so the SDK is always ready
    private static final NNewsFeedsSDK INSTANCE = new NNewsFeedsSDK();

    private NNewsFeedsSDK() {
    }

    public static NNewsFeedsSDK getInstance() {
        return INSTANCE;
    }
}
