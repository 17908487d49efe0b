/*
 * Opens a plain page in the app web view. initData reads the url and title extras, initView shows
 * the title, afterViewInit loads the url when there is one, and onDestroy destroys the web view.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.webview.CmsWebView;

import io.dcloud.H554B8D4B.R;

/** A web page ("url") under its "title". */
public class LinkActivity extends BaseActivity {
    private String url;
    private String title;
    private CmsWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.link_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void initView() {
        TextView titleView = findView(R.id.link_title);
        titleView.setText(title);
        webView = findView(R.id.link_webview);
    }

    @Override
    protected void afterViewInit() {
        // With no "url" extra the page stays blank and nothing is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
