// Stand-in for the JPush core's string helper (not served by any registry).
package cn.jiguang.util;

public final class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
