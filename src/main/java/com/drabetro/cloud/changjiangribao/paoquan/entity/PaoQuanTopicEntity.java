package com.drabetro.cloud.changjiangribao.paoquan.entity;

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
    private ListPage list;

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

    public ListPage getList() {
        return list;
    }

    public void setList(ListPage list) {
        this.list = list;
    }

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

    public static class ListPage implements Serializable {

        private boolean nextpage;
        private int total;
        private List<NewItem> lists;

        public boolean isNextpage() {
            return nextpage;
        }

        public void setNextpage(boolean nextpage) {
            this.nextpage = nextpage;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<NewItem> getLists() {
            return lists;
        }

        public void setLists(List<NewItem> lists) {
            this.lists = lists;
        }
    }
}
