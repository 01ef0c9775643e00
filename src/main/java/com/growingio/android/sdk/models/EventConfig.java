/*
 * Holds one event definition parsed from a JSON object, copied for editing, and written back as
 * JSON with the app and SDK versions added. The constructor reads keys in a fixed order, and
 * toJson and toString render the current fields.
 */
package com.growingio.android.sdk.models;

import android.text.TextUtils;

import com.growingio.android.sdk.collection.GConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class EventConfig {
  public String eventId;
  public String platform;
  public String eventType;
  public String eventName;
  String comment;
  public EventFilter attrs;
  public EventFilter filter;
  ScreenshotInfo screenshot;
  public String source;
  public boolean archived;

  public EventConfig() {}

  /**
   * Required keys use getString and getJSONObject, which throw when a key is absent. The catch is
   * empty, so fields after the first missing key keep their defaults: with no "platform", the
   * fields id, name and eventType are set, but source, attrs, filter and screenshot stay null.
   */
  public EventConfig(JSONObject eventJSON) {
    try {
      this.eventId = eventJSON.getString("id");
      this.eventName = eventJSON.getString("name");
      this.eventType = eventJSON.getString("eventType");
      this.platform = eventJSON.getString("platform");
      this.source = eventJSON.optString("source");
      this.attrs = EventFilter.fromJson(eventJSON.getJSONObject("attrs"));
      this.filter = EventFilter.fromJson(eventJSON.getJSONObject("filter"));
      // screenshot is optional (toJson writes an empty one), so its absence stops nothing.
      JSONObject screenshotJson = eventJSON.optJSONObject("screenshot");
      if (screenshotJson != null) this.screenshot = ScreenshotInfo.fromJson(screenshotJson);
      // This is true only when "status" is exactly "archived". An absent status gives an empty
      // string, which leaves archived false.
      this.archived = TextUtils.equals(eventJSON.optString("status"), "archived");
    } catch (JSONException e) {
    }
  }

  /**
   * screenshot, source and archived are left at defaults in the copy.
   */
  public EventConfig copy() {
    EventConfig r = new EventConfig();
    r.eventId = eventId;
    r.platform = platform;
    r.eventType = eventType;
    r.eventName = eventName;
    r.comment = comment;
    // Each filter goes through its own copy() rather than sharing the reference, and a null filter
    // stays null.
    r.attrs = attrs != null ? attrs.copy() : null;
    r.filter = filter != null ? filter.copy() : null;
    return r;
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("id", eventId);
      json.put("name", eventName);
      json.put("eventType", eventType);
      json.put("platform", platform);
      if (attrs != null) json.put("attrs", attrs.toJson());
      if (filter != null) json.put("filter", filter.toJson());
      // Putting a null value drops the key from the JSONObject, so a null comment, or a null id,
      // is left out of the output.
      json.put("comment", comment);
      json.put("appVersion", GConfig.sAppVersion);
      json.put("sdkVersion", "1.1.2_dcb91e54");
      if (!TextUtils.isEmpty(source)) json.put("source", source);
      JSONObject screenshotJson = new JSONObject();
      if (screenshot != null) screenshotJson = screenshot.toJson();
      // The screenshot key is always written, as an empty object when there is none.
      json.put("screenshot", screenshotJson);
    } catch (JSONException e) {
      // should not happen
    }
    return json;
  }

  @Override
  public String toString() {
    return toJson().toString();
  }
}
