/*
 * Carries one report's text fields and its media list, each read and written only through its
 * getter and setter pair. Nothing is derived or checked, so every field stays null until it is
 * set.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A published report, as far as its detail screen needs it: brandname is its section's name, datainfo
 * its media.
 */
public class BrokeItem implements Serializable {

    private String reportid;
    private String title;
    private String content;
    private String address;
    private String brandname;
    /**
     * created is kept as a string exactly as set; nothing here parses or formats it.
     */
    private String created;
    /**
     * datainfo is null until set, so code walking a report's media must check it before iterating.
     */
    private List<BrokeDataInfoEntity> datainfo;

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public List<BrokeDataInfoEntity> getDatainfo() {
        return datainfo;
    }

    public void setDatainfo(List<BrokeDataInfoEntity> datainfo) {
        this.datainfo = datainfo;
    }
}
