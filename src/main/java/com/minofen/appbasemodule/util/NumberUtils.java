/*
 * Lenient integer parsing that turns unparsable input into zero.
 */
package com.minofen.appbasemodule.util;

public class NumberUtils {

    /** 解析整数，不是整数时返回 0 */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
