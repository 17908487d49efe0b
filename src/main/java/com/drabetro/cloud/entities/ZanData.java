/*
 * One stored like: its three fields are set only through the constructor, and ZanHelper finds rows
 * of this class by url or by content id plus site.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A like kept on the device: by content id and site, or by url for items without an id.
 */
public class ZanData implements Serializable {

    private String contentid;
    private String url;
    private String siteid;

    public ZanData() {
    }

    public ZanData(String contentid, String url, String siteid) {
        this.contentid = contentid;
        this.url = url;
        this.siteid = siteid;
    }
}
