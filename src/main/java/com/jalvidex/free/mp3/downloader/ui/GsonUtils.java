/*
 * Static helpers that convert between JSON and objects through one shared Gson instance.
 */
package com.jalvidex.free.mp3.downloader.ui;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {
    private static GsonUtils gsonUtils = new GsonUtils();
    private static Gson gson = new Gson();


    /**
     * Takes a TypeToken so that generic element types are kept.
     */
    public static <T> T  fromJson(String json, TypeToken<T> typeToken){
        return gson.fromJson(json, typeToken.getType());
    }

    public static <T> T  fromJson(String json, Class<T> t){
        return gson.fromJson(json, t);
    }

    public static String  toJson(Object object){
        return gson.toJson(object);
    }

}
