// Stand-in for the GrowingIO SDK's EventFilter (not served by any registry): the conditions of an
// event definition, kept as the JSON text they came in.
package com.growingio.android.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFilter {
    private final String json;

    private EventFilter(String json) {
        this.json = json;
    }

    public static EventFilter fromJson(JSONObject json) {
        return new EventFilter(json.toString());
    }

    public EventFilter copy() {
        return new EventFilter(json);
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(json);
    }
}
