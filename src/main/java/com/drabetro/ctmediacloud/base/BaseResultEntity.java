/*
 * Serializable model of the answer, where getData().getPublish() reaches the published item's JSON
 * text and either step yields null when that field was never set.
 */
package com.drabetro.ctmediacloud.base;

import java.io.Serializable;

/**
 * The CMS answer's envelope ({"state":true,"message":"","data":{...}}), as far as a publish needs it:
 * its data holds the published item as JSON text (getPublish).
 */
public class BaseResultEntity implements Serializable {

    private ResultData data;

    public ResultData getData() {
        return data;
    }

    public void setData(ResultData data) {
        this.data = data;
    }

    public static class ResultData implements Serializable {

        private String publish;

        public String getPublish() {
            return publish;
        }

        public void setPublish(String publish) {
            this.publish = publish;
        }
    }
}
