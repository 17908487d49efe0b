/*
 * Wraps the list of brands a report can be filed under, with each entry held in the nested
 * serializable class and filled through setters.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The brands (sections) a report can be filed under.
 */
public class BrokeMenuEntity implements Serializable {

    private List<BrokeMenuItem> list;

    public List<BrokeMenuItem> getList() {
        return list;
    }

    public void setList(List<BrokeMenuItem> list) {
        this.list = list;
    }

    /**
     * One brand entry with a string id and a display name, both null until set.
     */
    public static class BrokeMenuItem implements Serializable {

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
}
