/*
 * Fetches one page of a menu's news through CTMediaCloudRequest and hands the MenuListEntity to a
 * NewsCallback. Each request's OpenCmsClient sits in a shared pending list from the moment the
 * request call returns until its subscriber reports success or failure, so cancel can stop
 * whatever is still running. For menus of type "youliao" the result is enriched before the
 * callback sees it: every list row and every slide gets a matching NNFNewsInfo built from its
 * content id, info type and producer.
 */
package com.drabetro.cloud.api;

import android.app.Activity;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.netease.youliao.newsfeeds.model.NNFNewsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a menu's news pages from the CMS. In a "youliao" (recommendation) menu every row and slide also
 * gets its NNFNewsInfo, at the same index, for the recommendation detail screen and its tracking.
 */
public class NewsApi {

    /**
     * Created lazily by getInstance and shared by every caller, so all their requests land in the
     * same pending list.
     */
    private static NewsApi instance;
    /**
     * Requests still running, shared with cancel; an entry leaves when its subscriber fires or
     * when cancel clears the list.
     */
    private final List<OpenCmsClient> pending = new ArrayList<>();

    public static synchronized NewsApi getInstance() {
        if (instance == null) {
            instance = new NewsApi();
        }
        return instance;
    }

    public interface NewsCallback {
        void onSuccess(MenuListEntity entity);

        void onFailure(String errStr);
    }

    public void loadNewsList(Activity activity, final MenuChildEntity menu, int page, int pageSize, final NewsCallback callback) {
        // menu may be null; both ids then go to the request as null and no enrichment happens.
        // Concatenating with "" turns a numeric id into its decimal text, e.g. 12 becomes "12".
        String menuId = menu == null ? null : menu.getMenuid() + "";
        String siteId = menu == null ? null : menu.getSiteid() + "";
        // One-slot array, so the anonymous subscriber can reach the client that
        // requestNewsListData returns only after the subscriber was built.
        final OpenCmsClient[] request = new OpenCmsClient[1];
        request[0] = CTMediaCloudRequest.getInstance().requestNewsListData(menuId, siteId, page, pageSize, MenuListEntity.class,
                new CmsSubscriber<MenuListEntity>(activity) {
                    @Override
                    public void onSuccess(MenuListEntity entity) {
                        // Dropped from pending once answered, so a later cancel never touches a
                        // finished client.
                        pending.remove(request[0]);
                        // Only a "youliao" menu gets NNFNewsInfos; entities of other menus pass on
                        // untouched.
                        if (entity != null && menu != null && "youliao".equals(menu.getType())) {
                            addNNFInfos(entity);
                        }
                        callback.onSuccess(entity);
                    }

                    @Override
                    public void onFailure(String msg) {
                        pending.remove(request[0]);
                        callback.onFailure(msg);
                    }
                });
        // Added after the call returns, since only then does the client exist.
        pending.add(request[0]);
    }

    /**
     * Builds one NNFNewsInfo per row and per slide in the same order, so index i of nnfList
     * matches row i and index i of nnfSlideList matches slide i; a missing list or slide section
     * is left as it is.
     */
    private void addNNFInfos(MenuListEntity entity) {
        if (entity.getList() != null && entity.getList().getLists() != null) {
            List<NNFNewsInfo> infos = new ArrayList<>();
            for (NewItem item : entity.getList().getLists()) {
                infos.add(toNNFNewsInfo(item));
            }
            entity.getList().setNnfList(infos);
        }
        if (entity.getSlide() != null && entity.getSlide().getLists() != null) {
            List<NNFNewsInfo> infos = new ArrayList<>();
            for (SlideNewItem slide : entity.getSlide().getLists()) {
                // Each slide is first turned into a NewItem, which carries the same content id,
                // info type and producer.
                infos.add(toNNFNewsInfo(ActivityUtils.slideNewItemToNewItem(slide)));
            }
            entity.getSlide().setNnfSlideList(infos);
        }
    }

    // A recommended article's content id is its infoId at the recommendation service.
    public NNFNewsInfo toNNFNewsInfo(NewItem item) {
        // Only these three fields are set; every other field keeps NNFNewsInfo's default.
        NNFNewsInfo info = new NNFNewsInfo();
        info.infoId = item.getContentid();
        info.infoType = item.getInfotype();
        info.producer = item.getProducer();
        return info;
    }

    // Cancels every list request still running.
    public void cancel() {
        for (OpenCmsClient request : pending) {
            request.cancel();
        }
        // Emptied after cancelling, so a second cancel does not reach the same clients again.
        pending.clear();
    }
}
