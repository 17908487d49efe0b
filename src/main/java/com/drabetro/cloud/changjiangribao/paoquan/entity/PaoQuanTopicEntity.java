/*
 * Holds one page of a community menu's content: the posts as a ListPage, plus two HotTopics
 * blocks, each with a heading and a list of items. HotTopicView binds the hot comments and
 * HotTopicListView the hot searches. A null block or an empty list leaves its view hidden.
 */
package com.drabetro.cloud.changjiangribao.paoquan.entity;

import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewItem;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a community menu: the posts, and on the first page the hot comments and hot
 * searches shown above them.
 */
public class PaoQuanTopicEntity implements Serializable {

    private HotTopics hot_comments;
    private HotTopics hot_searchs;
    /**
     * The posts use the same MenuListEntity.ListPage type whose getLists the news search reads its
     * rows from.
     */
    private MenuListEntity.ListPage list;

    public HotTopics getHot_comments() {
        return hot_comments;
    }

    public void setHot_comments(HotTopics hot_comments) {
        this.hot_comments = hot_comments;
    }

    public HotTopics getHot_searchs() {
        return hot_searchs;
    }

    public void setHot_searchs(HotTopics hot_searchs) {
        this.hot_searchs = hot_searchs;
    }

    public MenuListEntity.ListPage getList() {
        return list;
    }

    public void setList(MenuListEntity.ListPage list) {
        this.list = list;
    }

    /**
     * A titled group of items. HotTopicView shows only each item's title, and a blank group title
     * falls back to the view's default heading.
     */
    public static class HotTopics implements Serializable {

        private String title;
        private List<NewItem> lists;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<NewItem> getLists() {
            return lists;
        }

        public void setLists(List<NewItem> lists) {
            this.lists = lists;
        }
    }
}
