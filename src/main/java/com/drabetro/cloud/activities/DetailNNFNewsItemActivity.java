/*
 * Shows one recommended article in its own detail web view. initData reads both intent extras and
 * initView finds the title and the web view. afterViewInit then puts the originating item's title
 * on top and hands the article to the web view to load. A load failure shows a toast, while the
 * page-finished and image-tap callbacks do nothing.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.cytero.librarys.utils.ToastUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.NewItem;
import com.netease.youliao.newsfeeds.model.NNFImageInfo;
import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.webview.NNFNewsDetailsWebView;
import com.netease.youliao.newsfeeds.webview.NNFWebViewListener;

import io.dcloud.H554B8D4B.R;

/**
 * A recommended article ("nnfNewsInfo"), loaded and shown by the recommendation service's web
 * view; "newsItem" is the row or slide it was opened from.
 */
public class DetailNNFNewsItemActivity extends BaseActivity {
    private NNFNewsInfo nnfNewsInfo;
    private NewItem newsItem;
    private TextView titleView;
    private NNFNewsDetailsWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.detail_nnf_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Neither extra is checked here. A missing newsItem only leaves the title as the layout
        // sets it, and nnfNewsInfo is passed straight to the web view.
        nnfNewsInfo = (NNFNewsInfo) getIntent().getSerializableExtra("nnfNewsInfo");
        newsItem = (NewItem) getIntent().getSerializableExtra("newsItem");
    }

    @Override
    protected void initView() {
        titleView = findView(R.id.detail_nnf_title);
        webView = findView(R.id.detail_nnf_webview);
    }

    @Override
    protected void afterViewInit() {
        // The title comes from the item the user tapped, not from the article the web view loads.
        if (newsItem != null) {
            titleView.setText(newsItem.getTitle());
        }
        webView.loadNewsDetails(nnfNewsInfo, new NNFWebViewListener() {
            @Override
            public void onWebViewPageFinished() {
            }

            @Override
            public void onWebViewPageFailure(int errorCode, String description) {
                // Every failure, whatever its code or description, shows the same generic
                // load-failure toast and leaves the screen open.
                ToastUtils.show(DetailNNFNewsItemActivity.this, getString(R.string.load_fail));
            }

            @Override
            public void onWebImageClick(int position, String currentImageUrl, NNFImageInfo[] images) {
            }
        });
    }
}
