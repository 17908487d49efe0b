/*
 * Shows an article's page in the app web view, with a four-button bar at the bottom. initData
 * reads the item and initView finds the title, the web view and the bar. afterViewInit loads the
 * item's url, fills a detail record from the item's fields for the bar, and asks the CMS for the
 * comment count. The count is fetched again when the reply screen reports success. On destroy the
 * pending count request is cancelled and the web view is destroyed. The picture and audio screens
 * inherit this whole flow unchanged.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.views.NewsDetailBottomViewNew;
import com.drabetro.cloud.webview.CmsWebView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import io.dcloud.H554B8D4B.R;

/**
 * An article: its page (the item's url) in the app's web view. Opened by
 * ActivityUtils.startNewsDetailActivity with "newsItem" and the "entity" list it came from.
 */
public class DetailNewsItemActivity extends BaseActivity {
    /**
     * These members are protected so the subclasses share the same item, views and bar.
     */
    protected NewItem newsItem;
    protected TextView titleView;
    protected CmsWebView webView;
    protected NewsDetailBottomViewNew bottomView;
    /**
     * Holds the latest comment-count request. Each loadCommentNums call replaces it, so onDestroy
     * cancels the most recent one.
     */
    private OpenCmsClient countRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.detail_news_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        newsItem = (NewItem) getIntent().getSerializableExtra("newsItem");
    }

    @Override
    protected void initView() {
        titleView = findView(R.id.detail_news_title);
        webView = findView(R.id.detail_news_webview);
        bottomView = findView(R.id.detail_news_bottom);
    }

    @Override
    protected void afterViewInit() {
        // The screen needs the "newsItem" extra: its title, url and ids are read from here on
        // without a null check.
        titleView.setText(newsItem.getTitle());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The size is reapplied on every finished load, so the text size the user chose
                // holds for each page the web view loads.
                bottomView.applySavedTextSize();
            }
        });
        // Without a url the web view stays blank, but the bar and the comment count are still set
        // up.
        if (newsItem.getUrl() != null) {
            webView.loadUrl(newsItem.getUrl());
        }
        // the four-button bar (shown only on this screen), bound to the page and the item's detail
        bottomView.setNavItem(4, newsItem);
        // The bar works on a NewsDetailEntity, so one is filled from the list item. The item's url
        // doubles as the share link, its thumb as the share image, and comments are always marked
        // on.
        NewsDetailEntity detail = new NewsDetailEntity();
        detail.setContentid(newsItem.getContentid());
        detail.setTitle(newsItem.getTitle());
        detail.setSummary(newsItem.getSummary());
        detail.setShare_url(newsItem.getUrl());
        detail.setShare_image(newsItem.getThumb());
        detail.setInfoType(newsItem.getInfotype());
        detail.setComment_on(true);
        bottomView.bindDetail(webView, detail, findView(R.id.detail_news_root));
        loadCommentNums();
    }

    // the bar's comment count: the total of the article's comments in the CMS
    private void loadCommentNums() {
        // Requests page 1 with a page size of 1, because only the response's "total" is read, not
        // the comments themselves.
        countRequest = CTMediaCloudRequest.getInstance().requestCommentList(newsItem.getContentid(), 1, 1, JSONObject.class,
                new CmsSubscriber<JSONObject>(this) {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // A null response counts as zero comments. A failure leaves the bar's
                        // current count as it was.
                        bottomView.setCommentNums(data == null ? 0 : data.getIntValue("total"));
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 500: the reply screen, which answers RESULT_OK once the comment is sent
        if (requestCode == 500 && resultCode == RESULT_OK) {
            loadCommentNums();
        }
    }

    @Override
    public void onBackPressed() {
        // an open text-size or brightness panel closes first (the bar is set up only with an item)
        if (newsItem == null || bottomView.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        cancelApiRequest(countRequest);
        webView.destroy();
        super.onDestroy();
    }
}
