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
    final b_2 b;
    final Context a;

    d(b_2 tracker, Context context) {
        this.b = tracker;
        this.a = context;
    }

    @Override
    public final void run() {
        String[] strings = b_2.z;
        if (a != null) {
            synchronized (b.s) {
                cn.jiguang.a.b.c.a().b(a, strings[16], b.j);
                cn.jiguang.a.b.c.a().b(a, strings[19], b.j);
                if (b.m) {
                    b.m = false;
                    if (!b.k && b.d(a) != null) {
                        JSONArray storedRecords = b.d(a).optJSONArray(strings[14]);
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
                            records.addAll(b.g);
                            b.g = new ArrayList<a_2>();
                            b.g.addAll(records);
                        }
                    }
                }
                JSONObject cachedJson = b.d(a);
                if (cachedJson == null) {
                    cachedJson = new JSONObject();
                }
                JSONArray array = new JSONArray();
                for (int i2 = 0; i2 < b.g.size(); i2++) {
                    a_2 record = b.g.get(i2);
                    JSONObject json = new JSONObject();
                    try {
                        json.put(record.a, record.b);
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
                        long savedStart = cn.jiguang.a.b.c.a().a(a, strings[15], 0L);
                        long duration;
                        if (savedStart == 0) {
                            long elapsed = b.j - b.p;
                            duration = elapsed > 0 ? elapsed / 1000 : 10;
                            cn.jiguang.a.b.c.a().b(a, strings[15], b.p);
                        } else {
                            duration = (b.j - savedStart) / 1000;
                        }
                        cachedJson.put(strings[13], duration);
                        String string = strings[17];
                        cachedJson.put(string, cn.jiguang.b.a.a_2.q());
                        String sessionKey = strings[18];
                        cachedJson.put(sessionKey, b.f);
                        b_2.a(cachedJson);
                    } catch (Exception ex) {
                    }
                    b.r = cachedJson;
                    if (b.r != null) {
                        try {
                            o.a(a, cachedJson.toString().getBytes(strings[12]).length);
                        } catch (UnsupportedEncodingException ex) {
                        } catch (Exception ex) {
                            cn.jiguang.c.d.i(strings[1], ex.getMessage());
                        }
                    }
                    o.a(a, strings[6], cachedJson);
                }
                return;
            }
        }
    }
}
