/*
 * Abstract serializable base that holds the id, title and thumbnail shared by content types such
 * as NewsContentEntity, which extends it. It takes no constructor arguments, so subclasses fill
 * these fields through the setters.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * What every CMS content entity has: its content id, title and thumbnail. DbManager stores these
 * fields with the subclass's own.
 */
public abstract class ContentEntity implements Serializable {

    private String contentid;
    private String title;
    private String thumb;

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
