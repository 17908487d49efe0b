package com.drabetro.ctmediacloud.base;

import java.io.Serializable;

/**
 * The CMS answer's envelope: {"state":true,"message":"","data":{...}}. The data of a publish holds the
 * published item as JSON text (getPublish).
 */
public class BaseResultEntity implements Serializable {

    private boolean state;
    private String message;
    private ResultData data;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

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
