/*
 * Abstract layer between ContentEntity and the row types NewItem and SlideNewItem, adding an int
 * app id and a url string that both of them inherit.
 */
package com.drabetro.cloud.entities;

/**
 * A content entity that opens as a news item: its app id (the kind of detail screen) and url.
 */
public abstract class NewsContentEntity extends ContentEntity {

    private int appid;
    private String url;

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
