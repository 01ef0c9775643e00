// Stand-in for the JPush core's upload callback (not served by any registry).
package cn.jiguang.base.report;

public interface ReportCallback {
    /** code 0: the server took the reports. */
    void onResult(int code);
}
