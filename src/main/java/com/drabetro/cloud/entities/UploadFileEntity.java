/*
 * An immutable record of one queued file: all three values are fixed by the constructor and only
 * read afterwards, so a change means a new instance.
 */
package com.drabetro.cloud.entities;

/**
 * A file waiting for upload: its path, its tag ("image", "sound", "video") and its number among
 * the files of that tag.
 */
public class UploadFileEntity {

    private String path;
    private String type;
    private int index;

    public UploadFileEntity(String path, String type, int index) {
        this.path = path;
        this.type = type;
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }
}
