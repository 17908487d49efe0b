/*
 * Holds one slide of a special topic's top area, adding to NewsContentEntity the owning topic's
 * id, a qtime value, creation time, view count and type; Toparea keeps a list of these as its
 * thumbs.
 */
package com.drabetro.cloud.entities;

/**
 * One slide of a special topic's top area, cached with its special id.
 */
public class SpecialSlideEntity extends NewsContentEntity {

    private String specialid;
    private float qtime;
    private String created;
    /**
     * An int, so it reads 0 when never set.
     */
    private int pv;
    private String type;

    public void setSpecialid(String specialid) {
        this.specialid = specialid;
    }

    public float getQtime() {
        return qtime;
    }

    public void setQtime(float qtime) {
        this.qtime = qtime;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
