/*
 * A base activity that builds either a root-fragment screen or a fixed frame with a custom action
 * bar and a content slot, and manages a translucent status bar for it. onCreate settles the
 * status-bar mode, sets window flags before any content exists, and then sizes the action bar
 * container so the bar sits below the status bar. A layout listener on that container later adds
 * or removes the status-bar inset when the container moves. The class also forwards lifecycle
 * events to registered monitors, keeps a stack of action bar panel snapshots, runs a loading
 * overlay, limits repeated toasts and hands permission results to PermissionManager.
 */
package com.minofen.appbasemodule.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.permission.PermissionCallback;
import com.minofen.appbasemodule.permission.PermissionManager;
import com.minofen.appbasemodule.utils.ActivityStack;
import com.minofen.appbasemodule.utils.CommonUtils;
import com.minofen.appbasemodule.utils.Logger;
import com.minofen.appbasemodule.ui.widget.ToastUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses set useRootFragment, rootFragmentTag, fragmentSwitcher and, if they need to,
 * newStatusUIState before calling super.onCreate, because onCreate reads all of them at once to
 * choose the layout path and the status-bar handling.
 */
public class ActivityBase extends FragmentActivity {

    /**
     * Values of newStatusUIState. FALSE never turns on the translucent status bar. NORMAL lays the
     * bar out below a translucent status bar with an inset. OVERLAY draws under it with no inset,
     * because getStatusBarInset returns 0 for it. UNDEFINED means onCreate or setNewStatusUIState
     * has yet to choose a mode.
     */
    public static final int SUPPORT_NEWUI_FALSE = 0;
    public static final int SUPPORT_NEWUI_STATUSBAR_NORMAL = 1;
    public static final int SUPPORT_NEWUI_STATUSBAR_OVERLAY = 2;
    public static final int SUPPORT_NEWUI_UNDEFINED = -1;

    TextView titleTextView;
    ImageView titleIconView;
    ImageView loadingView;
    String rootFragmentTag;
    FragmentBase rootFragment;
    FragmentBase lastShownFragment;
    ViewGroup loadingContainer;
    StatusBarTintManager tintManager;
    Drawable actionBarBackground;
    Drawable statusBarDrawable;
    FragmentSwitcher fragmentSwitcher;
    /**
     * Pixel value written by getStatusHeight, which runs in onCreate and again when the custom bar
     * is set up; getStatusBarInset hands it out as the top inset.
     */
    int statusBarHeight = 0; //通知栏高度
    /**
     * Passed unchanged to fragmentSwitcher.switchFragment when the root fragment is first shown.
     */
    boolean setupRequired = false;
    /**
     * Created when the activity is constructed, so it posts to that thread's looper; the layout
     * listener uses it to change layout params outside the layout pass.
     */
    Handler handler = new Handler();
    /**
     * setStatusBarAlpha does nothing unless this is true.
     */
    boolean actionBarOverlay = false;
    ActionBarPanel.PanelAdapter leftPanel;
    ActionBarPanel.PanelAdapter rightPanel;
    FadingActionBarHelper fadingActionBarHelper;
    boolean useRootFragment = false;
    ViewGroup actionBarContainer;
    int newStatusUIState = SUPPORT_NEWUI_UNDEFINED;
    /**
     * Set just before the listener's own requestLayout, so the layout callback that follows is
     * skipped and cannot start another adjustment.
     */
    boolean ignoreLayoutChange;
    public View customActionBarView;
    ViewGroup leftPanelContainer = null;
    ViewGroup rightPanelContainer = null;
    /**
     * Each lifecycle method walks this list with a for-each loop, so a monitor must not add or
     * remove monitors from inside a callback; that raises ConcurrentModificationException.
     */
    List<ActivityLifeCycleMonitor> lifeCycleMonitors = new ArrayList<ActivityLifeCycleMonitor>();
    /**
     * -1 means no baseline yet; the first layout callback records the container's screen Y here
     * and its height in actionBarHeight.
     */
    int actionBarScreenY;
    int actionBarHeight;
    /**
     * Bar height without any inset, read from the action_bar_height dimension.
     */
    int actionBarSpaceHeight;
    boolean destroyed = false;
    protected boolean newStatusUIDisabled = false;
    boolean progressCancelable = false;
    protected Toast toast = null;
    private String lastToastText;
    protected long lastToastTime = 0;
    /**
     * A stack of snapshots; the index that backUpActionBarPanel returns is a position in this
     * list.
     */
    List<ActionBarPanelSnapshot> backedUpPanels = new ArrayList<ActionBarPanelSnapshot>();

    /**
     * Each callback runs after the matching super call in this activity. onCreate2 reaches only
     * monitors added before the end of onCreate, and there is no destroy callback.
     */
    public interface ActivityLifeCycleMonitor {
        void onResume2();

        void onActivityResult2(int requestCode, int resultCode, Intent data);

        void onCreate2(Bundle savedInstanceState);

        void onStart2();

        void onStop2();

        void onPause2();
    }

    /**
     * A null monitor is ignored. The same monitor added twice is called twice per event.
     */
    public void addActivityLifeCycleMonitor(ActivityLifeCycleMonitor monitor) {
        if (monitor != null) {
            lifeCycleMonitors.add(monitor);
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a monitor added twice needs two
     * calls to remove it.
     */
    public void removeActivityLifeCycleMonitor(ActivityLifeCycleMonitor monitor) {
        if (monitor != null) {
            lifeCycleMonitors.remove(monitor);
        }
    }

    /**
     * On devices without translucent status support the call is ignored and the mode does not
     * change. UNDEFINED becomes NORMAL. Only the container height is recomputed; the custom bar's
     * topMargin and the window flags stay as they are. For example, with a 144 px bar and a 72 px
     * status bar, NORMAL gives 216 px and OVERLAY gives 144 px.
     */
    public void setNewStatusUIState(int state) {
        if (CommonUtils.isTranslucentStatusSupported()) {
            newStatusUIState = state;
            if (state == SUPPORT_NEWUI_UNDEFINED) {
                newStatusUIState = SUPPORT_NEWUI_STATUSBAR_NORMAL;
            }
            if (supportNewStatusUI()) {
                if (!newStatusUIDisabled && actionBarContainer != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBarContainer.getLayoutParams();
                    params.height = actionBarSpaceHeight + getStatusBarInset();
                    actionBarContainer.requestLayout();
                }
            }
        }
    }

    /**
     * True only for NORMAL or OVERLAY on a device that supports the translucent status bar; FALSE
     * and UNDEFINED give false.
     */
    public boolean supportNewStatusUI() {
        return CommonUtils.isTranslucentStatusSupported() && (newStatusUIState == SUPPORT_NEWUI_STATUSBAR_NORMAL
                || newStatusUIState == SUPPORT_NEWUI_STATUSBAR_OVERLAY);
    }

    /**
     * Order matters here: the status-bar height and mode must be settled and setTranslucentStatus
     * must run before any content view exists, since requestWindowFeature is only allowed before
     * the decor view is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("ZAActivityBase onCreate 1111111111111 this = " + this
                + " supportNewStatusUI = " + newStatusUIState);
        super.onCreate(savedInstanceState);

        ActivityStack.getInstance().addActivity(this);

        // Error, not Exception, so an ordinary catch of Exception does not hide the missing root
        // tag.
        if (CommonUtils.isEmpty(rootFragmentTag) && useRootFragment) {

            throw new Error("don't u forget to set root fragment for this activity?");

        }

        Logger.log("ZAActivityBase onCreate " + isActivityInited());

        // This usually runs before the decor view exists, so getStatusHeight gets the height from
        // the system dimension fallback rather than the visible frame.
        statusBarHeight = getStatusHeight();

        if (useRootFragment) {

            if (newStatusUIState == SUPPORT_NEWUI_UNDEFINED) {
                if (CommonUtils.isTranslucentStatusSupported()) {
                    newStatusUIState = SUPPORT_NEWUI_STATUSBAR_NORMAL;
                } else {
                    newStatusUIState = SUPPORT_NEWUI_FALSE;
                }
            }

            setTranslucentStatus();

            // Removes any fragments the manager restored from saved state, so findFragment and
            // switchFragment start from an empty manager.
            clearFragments();

            rootFragment = fragmentSwitcher.findFragment(rootFragmentTag);
            // fragmentSwitcher must already be set, since it is dereferenced without a check.
            fragmentSwitcher.switchFragment(this, rootFragment, setupRequired);

        } else {

            if (newStatusUIState == SUPPORT_NEWUI_UNDEFINED) {
                newStatusUIState = SUPPORT_NEWUI_FALSE;
            }

            setTranslucentStatus();

            // Calls the superclass method so the override below is skipped. This frame holds
            // content_container, which receives the subclass layouts later.
            super.setContentView(R.layout.activity_main);
        }

        // Both branches must have put a view with id action_bar_container in place by now, because
        // initCustomActionBarView casts it and dereferences it.
        initActionBar();
        showActionBar(true);

        // Built after initActionBar so that actionBarContainer is set. The helper then paints the
        // container and custom bar instead of the system action bar.
        fadingActionBarHelper = new FadingActionBarHelper(getActionBar(), getResources()
                .getDrawable(R.color.action_bar_background));

        Logger.log("ZAActivityBase onCreate finish " + isActivityInited());

        for (ActivityLifeCycleMonitor monitor : lifeCycleMonitors) {
            monitor.onCreate2(savedInstanceState);
        }

    }

    /**
     * Without a root fragment, the layout is inflated into content_container and added after any
     * children already there, so calling this twice stacks both layouts. Calling it before
     * onCreate has installed activity_main throws Error.
     */
    @Override
    public void setContentView(int layoutResID) {

        Logger.log("jdoe", "setContentView = " + layoutResID + " this = " + this);
        if (useRootFragment) {
            super.setContentView(layoutResID);
            return;
        }
        ViewGroup contentView = (ViewGroup) findViewById(R.id.content_container);
        if (contentView == null) {
            throw new Error("u must set contentview after onCreate");
        }
        getLayoutInflater().inflate(layoutResID, contentView);
    }

    @Override
    public void setContentView(View view) {
        if (useRootFragment) {
            super.setContentView(view);
            return;
        }
        // Delegates to the two-argument form with MATCH_PARENT in both directions.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (useRootFragment) {
            super.setContentView(view, params);
            return;
        }
        ViewGroup contentView = (ViewGroup) findViewById(R.id.content_container);
        if (contentView == null) {
            throw new Error("u must set contentview after onCreate");
        }
        // Appends the view to the children already in content_container; earlier views are not
        // replaced.
        contentView.addView(view, params);
    }

    /**
     * The decor view is created on the first setContentView or getDecorView call, so this turns
     * true from then on.
     */
    public boolean isActivityInited() {
        return getWindow().peekDecorView() != null;
    }

    /**
     * Each removal is committed on its own, and executePendingTransactions then runs them at once,
     * so the manager is empty before onCreate looks up the root fragment. Null slots in the
     * fragment list are skipped.
     */
    private void clearFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        Logger.log("ZAActivityBase clearFragments");
        for (Fragment fragment : fragments) {
            if (fragment == null) {
                continue;
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();

        }

        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Runs in two phases. FEATURE_NO_TITLE is requested only while the decor view does not exist
     * and the translucent flag is not yet set. The window and tint setup run only once, guarded by
     * tintManager being null, so calls after that change nothing.
     */
    public void setTranslucentStatus() {
        Logger.log("setTranslucentStatus supportNewStatusUI() = " + supportNewStatusUI()
                + " " + newStatusUIState);
        if (supportNewStatusUI() && !isActivityInited()) {
            if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
                if (!getWindow().hasFeature(Window.FEATURE_NO_TITLE)) {
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
            }
        }
        if (supportNewStatusUI() && tintManager == null) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(winParams);

            // create our manager
            tintManager = new StatusBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            // set a custom tint color for all system bars
            tintManager.setTintColor(Color.TRANSPARENT);
            tintManager.setNavigationBarTintEnabled(true);

            // On Lollipop and later, the translucent flag is replaced by a fullscreen layout with
            // a transparent status bar colour. Content then draws under the status bar, which is
            // why the action bar gets the inset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Only logs; nothing is resized here, so the status-bar height and bar sizes from onCreate are
     * kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        Logger.log("onConfigurationChanged");
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityLifeCycleMonitor monitor : lifeCycleMonitors) {
            monitor.onResume2();
        }
    }

    public FragmentBase getRootFragment() {
        return rootFragment;
    }

    /**
     * Showing the bar sets the content's topMargin to 0 for root-fragment activities in a new-UI
     * mode, or when the new UI is disabled. Hiding it in NORMAL mode sets the topMargin to the
     * status-bar inset, so content stays below the status bar; OVERLAY uses 0. The custom bar view
     * is made visible on both paths, while its container follows isShow.
     */
    public void showActionBar(boolean isShow) {

        Logger.log("show action bar = " + isShow);

        View actionBar = findViewById(R.id.action_bar_container);
        if (isShow) {
            if (actionBar != null) {
                actionBar.setVisibility(View.VISIBLE);
            }

            if (actionBarContainer != null) {
                actionBarContainer.setVisibility(View.VISIBLE);
            }

            if ((useRootFragment && supportNewStatusUI()) || newStatusUIDisabled) {
                ViewGroup contentView = (ViewGroup) (findViewById(R.id.content_container));
                if (contentView != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            contentView.getLayoutParams();
                    params.topMargin = 0;
                    contentView.requestLayout();
                }
            }

        } else {
            if (actionBar != null) {
                actionBar.setVisibility(View.GONE);
            }

            if (actionBarContainer != null) {
                actionBarContainer.setVisibility(View.GONE);
            }

            if (useRootFragment && supportNewStatusUI() && !newStatusUIDisabled) {
                ViewGroup contentView = (ViewGroup) (findViewById(R.id.content_container));
                if (contentView != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            contentView.getLayoutParams();
                    if (newStatusUIState == SUPPORT_NEWUI_STATUSBAR_NORMAL) {
                        params.topMargin = getStatusBarInset();
                    } else {
                        params.topMargin = 0;
                    }
                    contentView.requestLayout();
                }
            }

        }
        showCustomActionBarView();
    }

    /**
     * When setTranslucentStatus has asked for FEATURE_NO_TITLE, getActionBar returns null and only
     * the custom bar in the layout is set up; any system bar that does exist is set up and then
     * hidden.
     */
    private void initActionBar() {

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setTitle("");

            actionBar.setBackgroundDrawable(null);
            getActionBar().hide();

        }

        initCustomActionBarView();
    }

    /**
     * The top of the window's visible frame equals the status-bar height once the decor view
     * exists and the status bar is shown. Otherwise it is 0 and the system dimension is used
     * instead. If any reflection step fails, the result stays 0. The statusBarHeight field is
     * overwritten as a side effect.
     */
    public int getStatusHeight() {
        Rect rect = new Rect();
        // Making the decor view here, before content is set, would stop setTranslucentStatus from
        // asking for FEATURE_NO_TITLE; until then the fallback below is used.
        if (isActivityInited()) {
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }
        statusBarHeight = rect.top;

        // fall back to the system dimension when the visible frame reports no inset
        if (statusBarHeight == 0) {
            try {
                // Loads the platform's internal dimension class and reads its static
                // status_bar_height field, which holds a resource id; getDimensionPixelSize then
                // turns that id into pixels for this device.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * OVERLAY and UNDEFINED give 0; NORMAL and FALSE give statusBarHeight. For example, with
     * statusBarHeight 72, NORMAL returns 72 and OVERLAY returns 0.
     */
    private int getStatusBarInset() {
        if (newStatusUIState != SUPPORT_NEWUI_STATUSBAR_NORMAL && newStatusUIState != SUPPORT_NEWUI_FALSE) {
            return 0;
        }
        return statusBarHeight;
    }

    private void initCustomActionBarView() {
        Logger.log("initMyActionBarCustomView = " + actionBarOverlay);
        actionBarContainer = (ViewGroup) findViewById(R.id.action_bar_container);
        RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) actionBarContainer
                .getLayoutParams();
        customActionBarView = actionBarContainer.findViewById(R.id.custom_action_bar);
        actionBarSpaceHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        titleTextView = (TextView) customActionBarView.findViewById(R.id.action_bar_title);
        titleIconView = (ImageView) customActionBarView.findViewById(R.id.action_bar_title_icon);
        if (supportNewStatusUI()) {
            final int statusBarInset = getStatusBarInset();

            ignoreLayoutChange = false;
            actionBarScreenY = -1;
            Logger.log("space rew height = " + actionBarSpaceHeight);
            barParams.height = actionBarSpaceHeight + statusBarInset;
            ((FrameLayout.LayoutParams) (customActionBarView.getLayoutParams())).topMargin += statusBarInset;
            // The first callback records a baseline. If the container later moves down with its
            // height unchanged, the inset is removed; if it returns to the baseline Y shorter than
            // before, the inset is added back. For example, container 216 px with margin 72
            // becomes 144 px with margin 0.
            actionBarContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int[] location = new int[2];
                    actionBarContainer.getLocationOnScreen(location);
                    // The screen location is read before this check, but a skipped callback does
                    // not update the baseline.
                    if (ignoreLayoutChange) {
                        ignoreLayoutChange = false;
                        return;
                    }

                    if (actionBarScreenY == -1) {
                        actionBarScreenY = location[1];
                        actionBarHeight = bottom - top;
                    } else if (location[1] > actionBarScreenY && (bottom - top) == actionBarHeight) {
                        //status bar被隐藏了
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                int statusBarInset = getStatusBarInset();
                                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) actionBarContainer
                                        .getLayoutParams();
                                FrameLayout.LayoutParams customBarParams = (FrameLayout.LayoutParams)
                                        (customActionBarView.getLayoutParams());
                                containerParams.height = containerParams.height - statusBarInset;
                                customBarParams.topMargin -= statusBarInset;
                                ignoreLayoutChange = true;
                                actionBarContainer.requestLayout();
                            }

                        });
                    } else if (location[1] == actionBarScreenY && (bottom - top) < actionBarHeight) {
                        //status bar显示了
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                int statusBarInset = getStatusBarInset();
                                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) actionBarContainer
                                        .getLayoutParams();
                                FrameLayout.LayoutParams customBarParams = (FrameLayout.LayoutParams)
                                        (customActionBarView.getLayoutParams());
                                containerParams.height = containerParams.height + statusBarInset;
                                customBarParams.topMargin += statusBarInset;
                                ignoreLayoutChange = true;
                                actionBarContainer.requestLayout();
                            }

                        });
                    }
                }

            });
            // Besides logging, getStatusHeight measures again and overwrites statusBarHeight, so
            // later getStatusBarInset calls use this newer value.
            Logger.log(
                    "space height = " + barParams.height + " status bar height = " + getStatusHeight
                            ());
        }

        showCustomActionBarView();

    }

    private void showCustomActionBarView() {
        if (customActionBarView == null) {
            return;
        }
        customActionBarView.setVisibility(View.VISIBLE);
    }

    /**
     * A null container returns before the fields change. Old panel views are cleared first, then
     * each adapter item gets a new view from getView(i, null, null), and the listener is attached
     * to the adapter after its views are added. An adapter that is null or empty leaves its
     * container's visibility as it was.
     */
    private void applyActionBarPanels(View container, ActionBarPanel.PanelAdapter leftPanel,
                                      ActionBarPanel.PanelAdapter rightPanel, ActionBarPanel
                                              .PanelAdapter.OnPanelClickListener panelOnClickListener) {
        Logger.log("setActionBarPanelImpl = " + container + " ");
        if (container == null) {
            return;
        }
        removeActionBarPanel();
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        if (leftPanel != null && leftPanel.getCount() > 0) {
            leftPanelContainer = (ViewGroup) container.findViewById(R.id.left_panel);
            leftPanelContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < leftPanel.getCount(); i++) {
                View panel = leftPanel.getView(i, null, null);
                leftPanelContainer.addView(panel);
            }

            this.leftPanel.setOnPanelClickListener(panelOnClickListener);
        }

        if (rightPanel != null && rightPanel.getCount() > 0) {
            rightPanelContainer = (ViewGroup) container.findViewById(R.id.right_panel);
            rightPanelContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < rightPanel.getCount(); i++) {
                View panel = rightPanel.getView(i, null, null);
                rightPanelContainer.addView(panel);
            }

            this.rightPanel.setOnPanelClickListener(panelOnClickListener);
        }
    }

    public void setActionBarPanel(ActionBarPanel.PanelAdapter leftPanel, ActionBarPanel.PanelAdapter
            rightPanel, ActionBarPanel.PanelAdapter.OnPanelClickListener panelOnClickListener) {
        applyActionBarPanels(customActionBarView, leftPanel, rightPanel, panelOnClickListener);
    }

    /**
     * Only the views are removed. The adapter fields and the container visibility stay, so a later
     * backUpActionBarPanel still records the old adapters.
     */
    public void removeActionBarPanel() {
        if (leftPanelContainer != null) {
            leftPanelContainer.removeAllViews();
        }
        if (rightPanelContainer != null) {
            rightPanelContainer.removeAllViews();
        }
    }

    /**
     * Ignored until setTranslucentStatus has created tintManager, and while the new UI is
     * disabled. null goes back to a transparent tint. Otherwise a new instance is built from the
     * drawable's constant state and kept, so setStatusBarAlpha can fade it.
     */
    public void setStatusBarDrawable(Drawable drawable) {
        Logger.log("setActionBarBackground = " + drawable + " tintManager = " + tintManager
                + " " + actionBarOverlay);
        if (supportNewStatusUI() && tintManager != null) {
            if (!newStatusUIDisabled) {
                if (drawable == null) {
                    tintManager.setTintColor(Color.TRANSPARENT);
                } else {
                    statusBarDrawable = drawable.getConstantState().newDrawable();
                    tintManager.setStatusBarTintDrawable(statusBarDrawable);
                }
            }
        }
    }

    /**
     * alpha runs from 0 to 255. It only works in overlay mode after a non-null drawable has been
     * set; refreshStatusBar then redraws the tint with the new alpha.
     */
    public void setStatusBarAlpha(int alpha) {
        Logger.log("setActionBarAlpha = " + statusBarDrawable
                + " isActionBarOverlay = " + actionBarOverlay);
        if (!actionBarOverlay) {
            return;
        }
        if (statusBarDrawable != null) {
            if (tintManager != null) {
                statusBarDrawable.setAlpha(alpha);
                tintManager.refreshStatusBar();
            }
        }
    }

    /**
     * Calls made before onCreate only record the drawable in actionBarBackground. onCreate then
     * builds the helper from the action_bar_background colour, not from this field.
     */
    public void setActionBarBackground(Drawable background) {
        actionBarBackground = background;
        if (fadingActionBarHelper != null) {
            fadingActionBarHelper.setBackground(actionBarBackground);
        }
    }

    public void setActionBarAlpha(int alpha) {
        if (fadingActionBarHelper != null) {
            fadingActionBarHelper.setAlpha(alpha);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityLifeCycleMonitor monitor : lifeCycleMonitors) {
            monitor.onStart2();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityLifeCycleMonitor monitor : lifeCycleMonitors) {
            monitor.onStop2();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ActivityLifeCycleMonitor monitor : lifeCycleMonitors) {
            monitor.onPause2();
        }

    }

    /**
     * The flag is set and the activity is removed from ActivityStack before super.onDestroy.
     * Monitors get no destroy callback.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
        Logger.log("ZAActivityBase onDestroy");
    }

    /**
     * An inner class, so it reads actionBarContainer and customActionBarView from the activity
     * when it applies a background.
     */
    class FadingActionBarHelper {

        // fully opaque alpha value
        private static final int END_ALPHA = 0xFF;

        private final ActionBar actionBar;

        // alpha for the actionBar background
        private int alpha = END_ALPHA;

        // ActionBar background drawable
        private Drawable background;

        /**
         * While true, setAlpha records the value but leaves the drawable's alpha unchanged.
         */
        private boolean alphaLocked;

        public FadingActionBarHelper(ActionBar actionBar, Drawable drawable) {
            this.actionBar = actionBar;
            setBackground(drawable);
        }

        /**
         * mutate gives the drawable its own state, so fading it does not fade other drawables
         * loaded from the same resource.
         */
        public void setBackground(Drawable background) {
            applyBackground(background, true);
        }


        /**
         * The drawable goes to both the container and the custom bar, or to the system action bar
         * when there is no container. If a fade has been stored, it is applied to the new
         * drawable; for example, after setAlpha(100) a new background also starts at 100.
         * Otherwise, on KitKat and later, the drawable's own alpha is read.
         */
        @SuppressLint("NewApi")
        public void applyBackground(Drawable background, boolean rebuild) {

            this.background = rebuild ? background.mutate() : background;

            if (this.background == null) {
                return;
            }

            View container = actionBarContainer;
            if (container != null) {
                container.setBackgroundDrawable(this.background);
                if (customActionBarView != null) {
                    customActionBarView.setBackgroundDrawable(this.background);
                }
            } else {
                actionBar.setBackgroundDrawable(this.background);
            }

            if (alpha == END_ALPHA) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alpha = this.background.getAlpha();
                }
            } else {
                setAlpha(alpha);
            }
        }

        /**
         * Set new ActionBar alpha value
         *
         * @param alpha must be in range [0...255]
         */
        public void setAlpha(int alpha) {
            if (background == null) {
                Logger.log("Set action bar background before setting the alpha level!");
                return;
            }

            if (!alphaLocked) {
                background.setAlpha(alpha);
            }

            this.alpha = alpha;

            if (actionBar != null) {
                View actionBarView = actionBar.getCustomView();
                if (actionBarView != null) {
                    actionBarView.invalidate();
                }
            }
        }
    }

    public void setActionBarTitle(CharSequence title, int color) {
        setActionBarTitleText(title, color);
    }

    /**
     * Uses opaque black as the title colour.
     */
    public void setActionBarTitle(CharSequence title) {
        setActionBarTitle(title, Color.parseColor("#000000"));
    }

    /**
     * Returns before onCreate has found the title views. Otherwise it shows the text and hides the
     * icon, in both the stored fields and a fresh lookup in the custom bar.
     */
    private void setActionBarTitleText(CharSequence title, int color) {

        if (titleTextView == null) {
            return;
        }
        titleTextView.setVisibility(View.VISIBLE);
        titleIconView.setVisibility(View.GONE);
        if (titleTextView != null) {
            titleTextView.setText(title);
            titleTextView.setTextColor(color);
        }

        TextView textView = (TextView) customActionBarView.findViewById(R.id.action_bar_title);
        ImageView imageView = (ImageView) customActionBarView.findViewById(R.id.action_bar_title_icon);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        if (textView != null) {
            textView.setText(title);
            textView.setTextColor(color);
        }
    }

    /**
     * Must be called after onCreate, because titleTextView is dereferenced without a null check.
     * It shows the image in place of the text title.
     */
    public void setActionBarTitle(int resId) {

        titleTextView.setVisibility(View.GONE);
        titleIconView.setVisibility(View.VISIBLE);
        if (titleIconView != null) {
            titleIconView.setImageResource(resId);
        }

        TextView textView = (TextView) customActionBarView.findViewById(R.id.action_bar_title);
        ImageView imageView = (ImageView) customActionBarView.findViewById(R.id.action_bar_title_icon);
        textView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public FadingActionBarHelper getFadingActionBarHelper() {
        return fadingActionBarHelper;
    }

    /**
     * The fragment recorded by setLastShowFragment sees the key first; returning true there
     * consumes it before the activity does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (lastShownFragment != null) {
            if (lastShownFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (lastShownFragment != null) {
            if (lastShownFragment.onKeyUp(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * super runs first and may pop the back stack or finish the activity. onSetup then goes to
     * whatever fragment was last recorded, because this method does not update lastShownFragment.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (lastShownFragment != null) {
            lastShownFragment.onSetup();
        }

    }

    public void setLastShowFragment(FragmentBase fragment) {
        lastShownFragment = fragment;
    }

    /**
     * Finds the loading views and installs the root_view touch listener the first time it runs.
     * The image must be an AnimationDrawable, because of the casts. While progressCancelable is
     * true, ACTION_DOWN on the root is consumed. Hiding resets progressCancelable and returns true
     * once the views are found.
     */
    private boolean showProgress(boolean isShow, boolean cancelable) {
        if (isShow) {
            progressCancelable = cancelable;
        }
        if (loadingView == null) {
            loadingContainer = (ViewGroup) findViewById(R.id.loading_container);
            loadingView = (ImageView) findViewById(R.id.loading_image);
            loadingView.setImageResource(R.drawable.loading_animation);
            findViewById(R.id.root_view).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (progressCancelable) {
                            return true;
                        }
                    }
                    return false;
                }

            });
        }
        if (loadingView == null) {
            return false;
        }
        if (isShow) {
            loadingContainer.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingView.getDrawable()).start();
        } else {
            progressCancelable = false;
            ((AnimationDrawable) loadingView.getDrawable()).stop();
            loadingContainer.setVisibility(View.GONE);
        }
        return true;
    }

    public boolean showProgressDialog(boolean isShow) {
        return showProgressDialog(isShow, false);
    }

    public boolean showProgressDialog(boolean isShow, boolean cancelable) {
        return showProgressDialog(isShow, null, cancelable);
    }

    /**
     * Returns false before the decor view exists. The prompt text is hidden on every call and
     * shown again only when showing with a non-empty prompt, so an old prompt is not left on
     * screen.
     */
    public boolean showProgressDialog(boolean isShow, String prompt, boolean cancelable) {
        if (!isActivityInited()) {
            Logger.log("activity base, activity is not initialzed");
            return false;
        }
        boolean ret = showProgress(isShow, cancelable);
        TextView loadingTextView = (TextView) loadingContainer.findViewById(R.id.loading_text);
        loadingTextView.setVisibility(View.GONE);
        if (isShow && !CommonUtils.isEmpty(prompt)) {
            loadingTextView.setText(prompt);
            loadingTextView.setVisibility(View.VISIBLE);
        }
        return ret;
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        // The analytics hook runs before the superclass and before the root fragment gets the
        // intent.
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        if (rootFragment != null) {
            rootFragment.handleNewIntent(intent);
        }
    }

    /**
     * Empty text is skipped. Without force, the same text within 3000 ms is dropped. lastToastTime
     * changes only when a toast is shown, so "Saved" at 0 ms, again at 2500 ms (dropped) and at
     * 3100 ms is shown twice. Different text is always shown. The previous toast in the field is
     * replaced without being cancelled.
     */
    protected void showToastIfNeeded(String prompt, boolean force) {
        if (CommonUtils.isEmpty(prompt)) {
            return;
        }
        if (!force) {
            // skip the same text shown again within 3 seconds
            if (prompt.equals(lastToastText) && System.currentTimeMillis() - lastToastTime < 3000) {
                return;
            }
        }
        lastToastText = prompt;
        toast = ToastUtils.makeToast(this, prompt);
        if (toast instanceof Toast) {
            VdsAgent.showToast(toast);
        } else {
            toast.show();
        }
        lastToastTime = System.currentTimeMillis();
    }

    protected void showToast(int prompt) {
        showToastIfNeeded(getResources().getString(prompt), false);
    }

    protected void showToast(String prompt) {
        showToastIfNeeded(prompt, false);
    }

    /**
     * Holds the panel adapters and the click listener that were active when backUpActionBarPanel
     * was called.
     */
    private class ActionBarPanelSnapshot {

        ActionBarPanel.PanelAdapter leftPanel, rightPanel;
        ActionBarPanel.PanelAdapter.OnPanelClickListener panelCallback;
    }

    /**
     * Records the current adapters, even if their views were removed. The listener comes from the
     * left adapter, or from the right one when there is no left adapter. The return value is the
     * depth, so two backups in a row return 0 and then 1.
     */
    public int backUpActionBarPanel() {
        ActionBarPanelSnapshot snapshot = new ActionBarPanelSnapshot();
        snapshot.leftPanel = leftPanel;
        snapshot.rightPanel = rightPanel;
        if (snapshot.leftPanel != null) {
            snapshot.panelCallback = snapshot.leftPanel.getOnPanelClickListener();
        } else if (snapshot.rightPanel != null) {
            snapshot.panelCallback = snapshot.rightPanel.getOnPanelClickListener();
        }
        backedUpPanels.add(snapshot);
        return backedUpPanels.size() - 1;
    }

    /**
     * Indexes at or past the end are ignored. The snapshot at index and all those above it are
     * dropped, so after backups 0 and 1, restoring 0 empties the list. A snapshot with no adapters
     * leaves the current panels as they are.
     */
    public void restoreActionBarPanel(int index) {
        if (index >= backedUpPanels.size()) {
            return;
        }
        ActionBarPanelSnapshot snapshot = backedUpPanels.get(index);

        for (int i = backedUpPanels.size() - 1; i >= index; i--) {
            backedUpPanels.remove(i);
        }

        if (snapshot.leftPanel == null && snapshot.rightPanel == null) {
            return;
        }

        setActionBarPanel(snapshot.leftPanel, snapshot.rightPanel, snapshot.panelCallback);
    }

    /**
     * Delegates to PermissionManager, which later receives the results through the two overrides
     * below.
     */
    public void checkPermission(String[] permissions, PermissionCallback callback) {
        PermissionManager.getInstance().checkPermission(this, permissions, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
    }

    /**
     * PermissionManager sees the request code before the monitors get onActivityResult2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionManager.getInstance().onActivityResult(this, requestCode);
        for (ActivityLifeCycleMonitor monitor : lifeCycleMonitors) {
            monitor.onActivityResult2(requestCode, resultCode, data);
        }

    }
}
