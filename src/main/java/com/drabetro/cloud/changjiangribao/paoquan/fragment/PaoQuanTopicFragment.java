/*
 * Shows a paged topic feed for one menu id, with a hot-comments header and a hot-search list
 * header above the items. initData reads menuId and registers two EventBus handlers by method
 * name, and afterViewInit calls autoRefresh, which reaches onRefresh and then loadTopics. The
 * callback either shows an empty or failed state or passes the data to renderTopics, which
 * rebuilds the headers on the first page and replaces or appends rows. page is shared between
 * request and render, reset on refresh and advanced only after a page with a next page. The event
 * handlers reload after a PK_LIST login or patch one item's pk info in place.
 */
package com.drabetro.cloud.changjiangribao.paoquan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.changjiangribao.paoquan.adapter.PaoQuanAdapter;
import com.drabetro.cloud.changjiangribao.paoquan.entity.EBUpdatePkEntity;
import com.drabetro.cloud.changjiangribao.paoquan.entity.PaoQuanTopicEntity;
import com.drabetro.cloud.changjiangribao.paoquan.view.HotTopicListView;
import com.drabetro.cloud.changjiangribao.paoquan.view.HotTopicView;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cytero.librarys.views.refresh.BaseRecyclerAdapter;
import com.cytero.librarys.views.refresh.RecyclerViewWithHeaderFooter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zt.player.PauseOnRecyclerViewScrollListener;

import de.greenrobot.event.EventBus;

import io.dcloud.H554B8D4B.R;

public class PaoQuanTopicFragment extends BaseFragment implements LoadingView.FailedClickListener,
        BaseRecyclerAdapter.OnItemClickListener, OnRefreshLoadmoreListener {

    private RecyclerViewWithHeaderFooter recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Starts at 1, is reset by onRefresh and is advanced by renderTopics only when the server
     * reports another page.
     */
    private int page = 1;
    /**
     * Comes from the "menuId" argument and stays null when the fragment has no arguments.
     */
    private String menuId;
    private LoadingView loadingView;
    private PaoQuanAdapter adapter;
    /**
     * Both header views are built in code and are only attached when they become visible after
     * binding first-page data.
     */
    private HotTopicView hotCommentView;
    private HotTopicListView hotSearchView;

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            menuId = getArguments().getString("menuId");
        }
        EventBus.getDefault().register(this, "afterLogin", LoginAccountEntity.class);
        // Handlers are registered by method name, so afterLogin and updatePkItem must keep those
        // names and stay public.
        EventBus.getDefault().register(this, "updatePkItem", EBUpdatePkEntity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_paoquan_topic;
    }

    @Override
    protected void initView(View rootView) {
        loadingView = (LoadingView) findView(R.id.loading_view);
        loadingView.setFailedClickListener(this);

        refreshLayout = (SmartRefreshLayout) findView(R.id.smart_refresh_layout);
        // Load-more starts enabled, and renderTopics turns it off when there is no next page or no
        // rows.
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshLoadmoreListener(this);


        hotCommentView = new HotTopicView(currentActivity);
        hotSearchView = new HotTopicListView(currentActivity);
        recyclerView = (RecyclerViewWithHeaderFooter) findView(R.id.poster_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity));

        adapter = new PaoQuanAdapter(currentActivity);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addScrollListener(new PauseOnRecyclerViewScrollListener(ImageLoader.getInstance(), true, true));

    }

    @Override
    protected void afterViewInit() {
        // The refresh header shows progress for the first load, so the loading view is stopped and
        // autoRefresh leads to onRefresh.
        loadingView.stopLoading();
        refreshLayout.autoRefresh();
    }

    private void loadTopics() {
        // Each request asks for 20 items for the current member and menu id.
        CTMediaCloudRequest.getInstance().requestPaoQuanTopicList(AccountUtils.getMemberId(currentActivity),
                menuId, page, 20, PaoQuanTopicEntity.class, new CmsSubscriber<PaoQuanTopicEntity>(currentActivity) {
                    @Override
                    public void onSuccess(PaoQuanTopicEntity entity) {
                        handleResult(entity);
                    }

                    @Override
                    public void onFailure(String msg) {
                        finishLoading();
                        // page is also 1 after onRefresh resets it, so a failed reload shows the failure
                        // view even when items are already listed.
                        if (page == 1) {
                            loadingView.loadFailed();
                        }
                    }

                    public void handleResult(PaoQuanTopicEntity entity) {
                        finishLoading();
                        // An empty result on a later page leaves page unchanged, so the next
                        // load-more asks for the same page again.
                        if (isTopicEmpty(entity)) {
                            if (page == 1) {
                                loadingView.showNoData();
                            }
                            return;
                        }
                        renderTopics(entity);
                    }
                });
    }

    private boolean isTopicEmpty(PaoQuanTopicEntity entity) {
        // Any non-null hot-comments object counts as content. Example: null hot comments, an empty
        // hot-search list and an empty row list give true.
        return entity == null
                || ((entity.getHot_comments() == null) &&
                (entity.getHot_searchs() == null || entity.getHot_searchs().getLists() == null || entity.getHot_searchs().getLists().size() == 0) &&
                (entity.getList() == null || entity.getList().getLists() == null || entity.getList().getLists().size() == 0));
    }

    private void renderTopics(PaoQuanTopicEntity entity) {
        // Headers are rebuilt only for the first page, so load-more pages leave them untouched.
        if (page == 1) {
            renderHotHeaders(entity);
        }

        if (entity.getList() != null && entity.getList().getLists() != null && entity.getList().getLists().size() != 0) {
            if (page == 1) {
                adapter.setList(entity.getList().getLists());
            } else {
                adapter.appendList(entity.getList().getLists());
            }
            if (entity.getList().isNextpage()) {
                // Example: page 1 with nextpage true gives page 2, and the next onLoadmore call
                // asks for page 2.
                page++;
            }
            refreshLayout.setLoadmoreFinished(!entity.getList().isNextpage());
        } else {
            // A response with headers but no rows ends load-more and leaves page unchanged; the
            // rows shown before stay in the adapter.
            refreshLayout.setLoadmoreFinished(true);
        }
    }

    private void renderHotHeaders(PaoQuanTopicEntity entity) {
        // Both headers are removed before re-adding, so a refresh never stacks duplicates and
        // comments always come before the search list.
        recyclerView.removeHeaderView(hotCommentView);
        recyclerView.removeHeaderView(hotSearchView);

        // Each header is only added when it has content to show
        hotCommentView.bindData(entity.getHot_comments());
        // Whether a header is added depends on the visibility that bindData leaves on it.
        if (hotCommentView.getVisibility() == View.VISIBLE) {
            recyclerView.addHeaderView(hotCommentView);
        }

        hotSearchView.bindData(entity.getHot_searchs());
        if (hotSearchView.getVisibility() == View.VISIBLE) {
            recyclerView.addHeaderView(hotSearchView);
        }
    }

    private void finishLoading() {
        loadingView.stopLoading();
        // Both indicators are closed, whichever gesture started the request.
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The current page is sent as it is, already advanced after the last page that had a next
        // page.
        loadTopics();

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1;
        loadTopics();
    }

    @Override
    public void onRetry() {
        // Retry repeats the first-load sequence and refreshes from page 1.
        loadingView.stopLoading();
        refreshLayout.autoRefresh();
    }


    @Override
    public void itemClick(int position, View view) {
        NewItem item = this.adapter.getItem(position);
        item.setAppid(800);
        ActivityUtils.startNewsDetailActivity(currentActivity, new Intent(), new Bundle(), item, 0, position);
    }

    @Keep
    public void afterLogin(LoginAccountEntity entity) {
        if (entity.loginType == LoginType.PK_LIST) {
            // Only logins of type PK_LIST reload the feed.
            refreshLayout.autoRefresh();
        }
    }

    @Keep
    public void updatePkItem(EBUpdatePkEntity entity) {
        // The position must fall inside the loaded data. Example: with 5 items, postion 0 to 4
        // passes and postion 5 returns here.
        if (adapter == null || adapter.getDataCount() == 0 || adapter.getDataCount() < (entity.postion + 1)) {
            return;
        }
        NewItem newItem = adapter.getItem(entity.postion);
        // Content ids are compared so that an event whose position now points to a different item
        // changes nothing.
        if (newItem.getContentid().equals(entity.newItem.getContentid())) {
            newItem.setPkinfo(entity.newItem.getPkinfo());
            // Adapter positions are offset by the header views
            adapter.refreshItem(entity.postion + adapter.getHeaderCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initData.
        EventBus.getDefault().unregister(this);
    }
}
