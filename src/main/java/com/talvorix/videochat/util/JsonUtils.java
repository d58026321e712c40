/*
 * Thin static wrappers around fastjson that parse JSON into a given class and serialize objects
 * back to JSON strings.
 */
package com.talvorix.videochat.util;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> cla) {
        return JSON.parseObject(json, cla);
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

}
