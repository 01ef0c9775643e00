/*
 * Robolectric tests for CrashHandler installing itself as the default uncaught-exception handler,
 * for its on/off switch stored in SharedPreferences, and for how a crash is passed on to the
 * handler that was default before it. setUp puts a recording lambda in place as the default
 * handler before enable and init run, so tests can see what is forwarded; tearDown restores the
 * JVM's original default.
 */
package cn.jiguang.crash;

import android.app.Application;
import android.content.SharedPreferences;

import cn.jiguang.base.report.ReportSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** 记录文件和锁文件的名字在字符串表里被清空：记录存不下，上传线程什么也不发。 */
@RunWith(AppTestRunner.class)
public class CrashHandlerTest {
    // init keeps the first previous handler it sees, so every test hands it the same recorder
    static final List<Throwable> handedOn = new ArrayList<>();
    /**
     * Appends every forwarded Throwable to handedOn; setUp clears that list before each test.
     */
    static final Thread.UncaughtExceptionHandler previous = (t, e) -> handedOn.add(e);
    Thread.UncaughtExceptionHandler jvmDefault;
    Application app;
    CrashHandler handler = CrashHandler.getInstance();

    @Before
    public void setUp() {
        // Saved so tearDown can restore whatever default handler the runner had installed.
        jvmDefault = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        ReportSender.received.clear();
        handedOn.clear();
        // Installed before init, so init finds this recorder as the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // Re-enabled before each test because the shared instance keeps whatever state the
        // previous test left.
        handler.enable(app);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(jvmDefault);
    }

    private void crashOnThread() throws InterruptedException {
        // Throwing on a new thread leaves the exception uncaught, so the JVM passes it to the
        // default handler on that thread; join returns only after that handling has finished.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
    }

    @Test
    public void initInstallsHandlerThatHandsCrashesOnAndSendsNothing() throws Exception {
        handler.init(app);
        // init makes the CrashHandler itself the default handler.
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

        crashOnThread();

        // The crash reached the previous handler with its message unchanged.
        assertEquals("boom", handedOn.get(0).getMessage());
        // 上传线程拿不到锁文件 (名字为空)：内存锁也放开
        Field lock = CrashHandler.class.getDeclaredField("lock");
        lock.setAccessible(true);
        assertFalse(((ReentrantLock) lock.get(handler)).isLocked());
        assertTrue(ReportSender.received.isEmpty());
        // In this setup the report builder gives null and dispatchAction queues nothing for
        // ReportSender.
        assertNull(CrashHandler.buildReport(app));
        CrashHandler.dispatchAction(app, "appkey", "action");
        assertTrue(ReportSender.received.isEmpty());
    }

    @Test
    public void disableAndEnableAreStoredAndDisabledStillHandsOn() {
        // Reads the same preferences file and key that disable and enable write, with a default
        // opposite to the expected value so a missing key fails the check.
        SharedPreferences prefs = app.getSharedPreferences("jiguang_sdk", 0);
        handler.disable(app);
        assertFalse(prefs.getBoolean("crash_log", true));
        handler.init(app);

        IllegalStateException crash = new IllegalStateException("off");
        // uncaughtException may rethrow the crash wrapped in a RuntimeException; if it does, the
        // cause must be the original crash, and if it returns normally the catch is skipped.
        try {
            handler.uncaughtException(Thread.currentThread(), crash);
        } catch (RuntimeException e) {
            assertSame(crash, e.getCause());
        }
        // Even while disabled, the crash still reaches the previous handler.
        assertSame(crash, handedOn.get(0));

        handler.enable(app);
        assertTrue(prefs.getBoolean("crash_log", false));
        // enabled is read directly, so enable must update it as well as the stored flag.
        assertTrue(handler.enabled);
    }
}
