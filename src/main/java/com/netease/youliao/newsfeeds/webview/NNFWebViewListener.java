package com.netease.youliao.newsfeeds.webview;

import com.netease.youliao.newsfeeds.model.NNFImageInfo;

/**
 * 为WebView页面提供回调接口
 */

public abstract class NNFWebViewListener {

    /***
     * 页面加载完毕回调
     */
    public abstract void onWebViewPageFinished();

    /***
     * @param errorCode 错误码
     * @param description 错误描述
     */
    public abstract void onWebViewPageFailure(int errorCode, String description);

    /***
     * 图片点击事件
     * @param position 点击的图片索引
     * @param currentImageUrl 点击的图片URL
     * @param images 图片列表
     */
    public abstract void onWebImageClick(int position, String currentImageUrl, NNFImageInfo[] images);

    /***
     * 原位置事件
     */
    public void onWebOrigin(String newsId){}

    /**
     * 分享点击事件
     */
    public void onWebShareClick(int mode){}
}
