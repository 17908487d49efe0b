/*
 * Wraps the CMS collection calls on the shared CTMediaCloudRequest: add an item, remove it and ask
 * whether it is collected. Every call is asynchronous and answers through the subscriber. collect
 * takes the member id from AccountUtils and the item's fields from a NewItem; the other two take
 * the ids directly.
 */
package com.drabetro.cloud.helper;

import android.content.Context;

import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.entities.Collection;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsBackgroundSubscriber;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

/**
 * The member's collection (favourites) at the CMS. An item is known by site, content id and url.
 */
public class CollectHelper {

    public static void collect(Context context, NewItem item, CmsSubscriber<String> subscriber) {
        CTMediaCloudRequest.getInstance().collect(AccountUtils.getMemberId(context), item.getSiteid(), item.getAppid(),
                item.getContentid(), item.getUrl(), item.getTitle(), String.class, subscriber);
    }

    public static void cancelCollect(String memberId, String siteId, int appId, String contentId, String url, CmsSubscriber<String> subscriber) {
        CTMediaCloudRequest.getInstance().cancelCollect(memberId, siteId, appId, contentId, url, String.class, subscriber);
    }

    /**
     * Unlike the other two, uses a background subscriber and parses the reply as a Collection
     * instead of a raw String.
     */
    public static void getCollectState(String memberId, String siteId, int appId, String contentId, String url,
                                       CmsBackgroundSubscriber<Collection> subscriber) {
        CTMediaCloudRequest.getInstance().requestCollectState(memberId, siteId, appId, contentId, url, Collection.class, subscriber);
    }
}
