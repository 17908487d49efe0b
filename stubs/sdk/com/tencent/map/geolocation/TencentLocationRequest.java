// Stand-in for the Tencent location SDK, which is not served: how often and how much TencentLocationManager reports.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    /** position only; the callers' level 3 adds province, city, district and street */
    public static final int REQUEST_LEVEL_GEO = 0;

    private long interval = 10000;
    private int requestLevel = REQUEST_LEVEL_GEO;
    private boolean allowCache;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /** Copies the settings of from into to. */
    public static TencentLocationRequest copy(TencentLocationRequest to, TencentLocationRequest from) {
        to.interval = from.interval;
        to.requestLevel = from.requestLevel;
        to.allowCache = from.allowCache;
        return to;
    }

    /** Milliseconds between updates. */
    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public int getRequestLevel() {
        return requestLevel;
    }

    /** With the cache allowed, the last known fix is reported at once. */
    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }

    public boolean isAllowCache() {
        return allowCache;
    }
}
