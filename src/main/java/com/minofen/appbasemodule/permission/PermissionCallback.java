package com.minofen.appbasemodule.permission;

/**
 * 权限请求的结果
 */
public interface PermissionCallback {
    /** 全部权限已授予 */
    void onGranted();

    /** 有权限被拒绝 */
    void onDenied();
}
