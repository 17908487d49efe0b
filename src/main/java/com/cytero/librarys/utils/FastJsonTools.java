/*
 * Converts objects to JSON strings and back into beans of a given class through fastjson.
 */
package com.cytero.librarys.utils;

import com.alibaba.fastjson.JSON;

public class FastJsonTools {

    public static String createJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T createJsonBean(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }
}
