package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A published report, as far as its detail screen needs it.
 */
public class BrokeItem implements Serializable {

    private String reportid;

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }
}
