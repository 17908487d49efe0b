/*
 * A NewsContentEntity for one slide, holding a site id, info type, producer, a float time and a
 * menu id. It mirrors several NewItem fields but is a separate type that keeps Object's
 * identity-based equals.
 */
package com.drabetro.cloud.entities;

/**
 * One slide of a list's slide header.
 */
public class SlideNewItem extends NewsContentEntity {

    private String siteid;
    private String infotype;
    private String producer;
    /**
     * qtime here belongs to one slide, beside the header-wide qtime in SlideNewsEntity; as a float
     * it can hold a fraction such as 2.5.
     */
    private float qtime;
    private int menuID;

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getInfotype() {
        return infotype;
    }

    public void setInfotype(String infotype) {
        this.infotype = infotype;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public float getQtime() {
        return qtime;
    }

    public void setQtime(float qtime) {
        this.qtime = qtime;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }
}
