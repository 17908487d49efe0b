/*
 * Searches the news by keyword and lists the results as news rows. The search button and the
 * loading view's retry both run search. search hands any running request to cancelApiRequest,
 * shows loading and asks for the first page of up to PAGE_SIZE items. The answer replaces the
 * list, and the loading view is told whether any row came back. A tapped row opens the news detail
 * with the whole result list and the row's position.
 */
package com.drabetro.cloud.changjiangribao.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cytero.librarys.utils.StringUtils;
import com.drabetro.cloud.adapters.NewsAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import io.dcloud.H554B8D4B.R;

/**
 * News search: the news and posts whose title holds the keyword, as news rows that open their detail.
 */
public class CJRBSearchNewsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Only page 1 is ever requested, so at most this many results are shown.
     */
    private static final int PAGE_SIZE = 50;

    private EditText keywordEdit;
    private NewsAdapter adapter;
    private LoadingView loadingView;
    private OpenCmsClient request;

    @Override
    protected int getLayoutId() {
        return R.layout.cjrb_search_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        keywordEdit = findView(R.id.search_keyword);
        loadingView = findView(R.id.search_loading_view);
        // Retry reuses search, so it reads the field's current text, not the keyword of the search
        // that failed.
        loadingView.setFailedClickListener(this::search);
        ListView listView = findView(R.id.search_list);
        adapter = new NewsAdapter(this, null, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findView(R.id.search_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        search();
    }

    private void search() {
        String keyword = keywordEdit.getText().toString().trim();
        if (StringUtils.isEmpty(keyword)) {
            showToast(R.string.paoquan_search_empty);
            return;
        }
        // A search still in flight is passed to cancelApiRequest before the new one starts, so
        // request only ever holds the newest call.
        cancelApiRequest(request);
        loadingView.startLoading();
        request = CTMediaCloudRequest.getInstance().searchNews(keyword, 1, PAGE_SIZE, MenuListEntity.class,
                new CmsSubscriber<MenuListEntity>(this) {
                    @Override
                    public void onSuccess(MenuListEntity data) {
                        // The list is cleared before appending, so each search replaces the rows
                        // rather than adding to the previous results.
                        adapter.clearData();
                        adapter.appendData(data.getList().getLists());
                        // showLoaded gets whether any row exists, so an empty result is told apart
                        // from a filled one.
                        loadingView.showLoaded(adapter.getCount() > 0);
                    }

                    @Override
                    public void onFailure(String msg) {
                        loadingView.loadFailed();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen gets the whole result list with the position, not just the tapped
        // item.
        ActivityUtils.startNewsDetailActivity(this, position, adapter.getDataList());
    }

    @Override
    protected void onDestroy() {
        // The pending request is handed to cancelApiRequest before the superclass teardown runs.
        cancelApiRequest(request);
        super.onDestroy();
    }
}
