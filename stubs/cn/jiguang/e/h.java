// Stand-in for the JPush core's string helper cn.jiguang.e.h (not served by any registry).
package cn.jiguang.e;

public final class h {
    /** True for null or "". */
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
