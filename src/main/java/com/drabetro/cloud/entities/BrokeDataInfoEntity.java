/*
 * Pairs a media type with its data, which is kept as Object so that one class holds either kind.
 * The typed constructors fix which kind goes in, and a reader must check type before casting what
 * getData returns.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * One media entry of a report: type "image" with a BrokeImageDataEntity, or "audio"/"video" with
 * the file's vid.
 */
public class BrokeDataInfoEntity implements Serializable {

    private String type;
    private Object data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * An empty constructor, for code that fills the fields through the setters.
     */
    public BrokeDataInfoEntity() {
    }

    public BrokeDataInfoEntity(String type, BrokeImageDataEntity data) {
        this.type = type;
        this.data = data;
    }

    public BrokeDataInfoEntity(String type, String vid) {
        this.type = type;
        this.data = vid;
    }
}
