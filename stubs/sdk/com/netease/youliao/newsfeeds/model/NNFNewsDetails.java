// Stand-in for the Netease news-feeds SDK, which is not served: an article's full text.
package com.netease.youliao.newsfeeds.model;

import java.io.Serializable;

public class NNFNewsDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    public String infoId;
    public String title;
    public String source;
    /** milliseconds since 1970 */
    public long publishTime;
    /** HTML; the n-th image of imgs stands in it as ${{n}}$ */
    public String content;
    public NNFImageInfo[] imgs;
}
