/*
 * Models one page of a menu's feed in three parts: the slide header as a SlideNewsEntity, the rows
 * with paging data in ListPage, and, for local menus, the place and weather in Location. ListPage
 * holds rows in two forms, CMS rows as NewItem and news-feeds SDK rows as NNFNewsInfo.
 */
package com.drabetro.cloud.entities;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a menu's news: the slide header, the rows, and for local menus the place and its
 * weather.
 */
public class MenuListEntity implements Serializable {

    private SlideNewsEntity slide;
    /**
     * list holds both the rows and whether more pages follow.
     */
    private ListPage list;
    /**
     * location is null until set, so it must be checked before the place or weather is shown.
     */
    private Location location;

    public SlideNewsEntity getSlide() {
        return slide;
    }

    public void setSlide(SlideNewsEntity slide) {
        this.slide = slide;
    }

    public ListPage getList() {
        return list;
    }

    public void setList(ListPage list) {
        this.list = list;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public static class ListPage implements Serializable {

        /**
         * nextpage false marks the last page. total is an int kept as set and is not checked
         * against the size of lists.
         */
        private boolean nextpage;
        private int total;
        private List<NewItem> lists;
        /**
         * nnfList uses the news-feeds SDK's own NNFNewsInfo type and is separate from lists;
         * nothing here relates the order of one to the other.
         */
        private List<NNFNewsInfo> nnfList;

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

        public List<NNFNewsInfo> getNnfList() {
            return nnfList;
        }

        public void setNnfList(List<NNFNewsInfo> nnfList) {
            this.nnfList = nnfList;
        }
    }

    public static class Location implements Serializable {

        private String areaname;
        private String weather;
        /**
         * weather, degrees and thumb are all strings, so a temperature such as "25" stays text and
         * is never converted here.
         */
        private String degrees;
        private String thumb;

        public String getAreaname() {
            return areaname;
        }

        public void setAreaname(String areaname) {
            this.areaname = areaname;
        }

        public String getWeather() {
            return weather;
        }

        public void setWeather(String weather) {
            this.weather = weather;
        }

        public String getDegrees() {
            return degrees;
        }

        public void setDegrees(String degrees) {
            this.degrees = degrees;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
