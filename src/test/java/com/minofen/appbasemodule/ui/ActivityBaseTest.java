/*
 * Tests ActivityBase directly. It covers the action bar (title text or icon, left and right panel
 * adapters sharing one click listener, background and alpha, visibility) and the backup and
 * restore of panel pairs. It also covers the in-layout loading overlay, repeated-toast
 * suppression, the permission callback path, and the order in which registered life-cycle monitors
 * run. Listener calls are written into events as strings, so their order is checked with one
 * comparison.
 */
package com.minofen.appbasemodule.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.permission.PermissionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ActivityBaseTest {

    private final List<String> events = new ArrayList<>();

    /**
     * Built in a field initializer, so each test method, run on its own test instance, gets a
     * fresh activity that is already created, started and resumed.
     */
    private final ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();

    /**
     * Adds one panel per text, each with a null icon.
     */
    private ActionBarPanel.PanelAdapter panel(ActionBarPanel.Side side, String... texts) {
        ActionBarPanel.PanelAdapter adapter = new ActionBarPanel.PanelAdapter(activity, side);
        for (String text : texts) {
            adapter.addPanel(null, text);
        }
        return adapter;
    }

    private ActionBarPanel.PanelAdapter.OnPanelClickListener listener(final String name) {
        // Records "name SIDE index" so the side and position of each tap can be asserted.
        return (side, adapter, view, index) -> events.add(name + " " + side + " " + index);
    }

    /**
     * Clicks the panel_content view of the child at index, which is the view that fires the panel
     * listener.
     */
    private void tap(int panelId, int index) {
        ((ViewGroup) activity.findViewById(panelId)).getChildAt(index).findViewById(R.id.panel_content).performClick();
    }

    @Test
    public void actionBarShowsTitlePanelsBackgroundAndHides() {
        TextView title = activity.findViewById(R.id.action_bar_title);
        activity.setActionBarTitle("标题", Color.RED);
        assertEquals("标题", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        // Passing a drawable resource hides the text title and shows the icon view instead.
        activity.setActionBarTitle(R.mipmap.icon_back);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_bar_title_icon).getVisibility());

        activity.setActionBarPanel(panel(ActionBarPanel.Side.LEFT, "返回"),
                panel(ActionBarPanel.Side.RIGHT, "a", "b"), listener("bar"));
        tap(R.id.left_panel, 0);
        tap(R.id.right_panel, 1);
        assertEquals("[bar LEFT 0, bar RIGHT 1]", events.toString());

        ColorDrawable blue = new ColorDrawable(Color.BLUE);
        activity.setActionBarBackground(blue);
        // The alpha is applied to the background drawable itself, so the same ColorDrawable then
        // reports 0.
        activity.setActionBarAlpha(0);
        View container = activity.findViewById(R.id.action_bar_container);
        assertSame(blue, container.getBackground());
        assertEquals(0, blue.getAlpha());

        activity.showActionBar(false);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void restoreActionBarPanelBringsBackSavedPairAndDropsLaterOnes() {
        activity.setActionBarPanel(panel(ActionBarPanel.Side.LEFT, "first"), null, listener("first"));
        // Returns a handle that restoreActionBarPanel later takes.
        int first = activity.backUpActionBarPanel();
        activity.setActionBarPanel(panel(ActionBarPanel.Side.LEFT, "second"), null, listener("second"));
        int second = activity.backUpActionBarPanel();
        activity.setActionBarPanel(panel(ActionBarPanel.Side.LEFT, "third"), null, listener("third"));

        // Brings back the first pair and its listener; the final assertion shows the later backup
        // is gone after this.
        activity.restoreActionBarPanel(first);
        ViewGroup left = activity.findViewById(R.id.left_panel);
        assertEquals(1, left.getChildCount());
        assertEquals("first", ((TextView) left.getChildAt(0).findViewById(R.id.panel_descr)).getText().toString());
        tap(R.id.left_panel, 0);
        assertEquals("[first LEFT 0]", events.toString());

        activity.restoreActionBarPanel(second); // dropped with the first restore
        assertEquals("first", ((TextView) left.getChildAt(0).findViewById(R.id.panel_descr)).getText().toString());
    }

    @Test
    public void progressDialogShowsPromptAndHides() {
        View loading = activity.findViewById(R.id.loading_container);
        TextView prompt = activity.findViewById(R.id.loading_text);
        assertEquals(true, activity.showProgressDialog(true, "加载中", false));
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("加载中", prompt.getText().toString());
        // The one-argument form keeps the overlay visible but hides the prompt text.
        activity.showProgressDialog(true);
        assertEquals(View.GONE, prompt.getVisibility());
        activity.showProgressDialog(false);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void sameToastWithinThreeSecondsShowsOnce() {
        activity.showToast("提示");
        // The same text shown again at once is dropped, so the count stays at 1.
        activity.showToast("提示");
        assertEquals(1, ShadowToast.shownToastCount());
        activity.showToast("别的");
        // With true, the repeat of "别的" is shown anyway, taking the count from 2 to 3.
        activity.showToastIfNeeded("别的", true);
        assertEquals(3, ShadowToast.shownToastCount());
        // Moving the last toast time back 3000 ms ends the window, so the same text shows again:
        // count 4.
        activity.lastToastTime -= 3000;
        activity.showToast("别的");
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void checkPermissionGrantsOrAsksAndReportsRefusal() {
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted() {
                events.add("granted");
            }

            @Override
            public void onDenied() {
                events.add("denied");
            }
        };
        String[] camera = {Manifest.permission.CAMERA};
        // Not granted yet, so a request is issued and no callback runs until the result arrives.
        activity.checkPermission(camera, callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals("[]", events.toString());
        // Feeding the result back by hand with DENIED is what triggers onDenied.
        activity.onRequestPermissionsResult(request.requestCode, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[denied]", events.toString());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once granted, the check calls onGranted at once; the unchanged last request shows no new
        // request was made.
        activity.checkPermission(camera, callback);
        assertEquals("[denied, granted]", events.toString());
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void lifeCycleMonitorsAreCalledInOrder() {
        // Built but not set up, so both monitors are registered before onCreate runs.
        ActivityController<ActivityBase> controller = Robolectric.buildActivity(ActivityBase.class);
        for (final String name : new String[]{"1", "2"}) {
            // A dynamic proxy implements the monitor interface and logs every method name it
            // receives, whatever methods the interface has.
            controller.get().addActivityLifeCycleMonitor((ActivityBase.ActivityLifeCycleMonitor) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{ActivityBase.ActivityLifeCycleMonitor.class},
                    (proxy, method, args) -> { events.add(name + " " + method.getName()); return null; }));
        }
        controller.setup();
        controller.get().onActivityResult(5, 0, null);
        controller.pause().stop();
        // For each event, the monitors are called in the order they were added, each under the
        // interface's method name.
        assertEquals("[1 onCreate2, 2 onCreate2, 1 onStart2, 2 onStart2, 1 onResume2, 2 onResume2, 1 onActivityResult2,"
                + " 2 onActivityResult2, 1 onPause2, 2 onPause2, 1 onStop2, 2 onStop2]", events.toString());
    }
}
