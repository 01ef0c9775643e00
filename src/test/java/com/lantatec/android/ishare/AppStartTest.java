/*
 * Launches the main activity the way the launcher does and checks the first screen. Before each
 * test a local StubBackend is started and the address it returns is put in the ishare.baseUrl
 * system property; after each test the backend is stopped.
 */
package com.lantatec.android.ishare;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lantatec.android.ishare.activity.MainActivity;
import com.lantatec.android.ishare.appbase.AppConfig;
import com.lantatec.android.ishare.application.AppBaseApplication;
import com.lantatec.android.ishare.fragment.SplashFragment;
import com.lantatec.android.ishare.webview.ZAWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AppStartTest {
    StubBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StubBackend();
        // Port 0 lets the operating system choose a free port; the string that start returns
        // becomes the base URL.
        System.setProperty("ishare.baseUrl", backend.start(0));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void launcherShowsSplashOverHomePage() {
        // Checks that the test runner created the app's own Application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppBaseApplication);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the main-looper tasks posted during startup before views are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        ZAWebView webView = activity.findViewById(R.id.webview);
        // The web view has already been given the home URL.
        assertEquals(AppConfig.getHomeUrl(), webView.getUrl());
        boolean splashShown = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Becomes true if any fragment is a SplashFragment that is visible.
            splashShown |= fragment instanceof SplashFragment && fragment.isVisible();
        }
        assertTrue(splashShown);
    }
}
