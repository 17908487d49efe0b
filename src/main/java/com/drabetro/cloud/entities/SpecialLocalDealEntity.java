/*
 * Bundles the three lists a cached special topic is read back as: news rows, slide rows and head
 * rows.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * A special topic as read back from the local cache.
 */
public class SpecialLocalDealEntity {

    private List<SpecialNewsEntity> newsItem;
    private List<SpecialSlideEntity> slidesItem;
    private List<SpecialEntity> topItem;

    /**
     * The lists are stored as passed, not copied, and there are no setters, so a holder cannot
     * re-point them later.
     */
    public SpecialLocalDealEntity(List<SpecialNewsEntity> newsItem, List<SpecialSlideEntity> slidesItem,
                                  List<SpecialEntity> topItem) {
        this.newsItem = newsItem;
        this.slidesItem = slidesItem;
        this.topItem = topItem;
    }

    public List<SpecialNewsEntity> getNewsItem() {
        return newsItem;
    }

    public List<SpecialSlideEntity> getSlidesItem() {
        return slidesItem;
    }

    public List<SpecialEntity> getTopItem() {
        return topItem;
    }
}
