/*
 * Both lists are set only in the constructor and exposed only through getters. They are held as
 * given, not copied, so the holder never changes after creation but the lists themselves still
 * can.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * The slides and rows of a list as read back from the local cache.
 */
public class LocalDealEntity {

    private List<SlideNewItem> slidesItem;
    private List<NewItem> newsItem;

    public LocalDealEntity(List<SlideNewItem> slidesItem, List<NewItem> newsItem) {
        this.slidesItem = slidesItem;
        this.newsItem = newsItem;
    }

    public List<SlideNewItem> getSlidesItem() {
        return slidesItem;
    }

    public List<NewItem> getNewsItem() {
        return newsItem;
    }
}
