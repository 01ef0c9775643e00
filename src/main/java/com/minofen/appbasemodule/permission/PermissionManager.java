/*
 * Singleton that keeps each outstanding request under its request code until the activity forwards
 * the matching result. The activity must route onRequestPermissionsResult, and onActivityResult
 * after a trip to system settings, to this object. That removes the entry and runs the callback
 * once; codes not pending here are ignored. When nothing is missing, the callback runs at once
 * inside checkPermission.
 */
package com.minofen.appbasemodule.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限：只向系统申请尚未授予的权限，结果交给 PermissionCallback。
 */
public class PermissionManager {
    private static final PermissionManager instance = new PermissionManager();
    private final Map<Integer, Pending> pending = new HashMap<>();
    /** 请求码从这里起递增 (FragmentActivity 只接受低 16 位) */
    private int nextRequestCode = 0x7f00;

    private static class Pending {
        final String[] permissions;
        final PermissionCallback callback;

        Pending(String[] permissions, PermissionCallback callback) {
            this.permissions = permissions;
            this.callback = callback;
        }
    }

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    /** 全部已授予时直接回调 onGranted，否则申请未授予的那些 */
    public void checkPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = notGranted(activity, permissions);
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        int requestCode = nextRequestCode++;
        // The full requested list is stored, not just the missing part, so onActivityResult
        // rechecks every permission.
        pending.put(requestCode, new Pending(permissions, callback));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Removing the entry means a repeated delivery of the same code finds nothing and is
        // ignored.
        Pending request = pending.remove(requestCode);
        if (request == null) {
            return;
        }
        // 请求被打断时 grantResults 为空，按拒绝处理
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // One refusal is enough: for example, [GRANTED, DENIED] leads to onDenied.
                granted = false;
            }
        }
        if (granted) {
            request.callback.onGranted();
        } else {
            request.callback.onDenied();
        }
    }

    /** 从系统设置页返回时按当前授权状态回调 */
    public void onActivityResult(Activity activity, int requestCode) {
        // The outcome comes from the current grant state, not from any result data; the code
        // matches only if it is still pending from checkPermission.
        Pending request = pending.remove(requestCode);
        if (request == null) {
            return;
        }
        if (notGranted(activity, request.permissions).isEmpty()) {
            request.callback.onGranted();
        } else {
            request.callback.onDenied();
        }
    }

    /**
     * Returns the missing permissions in input order; a permission listed twice appears twice.
     */
    private static List<String> notGranted(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
