/*
 * Hosts a ZAWebView page inside a fragment and bridges the page's script calls to native screens:
 * camera and gallery pickers, the share dialog, PDF and Excel viewers, login and logout, and
 * action-bar menus and header styling. Page calls arrive through jsCallback, which stores pending
 * state such as callbackName or loginResult and then starts an activity for a result.
 * onActivityResult routes each request code back to the page through invokeJavaScriptMethod,
 * invokeJsByLogin or notifyPdfResult. File inputs reach onShowFileChooser or onOpenFileChooser,
 * and the pending ValueCallback is held until deliverFileResult answers it once. After login, the
 * user's tag is sent to JPush, with a delayed retry on certain failure codes.
 */
package com.lantatec.android.ishare.fragment.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.activity.AboutActivity;
import com.lantatec.android.ishare.activity.LoginActivity;
import com.lantatec.android.ishare.activity.MainActivity;
import com.lantatec.android.ishare.activity.PDFActivity;
import com.lantatec.android.ishare.appbase.AppConfig;
import com.lantatec.android.ishare.appbase.AppManager;
import com.lantatec.android.ishare.util.AppStatusUtil;
import com.lantatec.android.ishare.util.DownloadHelper;
import com.lantatec.android.ishare.util.ImageUtils;
import com.lantatec.android.ishare.webview.ZAWebChromeClient;
import com.lantatec.android.ishare.webview.ZAWebView;
import com.lantatec.android.ishare.widget.share.ShareDialog;
import com.minofen.appbasemodule.permission.PermissionCallback;
import com.minofen.appbasemodule.utils.ActivityStack;
import com.minofen.appbasemodule.utils.CommonUtils;
import com.minofen.appbasemodule.utils.FileUtils;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.FragmentBase;
import com.minofen.appbasemodule.webview.LocalShareData;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 与WEB页交互的页面
 */
public class WebViewFragment extends FragmentBase implements ZAWebChromeClient.OnShowFileChooserListener {

    /**
     * Assigned in onViewCreated; every bridge callback and result handler uses it, so they all
     * assume the view has been created.
     */
    protected ZAWebView webView;
    private boolean isFirstLoad = true;
    private boolean isLoading = false;
    int loadCount = 0;
    /**
     * Name of the page's JavaScript function that receives the base64 image for request 100. It is
     * set by userCamera, userPhotos and takeUserImage, so a later call overwrites an earlier
     * pending one. startImageActivity also reads it to decide cropping.
     */
    private String callbackName;
    /**
     * Held from appLogin until request 101 returns, then filled with route and token and sent back
     * to the page.
     */
    ZAWebView.LoginToJsResult loginResult;
    ImageUtils imageUtils;

    /**
     * Set only when the host is MainActivity. Otherwise it stays null, and progress, tab-selection
     * and title-alpha calls from the page are dropped.
     */
    PageStatusListener pageListener;
    private View rootView;
    private Context context;
    /**
     * The current left and right panels are always passed together to setActionBarPanel, so
     * updating one side re-applies the other unchanged.
     */
    ActionBarPanel.PanelAdapter leftMenuBar;
    ActionBarPanel.PanelAdapter rightMenuBar;
    /**
     * A null item on a side means a click on that side acts as a back button instead of calling
     * the page.
     */
    ZAWebView.MenuItemData leftMenuItem;
    ZAWebView.MenuItemData rightMenuItem;

    /**
     * Message 1000 carries a Set<String> of tags for JPushInterface.setTags. updateTags uses it
     * for the first send and tagAliasCallback for retries. onDestroy removes queued 1000 messages.
     */
    private final Handler tagHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    JPushInterface.setTags(getActivity(), (Set<String>) msg.obj, tagAliasCallback);
                    break;
            }
        }
    };

    /**
     * Receives the outcome of setTags. Nothing is done once the host activity is gone. Only the
     * two listed codes are retried, and they keep being rescheduled every minute for as long as
     * JPush keeps returning them.
     */
    private TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            if (!AppStatusUtil.isActivityAlive(getActivity())) {
                return;
            }

            // 设置失败时一分钟后重试
            if (code == 6002 || code == 6014) {
                // Re-sends the tag set JPush reported back rather than re-reading user info. The
                // 60000 ms delay is one minute.
                tagHandler.sendMessageDelayed(tagHandler.obtainMessage(1000, tags), 60000);
            }
        }
    };


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 远程调试 chrome://inspect, 只在可调试的包里打开
        ZAWebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        setLayoutRes(R.layout.webview_root_layout);
        // The cast is guarded only by the MainActivity check, so MainActivity has to implement
        // PageStatusListener or this line throws ClassCastException.
        if (getActivity() instanceof MainActivity) {
            pageListener = (PageStatusListener) getActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        context = view.getContext();
        webView = (ZAWebView) view.findViewById(R.id.webview);
        // The target page comes from the host's launch intent. If it is the home URL, it is
        // blanked. A non-MainActivity host then clears the whole activity stack and starts
        // MainActivity, which loads home through the else branch below, so home is only ever shown
        // inside MainActivity.
        String url = getActivity().getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url) && !url.equals("")) {
            if (url.equals(AppConfig.getHomeUrl())) {
                url = "";
                if (!(getActivity() instanceof MainActivity)) {
                    ActivityStack.getInstance().finishAll();
                    Intent it = new Intent(getActivity(), MainActivity.class);
                    startActivity(it);
                }
            }
        }

        webView.setWebChromeClient(new ZAWebChromeClient()); // 为X5浏览器独写


        // A non-empty URL loads directly. An empty URL loads home only in MainActivity; any other
        // host loads nothing.
        if (!CommonUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            if (getActivity() instanceof MainActivity) {
                // 首页
                webView.loadUrl(AppConfig.getHomeUrl());
            }
        }



        webView.clearCache(true);
        webView.clearHistory();
        // This client replaces the one set above and registers the fragment as the file-chooser
        // listener, so page file inputs reach onShowFileChooser and onOpenFileChooser.
        ZAWebChromeClient tbsWebChromeClient = new ZAWebChromeClient(); // 为X5浏览器独写
        tbsWebChromeClient.setOnShowFileChooserListener(this);
        webView.setWebChromeClient(tbsWebChromeClient);
        // Routes the page's bridge calls to the jsCallback object defined below.
        webView.setWebViewScriptCallback(jsCallback);
        imageUtils = ImageUtils.getInstance();
        // A back press while the web view has focus walks web history first. Returning false lets
        // the key go on to the host when there is no history left.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 表示按返回键时的操作
                    if (goBackIfPossible()) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 宿主收到的新 intent: 打开其中的 url
     */
    @Override
    public void handleNewIntent(Intent newIntent) {
        // Unlike onViewCreated, no home-URL check is made here, so a home URL is loaded in place.
        super.handleNewIntent(newIntent);
        String url = newIntent.getStringExtra("url");
        if (!CommonUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Lets the host call a page function by name with one string argument.
     */
    public void callJavaScript(String methodName, String args) {
        webView.invokeJavaScriptMethod(methodName, args);
    }

    /**
     * Handles a back key forwarded by the host with the same rule as the view's key listener,
     * deferring to the base class when there is no history.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 表示按返回键时的操作
            if (goBackIfPossible()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when the back-forward list is past its first entry and the current item
     * has an original URL. Cookies for that URL are synced before goBack. Example: with history
     * [home, detail] at index 1, it syncs detail's cookies, moves to home and returns true. At
     * index 0 it returns false and the caller decides whether to finish the host.
     */
    private boolean goBackIfPossible() {
        if (this.webView != null && this.webView.copyBackForwardList().getCurrentIndex() > 0 && this.webView.copyBackForwardList() != null && this.webView.copyBackForwardList().getCurrentItem() != null && this.webView.copyBackForwardList().getCurrentItem().getOriginalUrl() != null) {
            String url = this.webView.copyBackForwardList().getCurrentItem().getOriginalUrl();
            this.webView.synCookies(getActivity(), url);
            this.webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Bridge methods run when page script calls them. Most record what the page is waiting for and
     * start an activity; the answer is sent later from onActivityResult.
     */
    ZAWebView.webViewJavaScriptCallback jsCallback = new ZAWebView.webViewJavaScriptCallback() {
        // 打开"关于"页面
        @Override
        public void openAppAboutActivity() {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        }

        // 调用摄像头拍照
        @Override
        public void userCamera(String cbName) {
            // Needs camera plus both storage permissions. Once granted, it opens this app's
            // capture picker with request 100. Case 100 then base64-encodes the chosen file and
            // passes it to callbackName.
            callbackName = cbName;
            checkPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {

                @Override
                public void onDenied() {
                    showToastRes(R.string.getPermission_fail);
                }

                @Override
                public void onGranted() {
                    startImageActivity("com.lantatec.android.ishare.imageselect.capture", 100);
                }
            });

        }

        //调用相册选图
        @Override
        public void userPhotos(String cbName) {
            // Same flow as userCamera without the camera permission, using the gallery action.
            callbackName = cbName;
            checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {

                @Override
                public void onDenied() {
                    showToastRes(R.string.getPermission_fail);
                }

                @Override
                public void onGranted() {
                    startImageActivity("com.lantatec.android.ishare.imageselect.gallery", 100);
                }
            });
        }

        // 修改头像
        @Override
        public void takeUserImage(String cbname) {
            // Uses the combined "all" picker. Cropping is switched on only when cbname is
            // "headCb".
            callbackName = cbname;
            // 检查权限
            checkPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {

                @Override
                public void onDenied() {
                    showToastRes(R.string.getPermission_fail);
                }

                @Override
                public void onGranted() {
                    startImageActivity("com.lantatec.android.ishare.imageselect.all", 100);
                }
            });
        }

        //调用原生分享
        @Override
        public void appLocalShare(final LocalShareData shareData) {
            // Only share result 0 is answered, by calling the page's shareData.cbname with an
            // empty string; any other result gets no reply.
            ShareDialog dialog = new ShareDialog(getActivity(), shareData);
            dialog.setResultListener(new ShareDialog.ShareResultListener() {
                @Override
                public void onResult(int shareResult) {
                    if (shareResult == 0) {
                        webView.invokeJavaScriptMethod(shareData.cbname, "");
                    }
                }
            });
            dialog.show();
        }

        @Override
        public void closeWebview() {
            // Finishes the host whatever its type, MainActivity included.
            exitActivity();
        }

        @Override
        public void setLeftWebViewMenu(ZAWebView.MenuItemData menuItem) {
            setMenu(ActionBarPanel.Side.LEFT, menuItem);
        }


        @Override
        public void setRightWebViewMenu(ZAWebView.MenuItemData menuItem) {
            setMenu(ActionBarPanel.Side.RIGHT, menuItem);
        }

        /**
         * 将H5传来的标题栏颜色值交给宿主页面
         *
         * @param bgcolor 标题栏颜色值
         */
        @Override
        public void titleColorSet(float bgcolor) {
            if (pageListener != null) {
                pageListener.setTitleBarAlpha(bgcolor);
            }
        }

        // Derives the header from the page's title and type. Titles "一保到位" and "我的" hide the
        // action bar and stop before any styling. "产品中心" and "精选资讯" get the bg_common_action
        // background, no side panels and setTitleWithColor. All other titles get a white
        // background and a back icon. Example: title "精选资讯" with type "index" clears web history,
        // shows the bar, removes both panels and uses bg_common_action.
        @Override
        public void appSetH5Header(String title, String type) {

            // The page can call in after the fragment is detached; without an activity there is no
            // action bar to style.
            if (getActivity() == null) {
                return;
            }

            boolean titleentry = (("产品中心".equals(title)) || ("精选资讯".equals(title))) ? true : false;
            //是否是首页
            boolean indexentry = (("index".equals(type))) ? true : false;
            // 是否显示标题栏
            boolean isShow = (("一保到位".equals(title)) || ("我的".equals(title))) ? false : true;
            //背景类型 产品中心和精选资讯为0 其余为1
            int result = (titleentry) ? 0 : 1;

            // Clearing history here stops back navigation from returning past the home page, since
            // goBackIfPossible then sees index 0.
            if (indexentry) {//如果是首页 将历史记录清空
                webView.clearHistory();
            }

            // The host hears of the selected page before the bar's visibility changes, including
            // for titles that hide the bar.
            if (pageListener != null) {
                pageListener.setSelectPage(title, isShow);
            }
            setActionBarVisible(isShow);
            if (!isShow) {
                return;
            }


            int colorId = result == 0 ? R.drawable.bg_common_action : R.drawable.bg_white;

            if (result == 0) {
                leftMenuBar = null;
                rightMenuBar = null;
                setActionBarPanel(leftMenuBar, null, null);
                setTitleWithColor(title, -1);
            } else {
                setLeftNavIcon(R.mipmap.icon_back);
                setTitle(title);
            }

            Drawable drawable = ContextCompat.getDrawable(getActivity(), colorId);
            setActionBarBackground(drawable);
        }

        //打开PDF
        @Override
        public void readPdf(final String path, final String title) {
            // Downloads under the "pdf" type. On success, PDFActivity gets the local path, the
            // original URL and the title if present, with request 1002, and handlePdfResult
            // reports back. Failure and cancel are reported at once with a null method name.
            DownloadHelper.download(getActivity(),"pdf", path, new DownloadHelper.DownloadCallback() {
                @Override
                public void onSuccess(String filePath) {
                    Intent intent = new Intent(getContext(), PDFActivity.class);
                    intent.putExtra("path", filePath);
                    intent.putExtra("url", path);
                    if(!CommonUtils.isEmpty(title)){
                        intent.putExtra("title", title);
                    }
                    startActivityForResult(intent, 1002);
                }

                @Override
                public void onError(String result) {
                    webView.notifyPdfResult(null, ZAWebView.STATUS_DOWNLOAD_FAILED, result);
                }

                @Override
                public void onCancel() {
                    webView.notifyPdfResult(null, ZAWebView.STATUS_DOWNLOAD_CANCEL, "取消下载");
                }
            });
        }

        //打开EXCEL
        @Override
        public void readExcel(final String path, JSONObject jsonObject) {
            // Downloads under the "excel" type and opens the file in an external viewer with
            // request 1003.
            DownloadHelper.download(getActivity(),"excel", path, new DownloadHelper.DownloadCallback() {
                @Override
                public void onSuccess(String filePath) {
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    File file = new File(filePath);
                    String type = FileUtils.getMimeType(file);

                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
                    // Falls back to the Excel MIME type when FileUtils cannot determine one.
                    target.setDataAndType(uri, TextUtils.isEmpty(type) ? "application/vnd.ms-excel" : type);

                    try {
                        startActivityForResult(target, 1003);
                    } catch (ActivityNotFoundException e) {
                        // When no app can view the file, only a toast is shown, and request 1003
                        // never returns.
                        Toast.makeText(getContext(), "No Application Available to View Excel", Toast.LENGTH_SHORT)
                                .show();
                    }
                }

                @Override
                public void onError(String result) {
                    // The "excel" method name lets the page tell these results apart from PDF
                    // ones, which use null.
                    webView.notifyPdfResult("excel", ZAWebView.STATUS_DOWNLOAD_FAILED, result);
                }

                @Override
                public void onCancel() {
                    webView.notifyPdfResult("excel", ZAWebView.STATUS_DOWNLOAD_CANCEL, "取消下载");
                }
            });
        }

        @Override
        public void appLogin(ZAWebView.LoginToJsResult result) {
            JPushInterface.cleanTags(getActivity(), 0);
            AppManager.getInstance().clearUserInfo();
            clearCookies(getActivity());
            loginResult = result;
            Intent it = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(it, 101);
        }

        private void clearCookies(Context context) {
            // createInstance comes before the getInstance call below, which uses the instance made
            // here. sync then flushes the cookie removal.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void appLogout() {
            JPushInterface.cleanTags(getActivity(), 0);
            AppManager.getInstance().clearUserInfo();
            Intent it = new Intent(getActivity(), LoginActivity.class);
            startActivity(it);
            exitActivity();
        }

        // 显示或隐藏loading进度
        @Override
        public void showAppLocalProgress(boolean isOpen) {
            // Forwarded only when a MainActivity host is listening.
            if (pageListener != null) {
                pageListener.onWebViewLoadStatus(isOpen);
            }
        }
    };

    /**
     * Relies on the fragment still being attached, since getActivity is not checked.
     */
    private void exitActivity() {
        getActivity().finish();
    }

    /**
     * Builds a one-panel left adapter holding just the icon and clears leftMenuItem, so earlier
     * page menus stop applying. The right panel is dropped both on screen and in rightMenuBar.
     * Tapping the icon goes back in web history; with no history it finishes any host except
     * MainActivity, where it does nothing.
     */
    public void setLeftNavIcon(final int iconRes) {
        if (getActivity() == null) {
            return;
        }
        leftMenuBar = new ActionBarPanel.PanelAdapter(getActivity(), ActionBarPanel.Side.LEFT);
        leftMenuItem = null;
        Drawable drawable = ContextCompat.getDrawable(getActivity(), iconRes);
        leftMenuBar.addPanel(drawable, null);
        leftMenuBar.setPanelVisible(0, true);
        setActionBarPanel(leftMenuBar, null, new ActionBarPanel.PanelAdapter.OnPanelClickListener() {

            @Override
            public void onPanelClick(ActionBarPanel.Side side, ActionBarPanel.PanelAdapter adapter, View v, int position) {
                if (side == ActionBarPanel.Side.LEFT && position == 0) {
                    if (!goBackIfPossible()) {
                        if (!(getActivity() instanceof MainActivity)) {
                            exitActivity();
                        }
                    }
                }
            }
        });
        rightMenuBar = null;
    }

    /**
     * 页面设置的左侧或右侧菜单: 文字或眼睛图标, 点击时调用页面的 cbname。
     * 左侧没有页面菜单时是返回按钮。
     */
    private void setMenu(ActionBarPanel.Side side, ZAWebView.MenuItemData menuItem) {
        if (getActivity() == null) {
            return;
        }
        ActionBarPanel.PanelAdapter menuBar = new ActionBarPanel.PanelAdapter(getActivity(), side);

        Drawable drawable = null;

        // Only these two exact image names map to icons. Any other value leaves the drawable null,
        // so the panel shows only the text.
        if ("eye_open.png".equals(menuItem.image)) {
            drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.icon_home_xianshi);
        }
        if ("eye_close.png".equals(menuItem.image)) {
            drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.icon_home_buxianshi);
        }

        menuBar.addPanel(drawable, menuItem.text);
        menuBar.setPanelVisible(0, true);
        if (side == ActionBarPanel.Side.LEFT) {
            leftMenuBar = menuBar;
            leftMenuItem = menuItem;
        } else {
            rightMenuBar = menuBar;
            rightMenuItem = menuItem;
        }

        // Re-applies both sides with one listener that picks the item for the clicked side.
        // Example: with a right item whose text is an edit label and whose cbname is "onEdit",
        // tapping it calls onEdit(""), while a left side with no item still behaves as back.
        setActionBarPanel(leftMenuBar, rightMenuBar, new ActionBarPanel.PanelAdapter.OnPanelClickListener() {

            @Override
            public void onPanelClick(ActionBarPanel.Side side, ActionBarPanel.PanelAdapter adapter, View v, int position) {
                // Each adapter here holds a single panel, so only position 0 is handled.
                if (position != 0) {
                    return;
                }
                ZAWebView.MenuItemData item = side == ActionBarPanel.Side.LEFT ? leftMenuItem : rightMenuItem;
                if (item != null) {
                    webView.invokeJavaScriptMethod(item.cbname, "");
                } else if (!goBackIfPossible()) {
                    if (!(getActivity() instanceof MainActivity)) {
                        exitActivity();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Requests 110, 1002 and 1003 are handled before the RESULT_OK check because they must
        // answer the page even on cancel. Image (100) and login (101) results are used only when
        // the result is OK.
        if (requestCode == 110) {
            onFileChosen(resultCode, data);
            return;
        }
        if (requestCode == 1002) {
            handlePdfResult(data, null);
            return;
        }
        if (requestCode == 1003) {
            handlePdfResult(data, "excel");
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                if (data != null) {
                    String filePath = data.getStringExtra("file");
                    // An empty encoding means the file could not be read; the page is not called,
                    // and a "file not found" toast is shown instead.
                    String fileb64Data = imageUtils.encodeImageToBase64(filePath);
                    if (CommonUtils.isEmpty(fileb64Data)) {
                        showToast("文件不存在");
                    } else {
                        webView.invokeJavaScriptMethod(callbackName, fileb64Data);
                    }
                }
                break;
            case 101:
                // Cookies for the current page are synced so it sees the new session. If the user
                // is still logged out, route is blanked; otherwise the user's tag is sent to
                // JPush. A null token is sent as an empty string.
                webView.synCookies(getActivity(), webView.getUrl());
                if (loginResult != null) {
                    if (!AppManager.getInstance().isLogin()) {
                        loginResult.route = "";
                    } else {
                        updateTags();
                    }
                    String token = AppManager.getInstance().getUserInfo().getUserToken();
                    loginResult.token = token == null ? "" : token;
                    // 界面重建过就没有等着的回调 (loginResult 为 null)
                    webView.invokeJsByLogin(loginResult);
                }
                break;
        }
    }

    /**
     * A missing result intent is treated as empty, so the defaults apply. Example: PDFActivity
     * closing without setting a result tells the page STATUS_READ_SUCCESS with a null message.
     */
    private void handlePdfResult(Intent data, String method) {
        if (data == null) {
            data = new Intent();
        }
        int resultCode = data.getIntExtra("resultCode", ZAWebView.STATUS_READ_SUCCESS);
        String result = data.getStringExtra("message");
        webView.notifyPdfResult(method, resultCode, result);
    }

    /**
     * The stored tag is sent as one whole string, not split. It passes through filterValidTags and
     * goes out via message 1000; an empty tag sends nothing.
     */
    private void updateTags() {
        String tags = AppManager.getInstance().getUserInfo().getTag();
        if (!CommonUtils.isEmpty(tags)) {
            Set<String> set = new HashSet<String>();
            set.add(tags);
            tagHandler.sendMessage(tagHandler.obtainMessage(1000, JPushInterface.filterValidTags(set)));
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending first send or one-minute retry so setTags is not called for a
        // destroyed fragment.
        if (tagHandler != null) tagHandler.removeMessages(1000);
        super.onDestroy();
    }

    /**
     * setPackage restricts the implicit action to this app, so only its own picker activity can
     * receive it.
     */
    private void startImageActivity(String action, int requestCode) {
        Intent intent = new Intent(action);
        // 只有网页要头像 (100) 时裁剪; 文件选择器 (110) 不看上次的回调名
        if ("headCb".equals(callbackName) && requestCode == 100) {
            intent.putExtra("crop", true);
        } else {
            intent.putExtra("crop", false);
        }
        intent.setPackage(getActivity().getPackageName());
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * Pending page callbacks: the single-Uri one comes from onOpenFileChooser and the array one
     * from onShowFileChooser. deliverFileResult answers and clears both.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;

    @Override
    public void onOpenFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        uploadMessage = callback;
        requestFileChooser();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        uploadMessageArray = filePathCallback;
        requestFileChooser();
        return true;
    }

    /**
     * The page's accept type and capture hints are not passed on; the picker always uses the "all"
     * action with request 110.
     */
    private void requestFileChooser() {
        checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionCallback() {
            @Override
            public void onDenied() {
                showToastRes(R.string.getPermission_fail);
                // 网页在等选择结果: 给它空值, 下次还能再选
                deliverFileResult(Activity.RESULT_CANCELED, null);
            }

            @Override
            public void onGranted() {
                startImageActivity("com.lantatec.android.ishare.imageselect.all", 110);
            }
        });
    }

    /**
     * With nothing pending there is no one to answer, for example after the fragment was
     * recreated.
     */
    private void onFileChosen(final int resultCode, Intent data) {
        if (uploadMessage == null && uploadMessageArray == null) {
            return;
        }
        deliverFileResult(resultCode, data);
    }

    private void deliverFileResult(final int resultCode, Intent data) {
        String filePath = data != null ? data.getStringExtra("file") : null;
        if (filePath == null) filePath = "";
        File file = new File(filePath);
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            if (uploadMessage != null) uploadMessage.onReceiveValue(uri);
            if (uploadMessageArray != null) {
                Uri[] uris = new Uri[]{uri};
                uploadMessageArray.onReceiveValue(uris);
            }
        } else {
            // 没选到文件 (取消或文件不在) 也要回答网页, 否则它不会再打开选择器
            if (uploadMessage != null) uploadMessage.onReceiveValue(null);
            if (uploadMessageArray != null) uploadMessageArray.onReceiveValue(null);
        }
        // Clearing both callbacks after answering lets the next file input start fresh.
        uploadMessage = null;
        uploadMessageArray = null;
    }

    /**
     * 宿主页面的状态回调
     */
    public interface PageStatusListener {
        /**
         * 显示或隐藏加载进度
         *
         * @param isLoading true 为显示
         */
        void onWebViewLoadStatus(boolean isLoading);

        //MainActivity 设置TAB改变状态
        void setSelectPage(String title, boolean isShow);

        /**
         * Receives the float the page passed to titleColorSet, unchanged.
         */
        void setTitleBarAlpha(float alpha);
    }
}
