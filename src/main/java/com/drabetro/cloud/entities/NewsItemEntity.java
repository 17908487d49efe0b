/*
 * Filled through setters only. position is not checked against lists, so it may point past the
 * end, and lists may be null.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The rows a detail screen was opened from and the position of its item in them.
 */
public class NewsItemEntity implements Serializable {

    private int position;
    private List<NewItem> lists;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLists(List<NewItem> lists) {
        this.lists = lists;
    }
}
