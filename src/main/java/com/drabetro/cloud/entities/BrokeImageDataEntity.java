/*
 * A plain serializable holder pairing an uploaded image's id with its url. It is filled either
 * through the two-argument constructor or through the empty constructor and the setters.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * An uploaded image as a report's data names it.
 */
public class BrokeImageDataEntity implements Serializable {

    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The empty constructor leaves both fields null until the setters run.
     */
    public BrokeImageDataEntity() {
    }

    public BrokeImageDataEntity(String id, String url) {
        this.id = id;
        this.url = url;
    }
}
