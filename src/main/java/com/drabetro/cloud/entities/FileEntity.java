/*
 * A serializable bean with five string fields, each null until its setter runs. The server's
 * answer and the local details sit side by side in one object.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * An uploaded file as the upload server answers it (id, url, vid for audio and video), with the
 * local path and the upload tag ("image", "sound", "video") kept beside it.
 */
public class FileEntity implements Serializable {

    private String id;
    private String url;
    /**
     * vid is expected only for audio and video uploads, so it stays null for images.
     */
    private String vid;
    private String path;
    /**
     * file_identifier is a free string; nothing here restricts it to the three tags.
     */
    private String file_identifier;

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

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFile_identifier() {
        return file_identifier;
    }

    public void setFile_identifier(String file_identifier) {
        this.file_identifier = file_identifier;
    }
}
