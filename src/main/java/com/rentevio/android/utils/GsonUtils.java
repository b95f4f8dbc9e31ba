/*
 * Holds one shared Gson; the field and getInstance give the same object.
 */
package com.rentevio.android.utils;

import com.google.gson.Gson;

/**
 * The app's one Gson: Retrofit's converter, the gateway answers and what DbUtils stores.
 */
public class GsonUtils {
    public static final Gson instance = new Gson();

    public static Gson getInstance() {
        return instance;
    }
}
