/*
 * Shows one news article in a WebView. loadNewsDetails validates the news info, then takes the
 * details from NewsDetailsCache or requests them with this view as the listener, and showDetails
 * fills the bundled html/index.html template and loads it. Image placeholders in the content
 * become img tags that point either at a cached file or at a transparent placeholder. The
 * imagelistner bridge lets page script ask for an image, and the answer comes back as a
 * javascript: URL; when the page finishes, the full details are pushed to the script as JSON. An
 * EventTimer, driven by the attach, visibility and detach callbacks, measures visible reading
 * time, which is reported on detach together with the deepest scroll progress.
 */
package com.netease.youliao.newsfeeds.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.youliao.newsfeeds.core.NNewsFeedsSDK;
import com.netease.youliao.newsfeeds.core.NewsFeedsConfig;
import com.netease.youliao.newsfeeds.model.NNFImageInfo;
import com.netease.youliao.newsfeeds.model.NNFNewsDetails;
import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.remote.reflect.NNFJsonUtils;
import com.netease.youliao.newsfeeds.remote.response.NNFDownloadRequestListener;
import com.netease.youliao.newsfeeds.remote.response.NNFHttpRequestListener;
import com.netease.youliao.newsfeeds.report.NNFTracker;
import com.netease.youliao.newsfeeds.request.NewsDetailsRequest;
import com.netease.youliao.newsfeeds.utils.NNFLogUtil;
import com.netease.youliao.newsfeeds.utils.StreamUtils;
import com.netease.youliao.newsfeeds.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NNFNewsDetailsWebView extends WebView
        implements NNFHttpRequestListener<NNFNewsDetails> {

    private static final String TAG = "NNFNewsDetailsWebView";

    private NNFWebViewListener listener;
    private NNFNewsDetails newsDetails;
    private NNFNewsInfo newsInfo;
    /**
     * Created on attach and set to null on detach; it holds the visible time gathered so far, in
     * milliseconds.
     */
    private EventTimer eventTimer;
    /**
     * Deepest vertical scroll offset seen since the last loadNewsDetails, kept by onScrollChanged
     * so that scrolling back up does not lower the reported progress.
     */
    private int maxScrollOffset = INITIAL_SCROLL;
    public static final int INITIAL_SCROLL = 0;
    /**
     * Set on each loadNewsDetails call. When false, onDetachedFromWindow still computes the
     * figures but does not report them.
     */
    private boolean shouldTrack = true;

    public NNFNewsDetailsWebView(Context context) {
        this(context, null);
    }

    public NNFNewsDetailsWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NNFNewsDetailsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Swaps each ${{n}}$ placeholder in the article HTML for an image tag. Placeholders are paired
     * with imgs by order of appearance, the i-th match taking imgs[i]; the digits inside are not
     * read. Empty HTML gives "", and no images leaves the HTML unchanged. newsInfo must already be
     * set, because the cache lookup uses its infoId.
     */
    private String replaceImageTags(String html, NNFImageInfo[] imgs) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        if (null == imgs || imgs.length == 0) {
            return html;
        }
        String sub = "";
        String pattern = "\\$\\{\\{(\\d+)\\}\\}\\$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(html);
        int i = 0;
        // Screen width in dp, e.g. 1080 px at density 3.0 gives 360.
        int screenWidth =
                Math.round(getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);
        while (m.find()) {
            // Matches beyond the end of imgs, and null entries, are left in the HTML unchanged.
            if (i < imgs.length) {
                NNFImageInfo nnfImageInfo = imgs[i];
                if (null != nnfImageInfo) {
                    String url = nnfImageInfo.url;
                    int imageWidth = nnfImageInfo.width;
                    int imageHeight = nnfImageInfo.height;
                    // Wider images are scaled down to the screen width, keeping their aspect
                    // ratio; e.g. 720×480 becomes 360×240 on a 360 dp screen. Narrower images keep
                    // their size.
                    if (imageWidth > screenWidth) {
                        float scaleRatio = imageHeight * 1.0f / imageWidth;
                        imageWidth = screenWidth;
                        imageHeight = Math.round(imageWidth * scaleRatio);
                    }
                    String cachePath = NewsDetailsCache.getImagePath(getContext(), newsInfo.infoId, nnfImageInfo.url);
                    if (null == cachePath) {
                        // 没有缓存的情况下显示占位图
                        if (imageWidth == 0) {
                            // A missing size (0) becomes 100 so that the placeholder still takes
                            // up room.
                            imageWidth = 100;
                        }
                        if (imageHeight == 0) {
                            imageHeight = 100;
                        }
                        // The visible src is a transparent asset sized like the image, while
                        // data-src keeps the real URL.
                        sub = String.format(
                                "<span class=\"imgWrap\"><img src=\"%s\" data-src=\"%s\" style=\"width: %dpx;height: %dpx;\"/><span class='tip'>[点击加载]</span></span>",
                                "file:///android_asset/default/transparent.png", url, imageWidth, imageHeight);
                    } else {
                        // 有缓存的情况下直接显示缓存图片
                        sub = String.format(
                                "<span class=\"imgWrap\"><img src=\"%s\" data-src=\"%s\" style=\"width: auto;height: auto;\"/><span class='tip'>[点击加载]</span></span>",
                                cachePath, url);
                    }
                    String group = m.group();
                    if (null == group) {
                        group = "";
                    }
                    // Replaces text in the working copy while the matcher keeps scanning the
                    // original string, so later matches still line up. Every identical placeholder
                    // text is replaced at once with this match's tag.
                    html = html.replace(group, sub);
                }
            }
            // Counts every match, including skipped ones, so each match stays paired with the
            // image at its own position.
            i++;
        }
        return html;
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // File access is allowed so that asset and cache file paths can load. On API 16 and later,
        // pages loaded from file URLs may not reach other files or origins.
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setAppCacheEnabled(true);
        // Skips the WebView's HTTP cache; images are cached separately through NewsDetailsCache in
        // loadImage.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置WebView可以使用JavaScript
        settings.setJavaScriptEnabled(true);
        // below 4.2 page script could reach any public method of these objects through
        // reflection, so they are only added from 4.2 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Page script reaches these objects by the names imagelistner and newslistner, spelled
            // as they stand, so renaming either one breaks those calls.
            addJavascriptInterface(new ImageJsInterface(), "imagelistner");
            addJavascriptInterface(new NewsJsInterface(), "newslistner");
        }
        setWebChromeClient(new DetailsChromeClient());
        setWebViewClient(new DetailsViewClient());
    }

    /**
     * Tells the page script that the image at index failed. The loadUrl is posted because bridge
     * callbacks run on a WebView background thread, not the UI thread.
     */
    private void notifyImageError(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                String url = "javascript:loadImageError(" + index + ")";
                loadUrl(url);
            }
        });
    }

    private void loadLocalImage(int index, String path) {
        loadLocalPath(index, path, true);
    }

    /**
     * Builds a javascript: call with the path in single quotes, e.g. index 2 and /data/x.jpg give
     * loadLocalPath(2, '/data/x.jpg' , true). isCache tells the script whether path is a cached
     * file or the original URL.
     */
    private void loadLocalPath(final int index, final String path, final boolean isCache) {
        post(new Runnable() {
            @Override
            public void run() {
                String url = "javascript:loadLocalPath(" + index + ", '" + path + "' , " + isCache + ")";
                loadUrl(url);
            }
        });
    }

    private void init(Context context) {
        initSettings();
    }

    /**
     * Sends the whole details object, whose content already has its image tags substituted, to
     * initLoadData as a JSON literal argument.
     */
    private void injectInitData(WebView webView) {
        String initJson = NNFJsonUtils.toJson(newsDetails);
        String url = "javascript:initLoadData(" + initJson + ")";
        webView.loadUrl(url);
    }

    /**
     * Stores the details for the JS bridges and for the page-finished injection, then fills the
     * title, source, time and content markers of the asset template. The passed object's content
     * field is overwritten with the rewritten HTML.
     */
    private void showDetails(NNFNewsDetails newsDetails) {
        this.newsDetails = newsDetails;
        try {
            InputStream open = getContext().getAssets().open("html/index.html");
            String templateHtml = StreamUtils.readString(open);
            if (null != templateHtml) {
                // With the asset base URL, relative links in the template resolve inside the app's
                // assets.
                String assetUrl = "file:///android_asset/";
                String pureTemplate = templateHtml.replace("<--title-->", null == newsDetails.title ? "" : newsDetails.title)
                        .replace("<--src-->", null == newsDetails.source ? "" : newsDetails.source)
                        .replace("<--datetime-->", TimeUtils.formatTime(newsDetails.publishTime));
                newsDetails.content = replaceImageTags(newsDetails.content, newsDetails.imgs);
                String content = pureTemplate.replace("<--content-->", newsDetails.content);
                loadDataWithBaseURL(assetUrl, content, "text/html", "utf-8", null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the full overload, with tracking on.
     */
    public void loadNewsDetails(NNFNewsInfo newsInfo, NNFWebViewListener listener) {
        loadNewsDetails(newsInfo, true, listener);
    }

    /**
     * 加载新闻详情
     *
     * @param newsInfo      新闻信息
     * @param shouldTrack   是否上报新闻浏览记录
     * @param webViewListener WebView监听返回
     */
    public void loadNewsDetails(NNFNewsInfo newsInfo, boolean shouldTrack, NNFWebViewListener webViewListener) {
        // Invalid input or a missing SDK instance makes the call do nothing beyond a log line: the
        // listener is not called and the earlier state is kept.
        boolean available = true;
        if (null == newsInfo) {
            NNFLogUtil.e(TAG, "NewsInfo不能为null");
            available = false;
        } else if (null == newsInfo.infoType) {
            NNFLogUtil.e(TAG, "infoType不能为null");
            available = false;
        } else if (null == newsInfo.infoId) {
            NNFLogUtil.e(TAG, "infoId不能为null");
            available = false;
        }
        if (available && null == NNewsFeedsSDK.getInstance()) {
            available = false;
        }
        if (available) {
            // State is replaced only after validation, and the scroll depth is reset for the new
            // article.
            this.shouldTrack = shouldTrack;
            this.newsInfo = newsInfo;
            this.maxScrollOffset = INITIAL_SCROLL;
            this.listener = webViewListener;
            // A cache hit renders at once. A miss starts a request whose result arrives in
            // onHttpSuccessResponse or onHttpErrorResponse.
            NNFNewsDetails details = NewsDetailsCache.getDetails(getContext(), newsInfo.infoId);
            if (null == details) {
                new NewsDetailsRequest(NewsFeedsConfig.getInstance().getRequestContext(),
                        newsInfo.infoId, newsInfo.infoType, newsInfo.producer)
                        .execute(this);
            } else {
                showDetails(details);
                NNFLogUtil.d(TAG, "从缓存中读取新闻详情->" + NNFJsonUtils.toJson(details));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NNFLogUtil.v(TAG, "onAttachedToWindow");
        // Each attach starts timing afresh; the reset branch reuses a timer that is still present.
        if (null == eventTimer) {
            // 新闻浏览
            eventTimer = new EventTimer(TimeUnit.MILLISECONDS);
        } else {
            eventTimer.reset();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NNFLogUtil.v(TAG, "onDetachedFromWindow");
        // while hidden no time is counted: the duration is what was gathered up to the hiding
        long duration = null == eventTimer ? 0 : isShown() ? eventTimer.getElapsedDuration() : eventTimer.getAccumulatedDuration();
        // Progress compares the bottom of the viewport with the scroll range, e.g. deepest offset
        // 1200, view height 800 and range 4000 give 0.5. It stays 0.0 when the range or the
        // content height is 0.
        double progress = 0.0;
        int vScrollOffset = computeVerticalScrollOffset();
        // Uses the deepest offset seen, not only the position at detach.
        vScrollOffset = Math.max(maxScrollOffset, vScrollOffset);
        int vScrollRange = computeVerticalScrollRange();
        int contentHeight = getContentHeight();
        int measuredHeight = getMeasuredHeight();
        if (vScrollRange > 0 && contentHeight > 0) {
            progress = (vScrollOffset + measuredHeight) * 1.0 / vScrollRange;
        }
        NNFLogUtil.v(TAG, "@vScrollOffset = " + vScrollOffset);
        NNFLogUtil.v(TAG, "@vScrollRange = " + vScrollRange);
        NNFLogUtil.v(TAG, "@contentHeight = " + contentHeight);
        NNFLogUtil.v(TAG, "@measuredHeight = " + measuredHeight);
        NNFLogUtil.v(TAG, "@progress = " + progress);
        if (shouldTrack && null != newsInfo) {
            NNFTracker.getInstance().trackNewsBrowse(newsInfo, duration, progress);
        }
        // Dropping the timer makes the next attach create a new one, so time is never carried
        // across attachments.
        eventTimer = null;
    }

    @Override
    public void onHttpErrorResponse(int errorNo, String message) {
        NNFLogUtil.e(TAG, "onHttpErrorResponse：" + message);
        if (null != listener) {
            listener.onWebViewPageFailure(errorNo, message);
        }
    }

    @Override
    public void onHttpSuccessResponse(NNFNewsDetails newsDetails) {
        // A null body is treated as a failure with error code 0.
        if (null == newsDetails) {
            NNFLogUtil.e(TAG, "内容被偷走了");
            if (null != listener) {
                listener.onWebViewPageFailure(0, "内容被偷走了");
            }
        } else {
            // Fetched details are cached before rendering, and only when caching is enabled in the
            // config.
            if (NewsFeedsConfig.getInstance().isCacheEnabled()) {
                NewsDetailsCache.saveDetails(getContext(), newsDetails);
            }
            showDetails(newsDetails);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        maxScrollOffset = Math.max(maxScrollOffset, t);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible restarts the interval clock. Becoming hidden adds the time since
        // startTime to the accumulated milliseconds and moves startTime to now; e.g. shown at
        // 1000, hidden at 4000 with 2000 already gathered leaves 5000.
        if (visibility == VISIBLE) {
            NNFLogUtil.v(TAG, "可见 - onVisibilityChanged: @visibility = " + visibility);
            if (null != eventTimer) {
                eventTimer.setStartTime(System.currentTimeMillis());
            }
        } else {
            NNFLogUtil.v(TAG, "不可见 - onVisibilityChanged: @visibility = " + visibility);
            if (null != eventTimer) {
                long eventDuration = System.currentTimeMillis() - eventTimer.getStartTime();
                eventDuration += eventTimer.getAccumulatedDuration();
                eventTimer.setAccumulatedDuration(eventDuration);
                eventTimer.setStartTime(System.currentTimeMillis());
                NNFLogUtil.d(TAG, String.format("EventTimer: eventAccumulatedDuration = %d", eventDuration));
            }
        }
    }

    /**
     * Tracks visible time as accumulatedDuration plus the open interval since startTime, all in
     * milliseconds. occurTime records when the timer was created or last reset. The owning view
     * moves startTime and accumulatedDuration on visibility changes.
     */
    public static class EventTimer {

        private final TimeUnit timeUnit;
        private long occurTime;
        private long startTime;
        private long accumulatedDuration;

        EventTimer(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            this.occurTime = System.currentTimeMillis();
            this.startTime = System.currentTimeMillis();
            this.accumulatedDuration = 0;
        }

        public void reset() {
            this.occurTime = System.currentTimeMillis();
            this.startTime = System.currentTimeMillis();
            this.accumulatedDuration = 0;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        /**
         * Adds the open interval to the accumulated total, converts it from milliseconds to
         * timeUnit and clamps a negative result to 0; e.g. 5000 gathered plus 1500 open gives 6500
         * in MILLISECONDS.
         */
        long getElapsedDuration() {
            long duration = accumulatedDuration + System.currentTimeMillis() - startTime;
            duration = timeUnit.convert(duration, TimeUnit.MILLISECONDS);
            return duration >= 0 ? duration : 0;
        }

        public void setAccumulatedDuration(long accumulatedDuration) {
            this.accumulatedDuration = accumulatedDuration;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getOccurTime() {
            return occurTime;
        }

        public long getAccumulatedDuration() {
            return accumulatedDuration;
        }

        @Override
        public String toString() {
            return "\"EventTimer\":{" +
                    "\"timeUnit\":" + timeUnit +
                    ", \"occurTime\":" + occurTime +
                    ", \"startTime\":" + startTime +
                    ", \"eventAccumulatedDuration\":" + accumulatedDuration +
                    "}";
        }
    }

    private class DetailsChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }

    private class DetailsViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Network image loading is explicitly unblocked once the page has finished.
            view.getSettings().setBlockNetworkImage(false);
            try {
                // 处理完毕后通过javascript通知前端加载
                injectInitData(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


    class ImageJsInterface {
        @JavascriptInterface
        public void loadImage(final int index, final String url) {
            // With caching off, the original URL goes straight back with isCache false. Otherwise
            // the image is downloaded into this article's cache, and either its local path or an
            // error is sent back to the page under the same index.
            if (!NewsFeedsConfig.getInstance().isCacheEnabled()) {
                loadLocalPath(index, url, false);
                NNFLogUtil.d(TAG, "缓存未开启，直接返回原url->" + url);
            } else {
                NewsDetailsCache.downloadImage(getContext(), newsInfo.infoId, url, new NNFDownloadRequestListener() {
                    @Override
                    public void onDownloadProgressUpdate(long completed, long total) {
                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        NNFLogUtil.d(TAG, "图片获取成功->" + file.getAbsolutePath());
                        loadLocalImage(index, file.getAbsolutePath());
                    }

                    @Override
                    public void onDownloadFailure(Exception e) {
                        NNFLogUtil.e(TAG, "图片获取失败->" + e.getMessage());
                        notifyImageError(index);
                    }
                }, false);
            }
        }

        @JavascriptInterface
        public void openImage(final int index, String src) {
            NNFLogUtil.v(TAG, "JsBridge 点击图片 @index = " + index);
            NNFLogUtil.v(TAG, "JsBridge 点击图片 @src = " + src);
            // Ignored until both a listener and details exist; the listener gets the clicked index
            // together with the full image array.
            if (null != listener && null != newsDetails) {
                listener.onWebImageClick(index, src, newsDetails.imgs);
            }
        }
    }

    class NewsJsInterface {
        @JavascriptInterface
        public void onPageFinished() {
            // Called from page script and forwarded to the listener as the page-finished event,
            // separate from the WebViewClient's onPageFinished.
            NNFLogUtil.d(TAG, "onPageFinished 表明占位图替换成功");
            if (null != listener) {
                listener.onWebViewPageFinished();
            }
        }

        @JavascriptInterface
        public void origin() {
            // 查看原文
            NNFLogUtil.d(TAG, "JsBridge 查看原文");
        }

        @JavascriptInterface
        public void share(final int index) {
            // 分享
            NNFLogUtil.d(TAG, "JsBridge 分享 @index = " + index);
        }
    }
}
