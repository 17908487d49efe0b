/*
 * Holds one special topic's head row as read from or written to the local cache: its layout type,
 * top-area kind, description, theme colour, image, link, live stream address and tags. It adds
 * plain fields with accessors to ContentEntity, so nothing here checks or converts a value.
 */
package com.drabetro.cloud.entities;

/**
 * The cached head of a special topic; tags are joined with commas.
 */
public class SpecialEntity extends ContentEntity {

    private int type;
    private int toptype;
    private String desc;
    private String themecolor;
    private String imgurl;
    private String link;
    private String stream;
    /**
     * Kept as one String rather than a List; a reader splits it on commas to get the single tags
     * back.
     */
    private String tags;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getToptype() {
        return toptype;
    }

    public void setToptype(int toptype) {
        this.toptype = toptype;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setThemecolor(String themecolor) {
        this.themecolor = themecolor;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
