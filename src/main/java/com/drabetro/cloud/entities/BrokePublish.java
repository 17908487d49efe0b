/*
 * Serializable holder for both answer fields; until they are set, the flag is false and the report
 * id is null.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * The answer to a blacklist check or a publish: whether the member is blacklisted, and the new
 * report's id.
 */
public class BrokePublish implements Serializable {

    private boolean is_in_blacklist;
    private String reportid;

    /**
     * The getter name doubles the "is" prefix because the field itself is named is_in_blacklist.
     */
    public boolean isIs_in_blacklist() {
        return is_in_blacklist;
    }

    public void setIs_in_blacklist(boolean is_in_blacklist) {
        this.is_in_blacklist = is_in_blacklist;
    }

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }
}
