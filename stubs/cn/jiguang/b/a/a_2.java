// Stand-in for the JPush core's registration info cn.jiguang.b.a.a_2 (not served by any registry).
package cn.jiguang.b.a;

import cn.jiguang.base.config.SdkState;

public final class a_2 {
    /** The uid the push server gave this install. */
    public static long q() {
        return SdkState.getUid();
    }
}
