/*
 * Shows a paged feed with a slide carousel header above a list of items, loaded by
 * requestPaoQuanHome and driven by pull-to-refresh and load-more. afterViewInit calls autoRefresh,
 * which reaches onRefresh; that resets page and calls loadData, whose callback either shows an
 * empty or failed state or passes the data to renderData. renderData replaces or appends rows and
 * moves page forward, so page is shared state between the request and the render step. Two
 * EventBus handlers, registered by method name in initData and unregistered in onDestroy, reload
 * the feed after a PK_LIST login or patch one item's pk info in place.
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
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.listener.ItemClickListener;
import com.drabetro.cloud.views.FiveSlideNewsView;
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

/**
 * The fragment is its own listener for carousel touches, retry taps, row clicks and
 * refresh/load-more gestures.
 */
public class PaoQuanAreaFragment extends BaseFragment implements ItemClickListener,
        LoadingView.FailedClickListener, BaseRecyclerAdapter.OnItemClickListener, OnRefreshLoadmoreListener {

    private SmartRefreshLayout refreshLayout;
    private PaoQuanAdapter adapter;
    private RecyclerViewWithHeaderFooter recyclerView;
    private LoadingView loadingView;
    private FiveSlideNewsView slideNewsView;
    /**
     * Starts at 1. onRefresh resets it to 1, and renderData advances it only when the server reports
     * another page.
     */
    private int page = 1;

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Handlers are registered by method name, so afterLogin and updatePkItem must keep those
        // exact names and stay public.
        EventBus.getDefault().register(this, "afterLogin", LoginAccountEntity.class);
        EventBus.getDefault().register(this, "updatePkItem", EBUpdatePkEntity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_paoquan_area;
    }

    @Override
    protected void initView(View rootView) {
        recyclerView = (RecyclerViewWithHeaderFooter) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity));
        recyclerView.addScrollListener(new PauseOnRecyclerViewScrollListener(ImageLoader.getInstance(), true, true));

        refreshLayout = (SmartRefreshLayout) findView(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        // Load-more starts enabled, and renderData switches it off through setLoadmoreFinished
        // once the server reports no next page.
        refreshLayout.setEnableLoadmore(true);

        loadingView = (LoadingView) findView(R.id.loading_view);
        loadingView.setFailedClickListener(this);

        // The carousel is built in code, not taken from the layout, and is only attached as a
        // header when a first page carries slides.
        slideNewsView = new FiveSlideNewsView(currentActivity);
        slideNewsView.setSingleTouchListener(this);

        adapter = new PaoQuanAdapter(currentActivity);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void afterViewInit() {
        // The refresh header shows progress for the first load
        loadingView.stopLoading();
        // autoRefresh leads to onRefresh, so the first load goes through the same page reset as a
        // manual pull.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The current page is sent unchanged, because renderData has already advanced it after the
        // last page that had a next page.
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1;
        loadData();
    }

    private void loadData() {
        // Each request asks for 20 items for the current member, and the subscriber's callbacks
        // receive the outcome.
        CTMediaCloudRequest.getInstance().requestPaoQuanHome(AccountUtils.getMemberId(currentActivity), page, 20,
                MenuListEntity.class, new CmsSubscriber<MenuListEntity>(currentActivity) {
                    @Override
                    public void onSuccess(MenuListEntity data) {
                        handleResult(data);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Both the refresh and the load-more indicators are closed, whichever
                        // gesture started the request.
                        finishLoading();
                        // The failure view only replaces an empty list, so rows that are already
                        // shown stay visible after a failed load-more.
                        if (adapter.getItemCount() == 0) {
                            loadingView.loadFailed();
                        }
                    }

                    public void handleResult(MenuListEntity data) {
                        finishLoading();
                        // An empty result on a later page leaves page unchanged, so the next onLoadmore
                        // call asks for the same page again.
                        if (isAllEmpty(data)) {
                            if (page == 1) {
                                loadingView.showNoData();
                            }
                            return;
                        }
                        renderData(data);
                    }
                });

    }

    private void renderData(MenuListEntity data) {
        if (page == 1) {
            // The header is removed before it is re-added, so repeated refreshes never stack two
            // carousels, and it stays removed when the new first page has no slides.
            recyclerView.removeHeaderView(slideNewsView);
            if (!isSlideEmpty(data)) {
                slideNewsView.bindData(data.getSlide());
                recyclerView.addHeaderView(slideNewsView);
            }
        }
        if (!isListEmpty(data)) {
            if (page == 1) {
                adapter.setList(data.getList().getLists());
            } else {
                adapter.appendList(data.getList().getLists());
            }
        } else if (page == 1) {
            // a first page with slides but no rows: the rows from before the refresh go
            adapter.setList(null);
        }

        // A list object that exists but holds no rows skips this branch and still decides
        // load-more from its nextpage flag.
        if (data.getList() == null) {
            // slides without a list: no page to go on to
            refreshLayout.setLoadmoreFinished(true);
            return;
        }
        // The increment comes after setList/appendList, because those branches test the page that
        // was just loaded. Example: page 1 with nextpage true gives page 2, and the next onLoadmore call
        // asks for page 2.
        if (data.getList().isNextpage()) {
            page++;
        }
        // Example: page 3 returns nextpage false, so page stays 3 and load-more is marked
        // finished, and no further onLoadmore call arrives.
        refreshLayout.setLoadmoreFinished(!data.getList().isNextpage());
    }

    /**
     * A null entity, slide, slide list or an empty slide list all count as no slides.
     */
    private boolean isSlideEmpty(MenuListEntity data) {
        return data == null || data.getSlide() == null || data.getSlide().getLists() == null ||
                data.getSlide().getLists().size() == 0;
    }

    private boolean isListEmpty(MenuListEntity data) {
        return data == null || data.getList() == null || data.getList().getLists() == null || data.getList().getLists().size() == 0;
    }

    /**
     * Data with only slides or only rows is not empty and goes to renderData.
     */
    private boolean isAllEmpty(MenuListEntity data) {
        return isSlideEmpty(data) && isListEmpty(data);
    }

    private void finishLoading() {
        loadingView.stopLoading();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onRetry() {
        // Retry repeats the first-load sequence, which refreshes from page 1.
        afterViewInit();
    }

    @Override
    public void itemClick(int position, View view) {
        NewItem item = this.adapter.getItem(position);
        item.setAppid(800);
        ActivityUtils.startNewsDetailActivity(currentActivity, new Intent(), new Bundle(), item, 0, position);
    }

    @Override
    public void openSlideNews(int position) {
        // The position indexes the list currently bound to the carousel, and nothing opens when
        // that list is null or empty.
        SlideNewsEntity data = slideNewsView.getSlideEntity();
        if (data != null && data.getLists() != null && data.getLists().size() != 0) {
            ActivityUtils.startNewsDetailActivity(currentActivity, position, data.getLists());
        }
    }

    @Keep
    public void afterLogin(LoginAccountEntity entity) {
        // Only logins of type PK_LIST reload the feed; other login events are ignored.
        if (entity.loginType == LoginType.PK_LIST) {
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
        // Content ids are compared so that an event whose position now points to a different item,
        // for example after a refresh, changes nothing.
        if (newItem.getContentid().equals(entity.newItem.getContentid())) {
            newItem.setPkinfo(entity.newItem.getPkinfo());
            // Adapter positions are offset by the header views
            adapter.refreshItem(entity.postion + adapter.getHeaderCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initData, so no events reach the
        // fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
