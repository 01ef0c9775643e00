// Stand-in for the GrowingIO SDK's ScreenshotInfo (not served by any registry): the screenshot of
// an event definition, kept as the JSON text it came in.
package com.growingio.android.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenshotInfo {
    private final String json;

    private ScreenshotInfo(String json) {
        this.json = json;
    }

    public static ScreenshotInfo fromJson(JSONObject json) {
        return new ScreenshotInfo(json.toString());
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(json);
    }
}
