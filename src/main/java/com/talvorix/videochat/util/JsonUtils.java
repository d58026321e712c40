package com.talvorix.videochat.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.lang.reflect.Type;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> cla) {
        return JSON.parseObject(json, (Type) cla, new Feature[0]);
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

}
