/*
 * Models one CMS news row. It inherits content id, title, thumb, app id and url from
 * NewsContentEntity and adds listing, PK and tracking fields. Identity is defined by content id,
 * so lists and hash collections treat rows with the same id as one row, while rows without a
 * content id fall back to object identity.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * One news row as the CMS lists it. Rows are the same item when their content ids match
 * (NewsItemFragment drops duplicates with equals).
 */
public class NewItem extends NewsContentEntity {

    private String siteid;
    private String infotype;
    private String producer;
    /**
     * thumbs is a list of strings and images is a single string; either may be null until set.
     */
    private List<String> thumbs;
    private String images;
    private String summary;
    private String created;
    /**
     * comments and pv default to 0 when never set, so a zero cannot tell an unset value from a
     * true zero.
     */
    private int comments;
    private int pv;
    private String timepoint;
    private String type;
    private String palytime;
    private PkInfo pkinfo;
    /**
     * pageSource is a string; rootMenuId and menuID are ints that stay 0 until set.
     */
    private String pageSource;
    private int rootMenuId;
    private int menuID;
    /**
     * isReaded is an int flag, 1 for read as in NewReadedItem and 0 when unset, so a new row reads
     * as unread.
     */
    private int isReaded;

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getInfotype() {
        return infotype;
    }

    public void setInfotype(String infotype) {
        this.infotype = infotype;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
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

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public void setTimepoint(String timepoint) {
        this.timepoint = timepoint;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPalytime(String palytime) {
        this.palytime = palytime;
    }

    public PkInfo getPkinfo() {
        return pkinfo;
    }

    public void setPkinfo(PkInfo pkinfo) {
        this.pkinfo = pkinfo;
    }

    public String getPageSource() {
        return pageSource;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public int getRootMenuId() {
        return rootMenuId;
    }

    public void setRootMenuId(int rootMenuId) {
        this.rootMenuId = rootMenuId;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NewItem)) {
            return false;
        }
        // rows without a content id (tag headers) only equal themselves
        return getContentid() != null && getContentid().equals(((NewItem) o).getContentid());
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: equal content ids give equal hashes, and a row with a null id
        // uses its identity hash because it only equals itself, so HashSet and HashMap keep each
        // such row apart. For example, two rows with id "42" hash alike and collapse into one set
        // entry.
        return getContentid() == null ? System.identityHashCode(this) : getContentid().hashCode();
    }

    /**
     * The two sides of a PK (debate) post and the votes each has; choice is the member's own vote,
     * 0 none, 1 red, 2 blue.
     */
    public static class PkInfo implements Serializable {

        private String title;
        private String red_title;
        private String blue_title;
        /**
         * red_count and blue_count are raw ints, so any share is left to the caller. For example,
         * 30 red and 10 blue give red 75 percent, and when both are 0 the caller needs a guard
         * against dividing by zero.
         */
        private int red_count;
        private int blue_count;
        /**
         * choice is a plain int; nothing here rejects values other than 0, 1 or 2.
         */
        private int choice;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getRed_title() {
            return red_title;
        }

        public void setRed_title(String red_title) {
            this.red_title = red_title;
        }

        public String getBlue_title() {
            return blue_title;
        }

        public void setBlue_title(String blue_title) {
            this.blue_title = blue_title;
        }

        public int getRed_count() {
            return red_count;
        }

        public void setRed_count(int red_count) {
            this.red_count = red_count;
        }

        public int getBlue_count() {
            return blue_count;
        }

        public void setBlue_count(int blue_count) {
            this.blue_count = blue_count;
        }

        public int getChoice() {
            return choice;
        }

        public void setChoice(int choice) {
            this.choice = choice;
        }
    }
}
