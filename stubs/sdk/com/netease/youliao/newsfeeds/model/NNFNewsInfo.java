// Stand-in for the Netease news-feeds SDK, which is not served: a recommended article in a list.
package com.netease.youliao.newsfeeds.model;

import java.io.Serializable;

public class NNFNewsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String infoId;
    /** e.g. "article" */
    public String infoType;
    /** who chose the article, e.g. "recommendation" */
    public String producer;
}
