/*
 * Tests EditTextFragment in a bare ActivityBase. It receives a title, original text, max length,
 * key type and a callback with request code 9. It shows the text, trims input on save and refuses
 * blank input with a toast. For a non-empty key type it keeps a history list in the data cache
 * file under "EditTextFragment/<keyType>". That history reaches disk when the fragment leaves,
 * except for the service-address key, which is written on save.
 */
package com.lantatec.android.ishare.fragment.base;

import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lantatec.android.ishare.R;
import com.minofen.appbasemodule.storage.StoragePaths;
import com.minofen.appbasemodule.ui.ActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class EditTextFragmentTest {

    private final List<String> results = new ArrayList<>();
    /**
     * A field initializer, so every test gets its own activity, because JUnit makes a new instance
     * for each test.
     */
    private final ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();

    /** Shown as a caller would: inputs and result callback handed in, then added to the screen. */
    private View show(String keyType) {
        Bundle args = new Bundle();
        args.putString("TITLE", "地址");
        args.putString("original_text", "原文");
        args.putInt("max_length", 8);
        args.putString("key_type", keyType);
        EditTextFragment fragment = new EditTextFragment();
        // The callback records "code value", e.g. "9 西湖区".
        fragment.setRequest(args, 9, (code, data) -> results.add(code + " " + data.getString("result_value")));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.activity_base, fragment)
                .addToBackStack(null).commit();
        // The commit is asynchronous; idling runs it, so the fragment view exists.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private void save(View view, String text) {
        ((EditText) view.findViewById(R.id.mid_value)).setText(text);
        ((ViewGroup) activity.findViewById(R.id.right_panel)).getChildAt(0).findViewById(R.id.panel_content).performClick();
    }

    @SuppressWarnings("unchecked")
    private static Object cachedOnDisk(String keyType) throws Exception {
        File file = new File(StoragePaths.instance.getDataCacheFile());
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return ((Map<String, Object>) in.readObject()).get("EditTextFragment/" + keyType);
        }
    }

    @Test
    public void savesTrimmedTextToCallerAndRefusesEmpty() {
        View view = show("");
        EditText edit = view.findViewById(R.id.mid_value);
        assertEquals("原文", edit.getText().toString());
        // The first filter is the length limit taken from max_length 8.
        assertEquals(8, ((InputFilter.LengthFilter) edit.getFilters()[0]).getMax());
        // With an empty key type no history list is shown.
        assertEquals(View.GONE, view.findViewById(R.id.history_record_listview).getVisibility());

        // Spaces only trim to empty, so there is a toast and no result.
        save(view, "   ");
        assertEquals(activity.getString(R.string.not_empty, "地址"), ShadowToast.getTextOfLatestToast());
        save(view, "  西湖区  ");
        assertEquals("[9 西湖区]", results.toString());
    }

    @Test
    public void historyRowsFillTheFieldAndPersist() throws Exception {
        View view = show("addr");
        save(view, "杭州");
        save(view, "宁波");
        // A repeated value adds no second entry and does not move the first, giving [杭州, 宁波].
        save(view, "杭州");
        // Nothing is on disk while the fragment is still showing.
        assertNull(cachedOnDisk("addr"));
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[杭州, 宁波]", cachedOnDisk("addr").toString());

        view = show("addr");
        ListView history = view.findViewById(R.id.history_record_listview);
        assertEquals(2, history.getAdapter().getCount());
        // Position 1 is the second row, 宁波, which is copied into the field.
        history.performItemClick(null, 1, 1);
        assertEquals("宁波", ((EditText) view.findViewById(R.id.mid_value)).getText().toString());
    }

    @Test
    public void serviceAddressHistoryIsStoredAtSave() throws Exception {
        // Written at save, without leaving the fragment.
        save(show("HistoryRecodeServiceAddress"), "服务地址");
        assertEquals("[服务地址]", cachedOnDisk("HistoryRecodeServiceAddress").toString());
    }
}
