/*
 * Shows ChooseAreaAddressFragment over an ActivityBase whose action bar already holds a host
 * panel. The test walks the fragment's three-page ViewFlipper (province, city, district lists)
 * using item clicks, the action bar back arrow and the back key. It checks that the result
 * callback gets the request code, the names and the codes. It also checks that the host panel is
 * back in place both when a pick completes and when the user leaves from the first page.
 */
package com.minofen.appbasemodule.ui.fragment;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.ActivityBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ChooseAreaAddressFragmentTest {

    /**
     * Each result is "code names provinceCode cityCode districtCode"; the three names are joined
     * with no separator.
     */
    private final List<String> results = new ArrayList<>();
    private ActivityBase activity;
    private View view;

    /** The host has its own panel; the picker is shown over it with a result callback. */
    @Before
    public void showPicker() {
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        ActionBarPanel.PanelAdapter hostPanel = new ActionBarPanel.PanelAdapter(activity, ActionBarPanel.Side.LEFT);
        hostPanel.addPanel(null, "主页");
        activity.setActionBarPanel(hostPanel, null, null);
        ChooseAreaAddressFragment fragment = new ChooseAreaAddressFragment();
        // Request code 3 must come back as the first field of each result.
        fragment.setRequest(null, 3, (code, data) -> results.add(code + " " + data.getString("province")
                + data.getString("city") + data.getString("district") + " " + data.getString("provincee_code")
                + " " + data.getString("city_code") + " " + data.getString("district_code")));
        // Added to the back stack, so leaving the picker removes the fragment and the fragment
        // count drops to 0.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.activity_base, fragment)
                .addToBackStack(null).commit();
        // Runs the commit so the fragment's view exists before getView is read.
        shadowOf(Looper.getMainLooper()).idle();
        view = fragment.getView();
    }

    /**
     * Clicks the item at position, passing the position as the id and no row view.
     */
    private void pick(int listId, int position) {
        ((ListView) view.findViewById(listId)).performItemClick(null, position, position);
    }

    /**
     * Builds the row from the adapter's getView and reads its name text.
     */
    private String row(int listId, int position) {
        ListView list = view.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.item_area_name)).getText().toString();
    }

    private int page() {
        return ((ViewFlipper) view.findViewById(R.id.view_flipper)).getDisplayedChild();
    }

    /**
     * While the picker is shown, its own panel replaces the host's, so the first left child is the
     * picker's back arrow.
     */
    private void tapBackArrow() {
        ((ViewGroup) activity.findViewById(R.id.left_panel)).getChildAt(0).findViewById(R.id.panel_content).performClick();
    }

    private String hostPanelText() {
        ViewGroup left = activity.findViewById(R.id.left_panel);
        return ((TextView) left.getChildAt(0).findViewById(R.id.panel_descr)).getText().toString();
    }

    @Test
    public void picksProvinceCityDistrictAndReturnsNamesAndCodes() {
        assertEquals(activity.getString(R.string.province_select),
                ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals("浙江省", row(R.id.province_list, 1));
        pick(R.id.province_list, 1);
        assertEquals(1, page());
        assertEquals("宁波市", row(R.id.city_list, 1));
        // On the city page, the back arrow steps to the province page instead of leaving the
        // picker.
        tapBackArrow();
        assertEquals(0, page());

        pick(R.id.province_list, 1);
        pick(R.id.city_list, 0);
        assertEquals(2, page());
        // Back from the district page (2) is consumed, and the picker returns to the city page
        // (1).
        assertEquals(true, activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page());
        pick(R.id.city_list, 0);
        assertEquals("西湖区", row(R.id.district_list, 2));
        // Province 1, city 0 and district 2 give 浙江省, 杭州市 and 西湖区, which completes the pick.
        pick(R.id.district_list, 2);

        assertEquals("[3 浙江省杭州市西湖区 330000 330100 330106]", results.toString());
        assertEquals("主页", hostPanelText());
    }

    @Test
    public void backFromProvincePageLeavesAndRestoresActionBar() {
        tapBackArrow();
        // Runs the looper so the fragment removal triggered by the back arrow takes effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
        assertEquals("主页", hostPanelText());
        assertEquals("[]", results.toString());
    }
}
