/*
 * Holds one Gson instance for shared use; Gson instances can be shared across threads.
 */
package com.minofen.appbasemodule.utils;

import com.google.gson.Gson;

public class GsonUtils {
    /** 全局共用的 Gson 实例 */
    public static final Gson gson = new Gson();
}
