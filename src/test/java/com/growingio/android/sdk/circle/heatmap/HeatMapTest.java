/*
 * Robolectric tests, run with native graphics, for placing coloured heat-map dots over views.
 * setUp builds a vertical layout with two buttons, a two-item spinner and a two-button radio
 * group, lays a full-size HeatMapView over it and wraps that view in a HeatMapTraveler. Each test
 * builds HeatMapData nodes keyed by view path, content and item index, hands the same array to
 * both objects, and waits for dots to appear as ImageView children. A dot is matched to a view
 * when its top margin equals the view's screen top.
 */
package com.growingio.android.sdk.circle.heatmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.growingio.android.sdk.collection.GConfig;
import com.growingio.android.sdk.models.HeatMapData;
import com.growingio.android.sdk.utils.ViewHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 热图的点要真的画出来才看得出颜色，所以用真实的图形实现。 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeatMapTest {
    Activity activity;
    Button a;
    Button b;
    Spinner spinner;
    RadioGroup group;
    RadioButton r2;
    HeatMapView heatMap;
    HeatMapTraveler traveler;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        a = new Button(activity);
        // Gives a an id, so a node can address it as #button1 instead of by path.
        a.setId(android.R.id.button1);
        b = new Button(activity);
        spinner = new Spinner(activity);
        // Two text items, s0 and s1; the spinner starts with position 0, s0, selected.
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"s0", "s1"}));
        group = new RadioGroup(activity);
        RadioButton r1 = new RadioButton(activity);
        r1.setText("r1");
        r2 = new RadioButton(activity);
        r2.setText("r2");
        group.addView(r1);
        group.addView(r2);
        root.addView(a);
        root.addView(b);
        root.addView(spinner);
        root.addView(group);
        activity.setContentView(root);
        heatMap = new HeatMapView(activity);
        // A match-parent overlay added above the content, so dots can cover every view.
        activity.addContentView(heatMap, new FrameLayout.LayoutParams(-1, -1));
        // Runs pending layout, so views have positions before any path or location is read.
        shadowOf(Looper.getMainLooper()).idle();
        traveler = new HeatMapTraveler(heatMap);
    }

    /**
     * Builds a node with one Item for each index given, all sharing the same value and the
     * constant 0.5.
     */
    static HeatMapData node(String xpath, String content, int value, int... indexes) {
        HeatMapData.Item[] items = new HeatMapData.Item[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            items[i] = new HeatMapData.Item(indexes[i], value, 0.5);
        }
        return new HeatMapData(xpath, content, items);
    }

    static String xpath(View view) {
        // Uses the path that ViewHelper computes for the view, so nodes are matched the same way
        // as views are at runtime.
        return ViewHelper.getViewNode(view, null).xpath;
    }

    /** 走一遍窗口，等后台线程做好点的图，返回画出的点数。 */
    private int show(HeatMapData[] nodes, int expected) throws InterruptedException {
        heatMap.setNodes(nodes);
        traveler.setNodes(nodes);
        // Polls up to 200 times, each time advancing the main looper 20 ms and sleeping 10 ms for
        // background work, until the child count equals expected; it returns the count either way,
        // so the caller's assertion shows the real number.
        for (int i = 0; i < 200 && heatMap.getChildCount() != expected; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return heatMap.getChildCount();
    }

    /** 盖在 view 上的点中心的颜色 */
    private int dotColourOver(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        for (int i = 0; i < heatMap.getChildCount(); i++) {
            ImageView dot = (ImageView) heatMap.getChildAt(i);
            // Dots are matched by a top margin equal to the view's screen y, which tells apart
            // views on different rows.
            if (((FrameLayout.LayoutParams) dot.getLayoutParams()).topMargin == location[1]) {
                Bitmap bitmap = ((BitmapDrawable) dot.getDrawable()).getBitmap();
                return bitmap.getPixel(75, 75);
            }
        }
        throw new AssertionError("no dot over " + view);
    }

    @Test
    public void matchedViewsGetDotsColouredByValueGoneViewsLoseThem() throws Exception {
        String groupPath = xpath(group);
        HeatMapData[] nodes = {
                node("#button1", "", 30, -1),
                node(xpath(b), "", 120, -1),
                node(xpath(spinner), "s0", 60, 0),
                node(groupPath, "r1", 10, -1),
                node(groupPath, "r2", 20, -1),
        };
        // All five nodes match: a by id, b and the spinner by path, and both radio buttons through
        // the group path plus their text.
        assertEquals(5, show(nodes, 5));
        // b has the highest value, 120, and its dot is drawn with alpha 200 and full red.
        int top = dotColourOver(b);
        assertEquals(200, Color.alpha(top));
        assertEquals(255, Color.red(top));
        // a's value of 30 is a quarter of 120, and its dot is more transparent and greener than it
        // is red.
        int quarter = dotColourOver(a);
        assertTrue(Color.alpha(quarter) < 200);
        assertTrue(Color.green(quarter) > Color.red(quarter));

        // Hiding b removes its dot on the next pass, leaving four.
        b.setVisibility(View.GONE);
        assertEquals(4, show(nodes, 4));

        // 从窗口拿下后不再刷新，装回去又刷新
        traveler.stop();
        ViewGroup parent = (ViewGroup) heatMap.getParent();
        parent.removeView(heatMap);
        // An empty point list set while detached leaves the count at 4; only after addView is it
        // applied, and the count drops to 0.
        heatMap.setPoints(new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(4, heatMap.getChildCount());
        parent.addView(heatMap);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, heatMap.getChildCount());

        heatMap.setNodes(new HeatMapData[0]);
        // An empty node array shows a toast instead of any dots.
        assertEquals("当前页面尚无热图数据", ShadowToast.getTextOfLatestToast());
        traveler.stop();
    }

    @Test
    public void idHintNeedsUseIdIndexAndContentMustMatch() throws Exception {
        // Saves the global flag so finally can restore it for other tests.
        boolean useId = GConfig.USE_ID;
        // With ids turned off, the #button1 node can no longer match.
        GConfig.USE_ID = false;
        try {
            HeatMapData[] nodes = {
                    node("#button1", "", 10, -1),
                    node(xpath(b), "", 10, 1, 2),      // 不在列表里的 view 只认单独一项
                    node(xpath(spinner), "s1", 10, 1), // 没显示的项
                    node(xpath(spinner), "s0", 10, 1), // 下标不符
                    node(xpath(group), "r2", 10, -1),
            };
            // Only the r2 node matches; the others are ruled out by the id setting, the item index
            // or the content, so exactly one dot is drawn.
            assertEquals(1, show(nodes, 1));
            // Throws if the one dot is not over r2.
            dotColourOver(r2);
        } finally {
            GConfig.USE_ID = useId;
            // Stopped in finally so its work ends even when an assertion fails.
            traveler.stop();
        }
    }
}
