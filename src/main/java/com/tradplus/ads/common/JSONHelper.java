/*
 * Wraps one shared Gson instance to turn JSON into objects and back, for configs, frequency caps
 * and server events.
 */
package com.tradplus.ads.common;

import com.google.gson.Gson;

public class JSONHelper {
    private static final Gson gson = new Gson();

    /**
     * An empty string gives null. Malformed JSON throws a JsonSyntaxException.
     */
    public static <T> T parseObject(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Null fields are left out of the output, as Gson does by default.
     */
    public static String toJSON(Object object) {
        return gson.toJson(object);
    }
}
