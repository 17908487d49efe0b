/*
 * Holds the community's menu entries in two separate lists, domain_menus and area_menus, each
 * entry being a PaoQuanMenuItem.
 */
package com.drabetro.cloud.changjiangribao.paoquan.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The community's two menu rows.
 */
public class PaoQuanMenuListEntity implements Serializable {

    /**
     * Neither list has a default value: a getter returns null until its setter runs, so a reader
     * must check for null before iterating.
     */
    private ArrayList<PaoQuanMenuItem> domain_menus;
    private ArrayList<PaoQuanMenuItem> area_menus;

    public ArrayList<PaoQuanMenuItem> getDomain_menus() {
        return domain_menus;
    }

    public void setDomain_menus(ArrayList<PaoQuanMenuItem> domain_menus) {
        this.domain_menus = domain_menus;
    }

    public ArrayList<PaoQuanMenuItem> getArea_menus() {
        return area_menus;
    }

    public void setArea_menus(ArrayList<PaoQuanMenuItem> area_menus) {
        this.area_menus = area_menus;
    }
}
