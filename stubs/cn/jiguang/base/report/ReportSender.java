// Stand-in for the JPush core's report upload (not served by any registry). There is no push
// server: each report goes to {@link #received}, which a test reads, and the upload succeeds.
package cn.jiguang.base.report;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportSender {
    /** The reports the stand-in server has taken, oldest first. */
    public static final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

    public static void sendReport(Context context, JSONObject report) {
        received.add(report);
    }

    public static void sendReports(Context context, JSONArray reports, ReportCallback callback) {
        for (int i = 0; i < reports.length(); i++) {
            sendReport(context, reports.optJSONObject(i));
        }
        callback.onResult(0);
    }
}
