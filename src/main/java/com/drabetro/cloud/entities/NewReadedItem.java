/*
 * Pairs a content id with an int read flag, both set by the two-argument constructor. The empty
 * constructor leaves the id null and the flag 0, which means unread.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A read mark for one content id (isReaded 1 = read).
 */
public class NewReadedItem implements Serializable {

    private String contentid;
    private int isReaded;

    public String getContentid() {
        return contentid;
    }

    public NewReadedItem() {
    }

    public NewReadedItem(String contentid, int isReaded) {
        this.contentid = contentid;
        this.isReaded = isReaded;
    }
}
