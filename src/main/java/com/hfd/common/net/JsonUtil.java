/*
 * Static Gson helpers sharing one Gson instance: object to JSON, JSON to a class, JSON array to a
 * typed list.
 */
package com.hfd.common.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * Reads a JSON array into a list of cls.
     */
    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        // Builds List<cls> at runtime, so the elements become cls rather than Gson's generic maps.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
