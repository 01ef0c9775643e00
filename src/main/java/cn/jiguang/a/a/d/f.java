package cn.jiguang.a.a.d;

import android.content.Context;

/**
 * Posted by b_2.b(Context) when an activity pauses: keeps its visit as d does for a named page.
 */
final class f implements Runnable {
    final b_2 b;
    final Context a;

    f(b_2 tracker, Context context) {
        this.b = tracker;
        this.a = context;
    }

    @Override
    public final void run() {
        new d(b, a).run();
    }
}
