// Stand-in for the Netease news-feeds SDK, which is not served: JSON of its model objects (fastjson).
package com.netease.youliao.newsfeeds.remote.reflect;

import com.alibaba.fastjson.JSON;

public class NNFJsonUtils {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    /** null when json is null or not valid */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return JSON.parseObject(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
