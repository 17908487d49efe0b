// Stand-in for the Netease news-feeds SDK, which is not served: an image of an article's body.
package com.netease.youliao.newsfeeds.model;

import java.io.Serializable;

public class NNFImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String url;
    public int width;
    public int height;
}
