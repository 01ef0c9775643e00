/*
 * Robolectric tests that drive the shared tracker returned by b_2.a() through sequences of its
 * single-letter methods, then poll ReportSender.received with timeouts and check the public fields
 * sessionJson and visits. setUp resets those fields and empties the report queue before every
 * test.
 */
package cn.jiguang.a.a.d;

import android.app.Activity;
import android.app.Application;

import cn.jiguang.base.report.ReportSender;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * o 的文件名在字符串表里被清空：存不进文件，访问记录只留在内存 (b_2.sessionJson)。
 * 任务按序在 b_2 的单线程里跑，所以等最后一个结果即可。
 */
@RunWith(AppTestRunner.class)
public class SessionTest {
    Activity activity;
    b_2 tracker = b_2.a();

    @Before
    public void setUp() {
        // A real Activity that Robolectric has taken through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Emptied so each test sees only the reports that it caused.
        ReportSender.received.clear();
        // 单例跨测试保留状态：回到应用刚启动时
        tracker.firstResume = true;
        tracker.storedVisitsToLoad = true;
        tracker.pauseTime = 0;
        tracker.sessionJson = null;
        tracker.visits = new ArrayList<>();
    }

    @Test
    public void resumeAfterLongPauseReportsNewSessionWithKeptVisits() throws Exception {
        tracker.a(activity);
        // Waits up to 2 seconds for the report that the first call produces.
        assertNotNull(ReportSender.received.poll(2, TimeUnit.SECONDS));
        tracker.b(activity);
        tracker.a(activity);   // 30 秒内回来：同一会话
        // Polls newSession at most 100 times every 20 ms, about 2 seconds, until it turns false,
        // so the next calls start from a settled state; the loop ends quietly if it never does.
        for (int i = 0; i < 100 && tracker.newSession; i++) {
            Thread.sleep(20);
        }
        tracker.b(activity);
        tracker.pauseTime -= 31000;    // 上次暂停在 31 秒前
        tracker.a(activity);

        // Two reports are expected in order, the second with non-empty text, and then no third one
        // within 200 ms.
        assertNotNull(ReportSender.received.poll(2, TimeUnit.SECONDS));
        assertTrue(ReportSender.received.poll(2, TimeUnit.SECONDS).length() > 0);
        assertNull(ReportSender.received.poll(200, TimeUnit.MILLISECONDS));
        // After those reports the in-memory session data and the visit list are expected to be
        // emptied.
        assertNull(tracker.sessionJson);
        assertTrue(tracker.visits.isEmpty());
        tracker.b(activity);
    }

    @Test
    public void processInfoIsSplitIntoPidAndName() throws Exception {
        // Starts empty, so any key found afterwards was written by the call.
        JSONObject json = new JSONObject();
        b_2.a(json);
        // pid 和名字的键在字符串表里都被清空，名字后写
        assertEquals(Application.getProcessName(), json.get(""));
    }

    @Test
    public void namedVisitsAndCurrentVisitAreKeptApplicationRefused() throws Exception {
        // The first call receives the Application, not an Activity.
        tracker.a(RuntimeEnvironment.getApplication());
        tracker.a(activity, "home");
        tracker.c(activity);
        tracker.b(activity, "other");   // 不是正在显示的页面：不记
        tracker.a(activity, "home");
        tracker.b(activity, "home");

        // One report is expected from this sequence; the loop then waits up to 2 seconds for
        // sessionJson to be set.
        assertNotNull(ReportSender.received.poll(2, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && tracker.sessionJson == null; i++) {
            Thread.sleep(20);
        }
        // An extra 200 ms lets queued work finish before the fields and the queue are checked.
        Thread.sleep(200);
        // Two visits are kept, both named home and in that order, sessionJson holds data, and no
        // further report was queued.
        assertEquals(2, tracker.visits.size());
        assertEquals("home", tracker.visits.get(0).name);
        assertEquals("home", tracker.visits.get(1).name);
        assertNotNull(tracker.sessionJson);
        assertTrue(ReportSender.received.isEmpty());
    }
}
