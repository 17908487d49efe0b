/*
 * Holds a whole special topic page: plain page fields, one Toparea for the head and a list of
 * TagListEntity groups, each pairing a tag with its news rows. The nested types only carry data.
 * Which top-area fields mean anything depends on Toparea's toptype, and whether the groups show as
 * a grid depends on type.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A special topic page: its top area (image, slides or live stream), its description and its news
 * grouped by tag. type 1 shows the tag grid, 2 hides it.
 */
public class SpecialItemListEntity extends ContentEntity {

    private String desc;
    private String link;
    private String themecolor;
    private int type;
    private float qtime;
    private Toparea toparea;
    /**
     * One entry per tag, kept in list order; each entry's rows are SpecialNewsEntity, the same
     * type the cache keeps per news row.
     */
    private List<TagListEntity> list;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getThemecolor() {
        return themecolor;
    }

    public void setThemecolor(String themecolor) {
        this.themecolor = themecolor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getQtime() {
        return qtime;
    }

    public void setQtime(float qtime) {
        this.qtime = qtime;
    }

    public Toparea getToparea() {
        return toparea;
    }

    public void setToparea(Toparea toparea) {
        this.toparea = toparea;
    }

    public List<TagListEntity> getList() {
        return list;
    }

    public void setList(List<TagListEntity> list) {
        this.list = list;
    }

    /**
     * toptype 1 = one image (thumb), 2 = slides (thumbs), 3 = live video (stream).
     */
    public static class Toparea extends ContentEntity {

        /**
         * Tells which field below is meant to be read: thumbs for 1 and 2, stream for 3; the other
         * field is still present but is not the one to use.
         */
        private int toptype;
        private List<SpecialSlideEntity> thumbs;
        private String stream;

        public int getToptype() {
            return toptype;
        }

        public void setToptype(int toptype) {
            this.toptype = toptype;
        }

        public List<SpecialSlideEntity> getThumbs() {
            return thumbs;
        }

        public void setThumbs(List<SpecialSlideEntity> thumbs) {
            this.thumbs = thumbs;
        }

        public String getStream() {
            return stream;
        }

        public void setStream(String stream) {
            this.stream = stream;
        }
    }

    /**
     * Implements Serializable itself, unlike the ContentEntity-based types here, so a group can be
     * serialized alone; its lists field must then hold a serializable List of serializable rows.
     */
    public static class TagListEntity implements Serializable {

        private String tag;
        private List<SpecialNewsEntity> lists;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public List<SpecialNewsEntity> getLists() {
            return lists;
        }

        public void setLists(List<SpecialNewsEntity> lists) {
            this.lists = lists;
        }
    }
}
