/*
 * Hosts one WebViewFragment in the base layout container and forwards each new intent delivered to
 * this activity to that fragment. onCreate makes the window translucent and hardware accelerated,
 * then either adds a new fragment or looks up the one restored after recreation.
 */
package com.lantatec.android.ishare.activity.webview;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.fragment.webview.WebViewFragment;
import com.minofen.appbasemodule.ui.ActivityBase;

public class WebViewActivity extends ActivityBase {

    /**
     * Set in onCreate; it stays null if no fragment is found in the container after recreation.
     */
    private WebViewFragment webViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // SDK is the version as a string; a parse failure is swallowed, so acceleration is
            // simply not requested.
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }

        // A fresh fragment is added on the first onCreate; on recreation the fragment manager
        // restores the old one, which is kept so that new intents still reach it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            webViewFragment = new WebViewFragment();
            transaction.add(R.id.activity_base, webViewFragment);
            transaction.commit();
        } else {
            webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.activity_base);
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Skipped when no fragment was found, so the intent is dropped.
        if (webViewFragment != null) webViewFragment.handleNewIntent(intent);
    }
}
