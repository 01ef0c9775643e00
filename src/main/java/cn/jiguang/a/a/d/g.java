package cn.jiguang.a.a.d;

import android.content.Context;

/**
 * Posted by b_2.c(Context): keeps the visit still under way, as d does for context paused one.
 */
final class g implements Runnable {
    final b_2 tracker;
    final Context context;

    g(b_2 tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public final void run() {
        // Same body as f.run(); the two differ only in who posts them.
        new d(tracker, context).run();
    }
}
