/*
 * Hosts the home web page and, on a fresh start, a splash screen laid over it. A "msgUrl" extra,
 * whether in the launch intent or in a later one delivered to the running activity, is opened in a
 * separate web activity. The activity also serves as the web fragment's PageStatusListener: page
 * loading drives the progress dialog, page selection shows or hides the action bar, and the page's
 * title bar alpha becomes the action bar alpha.
 */
package com.lantatec.android.ishare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.fragment.SplashFragment;
import com.lantatec.android.ishare.fragment.webview.WebViewFragment;
import com.minofen.appbasemodule.ui.ActivityBase;
import com.minofen.appbasemodule.utils.CommonUtils;

/**
 * 启动页面: 首页网页 (WebViewFragment 在宿主为 MainActivity 时自己加载首页地址), 新启动时先盖一层闪屏。
 * 推送带来的 msgUrl 在网页页面里打开。
 */
public class MainActivity extends ActivityBase implements WebViewFragment.PageStatusListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时两个 fragment 都由 FragmentManager 恢复
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // 闪屏盖住整个窗口, 包括标题栏。网页后加, 后启动, 成为接收按键的 fragment
            transaction.add(android.R.id.content, new SplashFragment());
            transaction.add(R.id.activity_base, new WebViewFragment());
            transaction.commit();
            // Runs only on first creation. A recreated activity keeps the same intent, so calling
            // this again after a rotation would open the pushed page a second time.
            openMsgUrl(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent() calls return this newest intent rather than the one that first
        // launched the activity.
        setIntent(intent);
        openMsgUrl(intent);
    }

    private void openMsgUrl(Intent intent) {
        String msgUrl = intent.getStringExtra("msgUrl");
        if (CommonUtils.isEmpty(msgUrl)) {
            return;
        }
        // The implicit action is limited to this package, so only an activity of this app can
        // resolve it.
        Intent it = new Intent("com.lantatec.android.ishare.webview");
        it.putExtra("url", msgUrl);
        it.setPackage(getPackageName());
        startActivity(it);
    }

    @Override
    public void onWebViewLoadStatus(boolean isLoading) {
        showProgressDialog(isLoading);
    }

    @Override
    public void setSelectPage(String title, boolean isShow) {
        showActionBar(isShow);
    }

    /**
     * 页面传来的标题栏透明度, 0 到 1。页面从 JS 线程调用, 所以转到主线程。
     */
    @Override
    public void setTitleBarAlpha(final float alpha) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Maps 0 to 1 onto 0 to 255. For example, 0.5 gives (int) 127.5 = 127, and 1 gives
                // 255.
                setActionBarAlpha((int) (alpha * 255));
            }
        });
    }
}
