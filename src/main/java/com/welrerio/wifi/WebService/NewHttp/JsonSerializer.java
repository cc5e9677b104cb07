/*
 * Shares one Gson, built at class load, that turns any object into a JSON string.
 */
package com.welrerio.wifi.WebService.NewHttp;

import com.google.gson.Gson;

public class JsonSerializer {
    private static final JsonSerializer instance = new JsonSerializer();

    private final Gson gson = new Gson();

    public static JsonSerializer getInstance() {
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
