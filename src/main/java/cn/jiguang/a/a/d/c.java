/*
 * Session check queued by a(Context, String) on the tracker's executor. The first run compares
 * resumeTime with the value read for z[16], which the d task hands over on pause; later runs
 * compare with pauseTime. A gap over sessionTimeout seconds starts a new session: a fresh start
 * record and any cached session JSON are sent together to o.a. The cached JSON is tagged and then
 * cleared along with visits. Otherwise sessionId is read back for z[18].
 */
package cn.jiguang.a.a.d;

import android.content.Context;

import cn.jiguang.b.d.o;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class c implements Runnable {
	final b_2 tracker;
	final Context context;

	c(b_2 tracker, Context context) {
		this.tracker = tracker;
		this.context = context;
	}

	@Override
	public final void run() {
		String[] strings = b_2.z;
		if (!cn.jiguang.b.a.d.d()) {
			cn.jiguang.c.d.g(strings[1], strings[26]);
			return;
		}
		if (tracker.firstResume) {
			tracker.firstResume = false;
			cn.jiguang.c.d.c(strings[1],
					strings[23]);
			long previousLaunchTime = cn.jiguang.a.b.c.a().a(
					context, strings[16],
					-1L);
			if (previousLaunchTime == -1L) {
				tracker.newSession = true;
			} else {
				// Strict comparison: with a timeout of 30, a gap of exactly 30000 ms keeps the
				// session.
				tracker.newSession = (tracker.resumeTime - previousLaunchTime) > tracker.sessionTimeout * 1000L;
			}
		} else {
			tracker.newSession = (tracker.resumeTime - tracker.pauseTime) > tracker.sessionTimeout * 1000L;
		}
		if (tracker.newSession) {
			cn.jiguang.c.d.c(strings[1],
					strings[25]);
			JSONArray array = new JSONArray();
			JSONObject startJson = tracker.a(context, tracker.resumeTime);
			if (startJson != null) {
				array.put(startJson);
			}
			JSONObject pending = null;
			synchronized (tracker.lock) {
				JSONObject cachedJson = tracker.d(context);
				if (cachedJson != null && cachedJson.length() > 0) {
					try {
						cachedJson.put(strings[27],
								strings[24]);
						cachedJson.put(strings[17],
								cn.jiguang.b.a.a_2.q());
					} catch (Exception ex) {
					}
					o.a(context, strings[6],
							null);
					tracker.sessionJson = null;
					tracker.visits = new ArrayList<a_2>();
					pending = cachedJson;
				}
			}
			if (pending != null && pending.length() > 0) {
				array.put(pending);
			}
			o.a(context, array);
		} else {
			tracker.sessionId = cn.jiguang.a.b.c.a().a(context,
					strings[18],
					null);
		}
	}
}
