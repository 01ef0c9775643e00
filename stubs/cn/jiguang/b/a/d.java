// Stand-in for the JPush core's registration check cn.jiguang.b.a.d (not served by any registry).
package cn.jiguang.b.a;

import cn.jiguang.base.config.SdkState;

public final class d {
    /** Whether this install is registered with the push server (has a uid). */
    public static boolean d() {
        return SdkState.getUid() > 0;
    }
}
