package cn.jiguang.a.a.d;

import android.content.Context;

/**
 * Posted by b_2.c(Context): keeps the visit still under way, as d does for a paused one.
 */
final class g implements Runnable {
    final b_2 b;
    final Context a;

    g(b_2 tracker, Context context) {
        this.b = tracker;
        this.a = context;
    }

    @Override
    public final void run() {
        new d(b, a).run();
    }
}
