/*
 * Serializable holder for a slide header: the CMS slides, one float display time for them, and an
 * optional list of news-feeds SDK items that runs alongside the slides.
 */
package com.drabetro.cloud.entities;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The slide header of a list: the slides and the seconds each one shows (qtime). For recommended
 * menus nnfSlideList holds the slides as the news-feeds SDK knows them, in the same order.
 */
public class SlideNewsEntity implements Serializable {

    private List<SlideNewItem> lists;
    /**
     * qtime is a float, so 3.5 shows each slide for three and a half seconds.
     */
    private float qtime;
    /**
     * When set, nnfSlideList matches lists index by index, so slide i in one is item i in the
     * other, and a size mismatch would misalign them. It stays null until set.
     */
    private List<NNFNewsInfo> nnfSlideList;

    public List<SlideNewItem> getLists() {
        return lists;
    }

    public void setLists(List<SlideNewItem> lists) {
        this.lists = lists;
    }

    public float getQtime() {
        return qtime;
    }

    public void setQtime(float qtime) {
        this.qtime = qtime;
    }

    public List<NNFNewsInfo> getNnfSlideList() {
        return nnfSlideList;
    }

    public void setNnfSlideList(List<NNFNewsInfo> nnfSlideList) {
        this.nnfSlideList = nnfSlideList;
    }
}
