package cn.jiguang.a.a.d;

import android.content.Context;

/**
 * Posted by b_2.b(Context) when an activity pauses: keeps its visit as d does for context named page.
 */
final class f implements Runnable {
    final b_2 tracker;
    final Context context;

    f(b_2 tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public final void run() {
        // Builds a fresh d on every run, so nothing carries over between posts.
        new d(tracker, context).run();
    }
}
