/*
 * Serializable bean of seven fields that a detail screen fills in. It mixes the article's identity
 * (content id, title, summary, info type) with share data and a comments switch, and nothing in it
 * is derived or validated.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * What a detail screen knows of its article: the share data and whether comments are on.
 */
public class NewsDetailEntity implements Serializable {

    private String contentid;
    private String title;
    private String summary;
    /**
     * share_url and share_image are null until set, so a share step must check them before use.
     */
    private String share_url;
    private String share_image;
    private String infoType;
    /**
     * comment_on defaults to false, so comments stay off when the flag was never set.
     */
    private boolean comment_on;

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_image() {
        return share_image;
    }

    public void setShare_image(String share_image) {
        this.share_image = share_image;
    }

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public boolean isComment_on() {
        return comment_on;
    }

    public void setComment_on(boolean comment_on) {
        this.comment_on = comment_on;
    }
}
