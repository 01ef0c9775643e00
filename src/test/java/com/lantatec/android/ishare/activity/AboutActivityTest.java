/*
 * Robolectric tests of AboutActivity against a fresh stub backend for each test. They cover the
 * version label, the update check started from the upgrade row and the dialog's two buttons, the
 * forced-update mode of VersionUpdateDialog, and the case where no dialog appears. Each test's
 * backend is stopped in tearDown.
 */
package com.lantatec.android.ishare.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.api.UserApiTest;
import com.lantatec.android.ishare.widget.dialog.VersionUpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AboutActivityTest {
    StubBackend backend;
    AboutActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new StubBackend();
        System.setProperty("ishare.baseUrl", backend.start(0));
        UserApiTest.restart(true);
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Taps the upgrade row and waits for the app to handle the reply. It returns the most recent
     * AlertDialog, which is null when the check showed none.
     */
    private AlertDialog checkUpdate() throws InterruptedException {
        activity.findViewById(R.id.rl_upgrade).performClick();
        UserApiTest.awaitHandled();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A dialog button's handler runs from a posted message. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Without this idle the button's handler would not have run yet when the test asserts on
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsVersionName() {
        assertEquals("v1.0.0", ((TextView) activity.findViewById(R.id.tv_versionName)).getText().toString());
    }

    @Test
    public void newerVersionShowsDialogCancelDismissesConfirmOpensStore() throws Exception {
        AlertDialog dialog = checkUpdate();
        assertTrue(dialog.isShowing());
        assertEquals("1. 修复已知问题\n2. 优化文件下载", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());

        // The first dialog was dismissed, so a second check is needed to get a dialog whose
        // confirm button can be tested.
        dialog = checkUpdate();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is opened with ACTION_VIEW on a URL that carries the app's package name.
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.lantatec.android.ishare", store.getDataString());
    }

    @Test
    public void mustUpdateLeavesNoCancel() {
        final boolean[] confirmed = {false};
        VersionUpdateDialog update = new VersionUpdateDialog(activity, new VersionUpdateDialog.VersionUpdateListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                confirmed[0] = true;
            }
        });
        // Passing true selects the forced mode. In this mode the negative button is hidden, the
        // dialog cannot be cancelled, and confirming leaves it open.
        update.showUpdate("必须更新", true);
        update.show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // No looper idle is used here: the assertion right after shows that onConfirm already ran
        // inside performClick.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(confirmed[0]);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void equalVersionShowsNothing() throws Exception {
        // Raising the installed package's versionCode to 2 makes the check show no dialog, so
        // checkUpdate returns null.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        assertNull(checkUpdate());
    }
}
