/*
 * A WebView set up once in its constructor with JavaScript and DOM storage on, plus loadJavascript
 * for running a script string in the loaded page.
 */
package com.drabetro.cloud.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web view for CMS pages: scripts on, links open in place, and the page's own functions
 * can be called by the bottom bar (loadJavascript).
 */
public class CmsWebView extends WebView {

    public CmsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link loads in this view instead of handing them to a
        // browser.
        setWebViewClient(new WebViewClient());
    }

    /** Runs a script in the page, as "javascript:fn()" or as plain "fn()". */
    public void loadJavascript(String script) {
        if (script.startsWith("javascript:")) {
            // evaluateJavascript takes bare script, so "javascript:share()" becomes "share()".
            script = script.substring("javascript:".length());
        }
        evaluateJavascript(script, null);
    }
}
