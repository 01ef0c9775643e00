// Stand-in for the JPush core's session store cn.jiguang.b.d.o (not served by any registry): JSON
// kept in a file of the app's files dir, and the upload of session reports to the stand-in server.
package cn.jiguang.b.d;

import android.content.Context;

import cn.jiguang.base.report.ReportSender;
import cn.jiguang.log.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class o {
    private static final String TAG = "JPush";

    /** The JSON kept under name, or null when there is none or the file can't be read. */
    public static JSONObject a(Context context, String name) {
        try (FileInputStream in = context.openFileInput(name)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** Keeps json under name; null removes it. */
    public static void a(Context context, String name, JSONObject json) {
        if (json == null) {
            context.deleteFile(name);
            return;
        }
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.warn(TAG, "can't keep " + name + ": " + e);
        }
    }

    /** Sends the session reports. */
    public static void a(Context context, JSONArray reports) {
        for (int i = 0; i < reports.length(); i++) {
            ReportSender.sendReport(context, reports.optJSONObject(i));
        }
    }

    /** Told the size of the data the session tracker is about to keep. */
    public static void a(Context context, int bytes) {
        Logger.debug(TAG, "session data: " + bytes + " bytes");
    }
}
