/*
 * Saves the session after a pause queued by b(Context, String), all under tracker.lock. It hands
 * pauseTime under z[16] and z[19] and, once, merges visits stored in the cached session JSON ahead
 * of the in-memory ones. It rewrites the whole list under z[14] as an array of one-key objects,
 * then adds duration, z[17], sessionId and process fields. The result is kept as sessionJson and
 * passed to o.a under z[6], the key d(Context) loads from. A null context makes the task do
 * nothing.
 */
package cn.jiguang.a.a.d;

import android.content.Context;

import cn.jiguang.b.d.o;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class d implements Runnable {
    final b_2 tracker;
    final Context context;

    d(b_2 tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public final void run() {
        String[] strings = b_2.z;
        if (context != null) {
            synchronized (tracker.lock) {
                // The z[16] value is what the next first resume compares against when deciding on
                // a new session.
                cn.jiguang.a.b.c.a().b(context, strings[16], tracker.pauseTime);
                cn.jiguang.a.b.c.a().b(context, strings[19], tracker.pauseTime);
                if (tracker.storedVisitsToLoad) {
                    tracker.storedVisitsToLoad = false;
                    // Only a continuing session merges, since a new session clears the cache. Only
                    // the first key of each stored entry is read, and an entry whose value is not
                    // a long is logged and skipped.
                    if (!tracker.newSession && tracker.d(context) != null) {
                        JSONArray storedRecords = tracker.d(context).optJSONArray(strings[14]);
                        if (storedRecords != null) {
                            ArrayList<a_2> records = new ArrayList<a_2>();
                            for (int i = 0; i < storedRecords.length(); i++) {
                                try {
                                    JSONObject entry = storedRecords.optJSONObject(i);
                                    if (entry != null) {
                                        Iterator<String> keys = entry.keys();
                                        if (keys.hasNext()) {
                                            String next = keys.next();
                                            records.add(new a_2(next, entry.getLong(next)));
                                        }
                                    }
                                } catch (Exception ex) {
                                    cn.jiguang.c.d.i(strings[1], ex.getMessage());
                                }
                            }
                            // Stored records come first so the list runs oldest to newest; visits
                            // is then swapped for the merged list.
                            records.addAll(tracker.visits);
                            tracker.visits = new ArrayList<a_2>();
                            tracker.visits.addAll(records);
                        }
                    }
                }
                JSONObject cachedJson = tracker.d(context);
                if (cachedJson == null) {
                    cachedJson = new JSONObject();
                }
                JSONArray array = new JSONArray();
                // The full list is rewritten each run, so the z[14] array replaces the previous
                // one instead of growing it.
                for (int i = 0; i < tracker.visits.size(); i++) {
                    a_2 record = tracker.visits.get(i);
                    JSONObject json = new JSONObject();
                    try {
                        json.put(record.name, record.seconds);
                        array.put(json);
                    } catch (JSONException ex) {
                    }
                }
                if (array.length() > 0) {
                    try {
                        cachedJson.put(strings[14], array);
                    } catch (JSONException ex) {
                    }
                }
                if (cachedJson.length() > 0) {
                    try {
                        // With no saved start (0), duration is pauseTime minus visitStart, falling
                        // back to 10 when that gap is not positive, and visitStart is saved as the
                        // start; for example 160000 − 100000 ms gives 60 s. Otherwise duration is
                        // pauseTime minus the saved start, so 400000 − 100000 gives 300.
                        long savedStart = cn.jiguang.a.b.c.a().a(context, strings[15], 0L);
                        long duration;
                        if (savedStart == 0) {
                            long elapsed = tracker.pauseTime - tracker.visitStart;
                            duration = elapsed > 0 ? elapsed / 1000 : 10;
                            cn.jiguang.a.b.c.a().b(context, strings[15], tracker.visitStart);
                        } else {
                            duration = (tracker.pauseTime - savedStart) / 1000;
                        }
                        cachedJson.put(strings[13], duration);
                        cachedJson.put(strings[17], cn.jiguang.b.a.a_2.q());
                        String sessionKey = strings[18];
                        cachedJson.put(sessionKey, tracker.sessionId);
                        // Any exception, including from the comma split in b_2.a, skips the
                        // remaining puts, but the partly filled object is still kept.
                        b_2.a(cachedJson);
                    } catch (Exception ex) {
                    }
                    tracker.sessionJson = cachedJson;
                    if (tracker.sessionJson != null) {
                        try {
                            // The byte length of the JSON text in the encoding named by z[12] is
                            // passed to o.a.
                            o.a(context, cachedJson.toString().getBytes(strings[12]).length);
                        } catch (UnsupportedEncodingException ex) {
                        } catch (Exception ex) {
                            cn.jiguang.c.d.i(strings[1], ex.getMessage());
                        }
                    }
                    o.a(context, strings[6], cachedJson);
                }
                return;
            }
        }
    }
}
