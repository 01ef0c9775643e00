/*
 * Runs a three-step area picker: a ViewFlipper holds province, city and district lists, each
 * filled from AreaManager. Picking a province builds the city list from that province's children
 * and flips forward; picking a city builds the district list from the grandchildren and flips
 * again; picking a district writes six strings into the result bundle and notifies. pageLevel
 * follows the visible page so that goBack, reached from the back key or the action-bar back panel,
 * steps back one page before a back press may leave the fragment. The action-bar panel is backed
 * up in onActivityCreated and restored on each exit path.
 */
package com.minofen.appbasemodule.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.area.AreaItem;
import com.minofen.appbasemodule.area.AreaManager;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.FragmentBase;

import java.util.List;

public class ChooseAreaAddressFragment extends FragmentBase {

    /**
     * showNext and showPrevious move only one step, so the flipper's position is kept in step with
     * pageLevel by hand in the init methods and goBack.
     */
    ViewFlipper viewFlipper;
    ListView provinceList;
    ListView cityList;
    ListView districtList;

    AreaAdapter provinceAdapter;
    AreaAdapter cityAdapter;
    AreaAdapter districtAdapter;

    /**
     * Holds the picked item's getCode() value, which is also the text shown in each row and the
     * key passed to AreaManager lookups.
     */
    String provinceName;

    String cityName;

    String districtName;
    String provinceCode;
    String cityCode;
    String districtCode;

    // current page of the flipper: 0 province, 1 city, 2 district
    int pageLevel;

    /**
     * Token from backUpActionBarPanel, handed back to restoreActionBarPanel when a district is
     * picked or when back is pressed on the province page.
     */
    int savedPanelState;

    AreaManager areaManager = AreaManager.instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_area_choose, null);
        viewFlipper = (ViewFlipper) root.findViewById(R.id.view_flipper);
        provinceList = (ListView) root.findViewById(R.id.province_list);
        cityList = (ListView) root.findViewById(R.id.city_list);
        districtList = (ListView) root.findViewById(R.id.district_list);

        initProvinceList();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated root.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        // The backup must run before setActionBarPanel replaces the panel, or the earlier panel
        // could not be restored.
        savedPanelState = activity.backUpActionBarPanel();
        ActionBarPanel.PanelAdapter panelAdapter = new ActionBarPanel.PanelAdapter(getActivity(), ActionBarPanel.Side.LEFT);
        panelAdapter.addPanel(getResources().getDrawable(R.mipmap.ic_back_bar), null);
        setActionBarPanel(panelAdapter, null, new ActionBarPanel.PanelAdapter.OnPanelClickListener() {
            @Override
            public void onPanelClick(ActionBarPanel.Side side, ActionBarPanel.PanelAdapter adapter, View panel, int index) {
                // On the city or district page the panel only steps back one page; only on the
                // province page does it leave and restore the saved panel.
                if (goBack())
                    return;
                getActivity().onBackPressed();
                activity.restoreActionBarPanel(savedPanelState);
            }
        });

        setActionBarBackground(getResources().getDrawable(R.color.bg_red));
        setTitleRes(R.string.province_select);
    }

    private void initProvinceList() {
        // Filled once per view creation with the top-level areas; the city and district lists are
        // rebuilt on each pick.
        provinceAdapter = new AreaAdapter(getActivity(), areaManager.getAreas());
        provinceList.setAdapter(provinceAdapter);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                AreaItem areaItem = (AreaItem) provinceAdapter.getItem(position);
                // This stored value is what initCityList passes to findChildren, so it must be set
                // before that call.
                provinceName = areaItem.getCode();
                provinceCode=areaItem.getName();
                // The city list gets its new adapter and pageLevel 1 before the flip, so the page
                // shown is already filled.
                initCityList();
                viewFlipper.showNext();
            }
        });
        pageLevel = 0;
    }

    private void initCityList() {
        // A new adapter per pick replaces the previous province's cities.
        cityAdapter = new AreaAdapter(getActivity(), areaManager.findChildren(provinceName));
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                AreaItem areaItem = (AreaItem) cityAdapter.getItem(position);
                cityName = areaItem.getCode();
                cityCode = areaItem.getName();
                initDistrictList();
                viewFlipper.showNext();
            }
        });
        pageLevel = 1;
    }

    private void initDistrictList() {
        // The lookup needs both earlier picks, so provinceName and cityName must already be set.
        districtAdapter = new AreaAdapter(getActivity(), areaManager.findGrandChildren(provinceName, cityName));
        districtList.setAdapter(districtAdapter);
        districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                AreaItem areaItem = (AreaItem) districtAdapter.getItem(position);
                districtName = areaItem.getCode();
                districtCode = areaItem.getName();
                // The district is the last step, so this handler flips nowhere and returns the
                // result instead.
                returnResult();
            }
        });
        pageLevel = 2;
    }

    private void returnResult() {
        // The values are written into the bundle from FragmentBase and then handed on by
        // notifyResult.
        Bundle result = getResultData();
        result.putString("province", provinceName);
        result.putString("city", cityName);
        result.putString("district", districtName);
        result.putString("provincee_code", provinceCode);
        result.putString("city_code", cityCode);
        result.putString("district_code", districtCode);
        notifyResult();
        // Restoring after notifyResult puts back the panel that was backed up in
        // onActivityCreated.
        activity.restoreActionBarPanel(savedPanelState);
    }

    @Override
    protected void onSetup() {
        super.onSetup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts on the province page; initProvinceList sets the same value again when the view is
        // built.
        pageLevel = 0;
    }

    /**
     * Steps the flipper back one page and returns whether it did; for example, on the district
     * page (2) it shows the city page, sets 1 and returns true, while on page 0 it returns false
     * so the caller may leave.
     */
    private boolean goBack() {
        if (pageLevel == 2) {
            viewFlipper.showPrevious();
            pageLevel = 1;
            return true;
        } else if (pageLevel == 1) {
            viewFlipper.showPrevious();
            pageLevel = 0;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Because && short-circuits, goBack runs only for ACTION_DOWN; any other action, or a
            // down on the province page, restores the panel and passes the key to super.
            if (event.getAction() == KeyEvent.ACTION_DOWN && goBack()) {           // 按下返回按钮 并且事件还没有结束的时候
                return true;          // 返回. 事件不传递
            }
            activity.restoreActionBarPanel(savedPanelState);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter over a list of AreaItem; the item id is just the position, and getItem returns the
     * AreaItem that the click handlers cast back.
     */
    class AreaAdapter extends BaseAdapter {
        Context context;
        List<AreaItem> areas;
        LayoutInflater inflater;

        public AreaAdapter(Context context, List<AreaItem> areas) {
            this.context = context;
            this.areas = areas;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            return areas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a null convertView is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_area, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.item_area_name);
            // Rows show getCode(), the same value the click handlers store in the name fields.
            name.setText(areas.get(position).getCode());
            return convertView;
        }


    }
}
