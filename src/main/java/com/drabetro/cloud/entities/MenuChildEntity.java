/*
 * Serializable bean for one menu. It holds the ids of the menu, its list, its site and its parent,
 * plus a display name, a type string, and optional Slider and Content blocks that each carry only
 * an int id.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * One menu (tab) of the app: which list it shows and, for local menus, its slider and content
 * blocks. type "youliao" marks a menu with recommended articles.
 */
public class MenuChildEntity implements Serializable {

    private int menuid;
    private String name;
    private int listid;
    private int siteid;
    private int parentid;
    /**
     * type is a string; any value other than "youliao" leaves the menu as an ordinary one.
     */
    private String type;
    /**
     * slider and content have getters but no setters, so they stay null unless a deserializer
     * writes the fields directly; callers must check them for null.
     */
    private Slider slider;
    private Content content;

    public int getMenuid() {
        return menuid;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getListid() {
        return listid;
    }

    public void setListid(int listid) {
        this.listid = listid;
    }

    public int getSiteid() {
        return siteid;
    }

    public void setSiteid(int siteid) {
        this.siteid = siteid;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Slider getSlider() {
        return slider;
    }

    public Content getContent() {
        return content;
    }

    public static class Slider implements Serializable {

        private int id;

        public int getId() {
            return id;
        }
    }

    public static class Content implements Serializable {

        private int id;

        public int getId() {
            return id;
        }
    }
}
