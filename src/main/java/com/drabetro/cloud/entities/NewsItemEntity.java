package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The rows a detail screen may page through and the one it opens at.
 */
public class NewsItemEntity implements Serializable {

    private int position;
    private List<NewItem> lists;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<NewItem> getLists() {
        return lists;
    }

    public void setLists(List<NewItem> lists) {
        this.lists = lists;
    }
}
