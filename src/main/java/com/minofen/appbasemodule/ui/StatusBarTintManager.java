/*
 * The constructor adds a hidden status bar view at the top of the DecorView. It adds a navigation
 * bar view at the bottom only if the window already has FLAG_TRANSLUCENT_NAVIGATION at that
 * moment, so window flags must be set before construction. The setters then toggle visibility and
 * colour; those touching the navigation view do nothing when it was not created. These calls
 * change views, so they belong on the UI thread.
 */
package com.minofen.appbasemodule.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 在半透明的状态栏 (以及半透明的导航栏) 后面放一个视图，用它的背景显示着色。
 */
public class StatusBarTintManager {
    private final View statusBarView;
    /** 只有窗口的导航栏是半透明时才有 */
    private View navigationBarView;

    public StatusBarTintManager(Activity activity) {
        statusBarView = addBarView(activity, "status_bar_height", Gravity.TOP);
        if ((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
            navigationBarView = addBarView(activity, "navigation_bar_height", Gravity.BOTTOM);
        }
    }

    /** 在 DecorView 里加一个系统栏高度的视图，起初不显示 */
    private static View addBarView(Activity activity, String heightName, int gravity) {
        // Looks up the system dimension by name. If the name is not found, the id is 0 and the
        // view gets height 0.
        int id = activity.getResources().getIdentifier(heightName, "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, gravity);
        View view = new View(activity);
        view.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
        return view;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (navigationBarView != null) {
            navigationBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** 状态栏和导航栏都用这个颜色 */
    public void setTintColor(int color) {
        // Any drawable set earlier on the status bar view is replaced by this colour.
        statusBarView.setBackgroundColor(color);
        if (navigationBarView != null) {
            navigationBarView.setBackgroundColor(color);
        }
    }

    public void setStatusBarTintDrawable(Drawable drawable) {
        // Affects only the status bar view; the navigation bar view keeps its colour.
        statusBarView.setBackground(drawable);
    }

    /** 着色 Drawable 改变 (如 alpha) 后重画 */
    public void refreshStatusBar() {
        // Needed because changing a drawable's alpha does not redraw the view on its own.
        statusBarView.invalidate();
    }
}
