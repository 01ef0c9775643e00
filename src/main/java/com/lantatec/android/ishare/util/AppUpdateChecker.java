/*
 * Asks the server for the latest version through UserApi. When the reported version number is
 * above the installed versionCode, it shows a VersionUpdateDialog with the release notes and the
 * must-update flag. Confirming opens a store web page built from the package name, and cancelling
 * only dismisses the dialog. The dialog is created once per checker and reused on later checks.
 */
package com.lantatec.android.ishare.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lantatec.android.ishare.api.UserApi;
import com.lantatec.android.ishare.appbase.AppManager;
import com.lantatec.android.ishare.jsonbean.AppUpdateInfo;
import com.lantatec.android.ishare.widget.dialog.VersionUpdateDialog;

public class AppUpdateChecker {
    VersionUpdateDialog updateDialog;
    UserApi requestClient;

    private AppUpdateInfo updateInfo;
    private Context context;

    public AppUpdateChecker(Context context) {
        this.context = context;
        this.requestClient = AppManager.getUserApi();
    }

    public void checkUpdate() {
        // Read before the request so the callback compares against the installed code. It is 0
        // when the package lookup fails, so then any server version above 0 counts as newer.
        final int versionCode = getVersionCode(context);
        requestClient.checkUpdate(new UserApi.Callback() {
            @Override
            public void onResult(int resultCode, String message, Object data, Object extra) {
                // resultCode is not checked, so data must be an AppUpdateInfo whose version number
                // parses as a decimal int. Example: server "12" against installed 11 shows the
                // dialog, while "11" does not.
                updateInfo = (AppUpdateInfo) data;
                if (Integer.parseInt(updateInfo.getVersionNo()) > versionCode) {
                    // Later checks on the same checker reuse the first dialog and its listener.
                    if (updateDialog == null) {
                        updateDialog = new VersionUpdateDialog(context, new VersionUpdateDialog.VersionUpdateListener() {
                            @Override
                            public void onCancel() {
                                updateDialog.dismiss();
                            }

                            @Override
                            public void onConfirm() {
                                //跳转应用宝
                                Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + context.getPackageName());
                                // ACTION_VIEW lets the system pick an app to show the page.
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                            }
                        });
                    }
                    updateDialog.showUpdate(updateInfo.getVersionInfo(), updateInfo.getIsMustUpdate());
                    updateDialog.show();
                }
            }
        });
    }

    /**
     * 获取当前版本代码
     */
    private int getVersionCode(Context context) {
        // Stays 0 if the package cannot be found.
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
