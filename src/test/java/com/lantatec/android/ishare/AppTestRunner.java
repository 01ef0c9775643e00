package com.lantatec.android.ishare;

import android.app.QueuedWork;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.smtt.sdk.TbsDownloader;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric's runner for the app's tests. Every test starts the app, whose X5 init leaves work on
 * the X5 engine's own thread, and that thread may wait for a SharedPreferences write. Robolectric
 * drops pending writes when it clears the state after a test; the thread would then wait forever
 * while holding a lock the next test's app start needs. So it is let finish first.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            // Called inside the test's sandbox, where the app's classes live.
            bootstrappedMethod.getDeclaringClass().getClassLoader()
                    .loadClass(AppTestRunner.class.getName()).getMethod("finishX5Work").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // This goes after the X5 work has finished, because super.afterTest is where Robolectric
        // resets the state.
        super.afterTest(method, bootstrappedMethod);
    }

    /**
     * Must stay public and static with this exact name, because afterTest finds and calls it by
     * name through the sandbox's class loader.
     */
    public static void finishX5Work() throws InterruptedException {
        HandlerThread thread = TbsDownloader.getsTbsHandlerThread();
        if (thread != null && thread.getLooper() != null) {
            CountDownLatch done = new CountDownLatch(1);
            // A message posted to the X5 thread runs only after everything already queued there,
            // so the latch opening means that earlier work is done.
            new Handler(thread.getLooper()).post(done::countDown);
            // The wait is capped at 10 seconds, and a timeout passes silently.
            done.await(10, TimeUnit.SECONDS);
        }
        // Any SharedPreferences writes the X5 work queued are flushed here, before Robolectric
        // clears the state.
        QueuedWork.waitToFinish();
    }
}
