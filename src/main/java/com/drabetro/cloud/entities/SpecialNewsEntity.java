/*
 * Holds one news row of a special topic, adding to NewsContentEntity the topic id and tag it is
 * cached under plus listing data: site, thumbnails, summary, creation time, comment and view
 * counts, type and play time. The tag is what lets rows be grouped again into
 * SpecialItemListEntity.TagListEntity entries.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * One news row of a special topic, cached with its special id and tag.
 */
public class SpecialNewsEntity extends NewsContentEntity {

    private String specialid;
    private String tag;
    private String siteid;
    /**
     * thumbs is a list of image addresses while images is a single String; they are separate
     * fields and neither is derived from the other.
     */
    private List<String> thumbs;
    private String images;
    private String summary;
    private String created;
    /**
     * comments and pv are ints, so a count that was never set reads as 0.
     */
    private int comments;
    private int pv;
    private String timepoint;
    private String type;
    private String palytime;

    public void setSpecialid(String specialid) {
        this.specialid = specialid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public String getTimepoint() {
        return timepoint;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPalytime() {
        return palytime;
    }
}
