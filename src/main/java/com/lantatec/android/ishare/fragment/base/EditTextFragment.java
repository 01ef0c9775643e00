/*
 * Provides a generic single-field edit screen that returns the trimmed text as result_value and
 * can keep a per-key history of saved values. Arguments read in onViewCreated set the initial
 * text, length limit, title and history key. A non-empty key_type loads the history list from
 * DataCache under this class name and that key, and shows it in a list whose rows fill the field
 * when tapped. Saving adds the text to that history, which is written back to DataCache on detach,
 * and for one key at save time as well.
 */
package com.lantatec.android.ishare.fragment.base;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.appbase.DataCache;
import com.minofen.appbasemodule.utils.CommonUtils;
import com.minofen.appbasemodule.utils.Logger;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.FragmentBase;

import java.util.ArrayList;

/**
 * 通用编辑界面
 */
public class EditTextFragment extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String keyType = "";
    /**
     * -1 means no length limit; any other value installs a LengthFilter capping input at that many
     * characters.
     */
    int maxLength = -1;
    private EditText editText;
    private String originalText;
    private String title;
    private ListView historyListView;
    private ArrayList<String> history;
    private EditTextFragment.HistoryAdapter historyAdapter;
    String hint;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarPanel.PanelAdapter left = new ActionBarPanel.PanelAdapter(getActivity(), ActionBarPanel.Side.LEFT);
        left.addPanel(getResources().getDrawable(R.mipmap.icon_back), null);
        ActionBarPanel.PanelAdapter right = new ActionBarPanel.PanelAdapter(getActivity(), ActionBarPanel.Side.RIGHT);
        right.addPanel(null, getResources().getString(R.string.save), getResources().getColor(R.color.white));
        setActionBarPanel(left, right,
                new ActionBarPanel.PanelAdapter.OnPanelClickListener() {
                    @Override
                    public void onPanelClick(ActionBarPanel.Side side, final ActionBarPanel.PanelAdapter adapter, View panel, int index) {
                        if (side == ActionBarPanel.Side.LEFT) {
                            getActivity().onBackPressed();
                        } else if (side == ActionBarPanel.Side.RIGHT) {
                            String text = editText.getEditableText().toString().trim();
                            Logger.log("setActionBarMenuItem onSave text = " + text);
                            // Whitespace-only input trims to empty and is refused with a toast
                            // naming the field title, so no result is sent.
                            if (CommonUtils.isEmpty(text)) {
                                showToast(getString(R.string.not_empty, title));
                                return;
                            }
                            if (!keyType.equals("")) {
                                // Duplicates are not added twice: an equal entry already present
                                // is replaced in place and keeps its position, so saving "a" into
                                // ["a","b"] leaves ["a","b"].
                                int i = history.indexOf(text);
                                if (i == -1) {
                                    history.add(text);
                                } else {
                                    history.set(i, text);
                                }
                            }
                            // Only this key is stored right away on save; other keys reach the
                            // cache when the fragment detaches.
                            if (keyType.equals("HistoryRecodeServiceAddress")) {
                                DataCache.instance.put(EditTextFragment.class.getSimpleName(), keyType, history);
                            }

                            // The text is placed in the result bundle before notifyResult so the
                            // caller can read it under result_value.
                            getResultData().putString("result_value", text);
                            notifyResult();
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_text_edit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list on return so its rows match the current contents of the history list.
        if (!keyType.equals("") && historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getFragmentArguments();
        if (arguments != null) {
            maxLength = arguments.getInt("max_length", -1);
            originalText = arguments.getString("original_text", "");
            title = arguments.getString("TITLE", "");
            keyType = arguments.getString("key_type", "");
            // Without a history key, both the history list and its heading are hidden.
            if (keyType.equals("")) {
                view.findViewById(R.id.history_record_listview).setVisibility(View.GONE);
                view.findViewById(R.id.recode_title_name).setVisibility(View.GONE);
            }
        }
        editText = (EditText) view.findViewById(R.id.mid_value);
        editText.setText(originalText);
        if (maxLength != -1) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        TextView tv = (TextView) view.findViewById(R.id.edit_prompt_text);
        if (!CommonUtils.isEmpty(hint)) {
            tv.setText(hint);
        }
        if (!keyType.equals("")) {
            // The cache returns null when nothing was stored for this key yet, e.g. on the first
            // edit, so an empty list is started.
            history = (ArrayList<String>) DataCache.instance.get(EditTextFragment.class.getSimpleName(), keyType);
            if (history == null) {
                history = new ArrayList<String>();
            }
            historyListView = (ListView) view.findViewById(R.id.history_record_listview);
            historyAdapter = new HistoryAdapter();
            historyListView.setOnItemClickListener(this);
            historyListView.setAdapter(historyAdapter);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed for both down and up events, but only the down event navigates back, so
        // one press goes back once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Saves the history list for every non-empty key, covering the keys not stored at save
        // time.
        if (!keyType.equals("")) {
            DataCache.instance.put(EditTextFragment.class.getSimpleName(), keyType, history);
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Putting the entry in the field and moving the cursor after its last character lets the
        // user edit from the end.
        editText.setText("");
        editText.setText(history.get(position));
        editText.setSelection(history.get(position).length());
    }

    /**
     * Lists the history entries in order, using the position as the id.
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row is a new plain TextView in black with 30 px left padding and 15 px top and
            // bottom padding; no layout is inflated and convertView is not reused.
            TextView tv = new TextView(getActivity());
            tv.setText(history.get(position));
            tv.setTextColor(Color.BLACK);
            tv.setPadding(30, 15, 0, 15);
            return tv;
        }
    }
}
