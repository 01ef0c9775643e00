/*
 * Thin wrapper that decodes Base64 bytes with Android's DEFAULT flags.
 */
package com.minofen.appbasemodule.util;

import android.util.Base64;

public class Base64Util {

    /** 解码 Base64 文本 */
    public static byte[] decode(byte[] input) {
        return Base64.decode(input, Base64.DEFAULT);
    }
}
