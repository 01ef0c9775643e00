/*
 * Read-only holder for the latest version. With no setters or value constructor, its fields are
 * filled only by reflection, as a JSON mapper does.
 */
package com.lantatec.android.ishare.jsonbean;

/**
 * 最新版本记录 (LatestVersionRequest 返回的 value)
 */
public class AppUpdateInfo {
    private String versionNo;
    private String versionInfo;
    private boolean isMustUpdate;

    public String getVersionNo() {
        return versionNo;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public boolean getIsMustUpdate() {
        return isMustUpdate;
    }
}
