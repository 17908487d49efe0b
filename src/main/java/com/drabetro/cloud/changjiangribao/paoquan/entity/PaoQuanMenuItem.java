/*
 * A community menu entry: a name to show and an id, which PaoQuanTopicActivity passes on as the
 * menu id its topic list is loaded with. It is Serializable, so an entry can be put in an intent
 * or bundle.
 */
package com.drabetro.cloud.changjiangribao.paoquan.entity;

import java.io.Serializable;

/**
 * One menu of the community: id is the menu id its topic list is loaded with.
 */
public class PaoQuanMenuItem implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
