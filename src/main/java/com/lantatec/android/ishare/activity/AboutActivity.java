/*
 * Builds the about screen: onCreate sets the layout, gives the action bar a title and a single
 * back button, creates the update checker, and then binds the views. A tap on the upgrade row
 * hands control to that checker, and the version label is filled once, when the views are bound.
 * The back button only finishes the activity; no result is set.
 */
package com.lantatec.android.ishare.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.api.UserApi;
import com.lantatec.android.ishare.appbase.AppManager;
import com.lantatec.android.ishare.util.AppUpdateChecker;
import com.minofen.appbasemodule.system.SystemInfo;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.ActivityBase;

/**
 * Shows the app version; tapping the upgrade row checks for a newer version.
 */
public class AboutActivity extends ActivityBase {
    private RelativeLayout upgradeLayout;
    private TextView upgradeView;
    private TextView versionNameView;
    /**
     * Adapter for the left side of the action bar; it holds the back icon as its only panel, at
     * position 0.
     */
    ActionBarPanel.PanelAdapter actionBarPanel;
    private AppUpdateChecker upgradeChecker;

    Activity activity;

    UserApi accountService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountService = AppManager.getUserApi();

        setContentView(R.layout.activity_about);

        // Must be assigned before setActionBarPanel runs, because that method loads the back icon
        // with this field as its Context.
        activity = this;


        showActionBar(true);

        setActionBarTitle("关于保啊");

        setActionBarPanel();

        // Created before initViews, whose upgrade row starts a check with it.
        upgradeChecker = new AppUpdateChecker(this);

        initViews();

    }

    /**
     * Adds one left-side panel, so position 0 is the only index the click listener can receive for
     * the left side.
     */
    public void setActionBarPanel() {
        actionBarPanel = new ActionBarPanel.PanelAdapter(this,
                ActionBarPanel.Side.LEFT);

        Drawable leftNormalDrawable = ContextCompat.getDrawable(activity, R.mipmap.icon_login_back);

        actionBarPanel.addPanel(leftNormalDrawable, null);

        actionBarPanel.setPanelVisible(0, true);

        setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.OnPanelClickListener() {
            @Override
            public void onPanelClick(ActionBarPanel.Side side,
                                     ActionBarPanel.PanelAdapter panelAdapter, View panel,
                                     int position) {

                // Checks both the side and the index, so any other panel position that is added
                // later is ignored here.
                if (side == ActionBarPanel.Side.LEFT && 0 == position) {

                    activity.finish();


                }
            }
        });
    }


    private void initViews() {

        versionNameView = (TextView) findViewById(R.id.tv_versionName);
        upgradeView = (TextView) findViewById(R.id.tv_version_upgrade);
        upgradeLayout = (RelativeLayout) findViewById(R.id.rl_upgrade);
        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The checker is created in onCreate before initViews runs, so it is never null by
                // the time a click can arrive.
                upgradeChecker.checkUpdate();
            }
        });

        // Puts a "v" in front of whatever SystemInfo reports, so a reported "2.1" is shown as
        // "v2.1".
        versionNameView.setText("v" + SystemInfo.getAppVersion());
    }

}
