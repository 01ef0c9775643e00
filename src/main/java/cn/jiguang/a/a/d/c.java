package cn.jiguang.a.a.d;

import android.content.Context;

import cn.jiguang.b.d.o;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class c implements Runnable {
	final b_2 b;
	final Context a;

	c(b_2 tracker, Context context) {
		this.b = tracker;
		this.a = context;
	}

	@Override
	public final void run() {
		String[] strings = b_2.z;
		if (!cn.jiguang.b.a.d.d()) {
			cn.jiguang.c.d.g(strings[1], strings[26]);
			return;
		}
		if (b.l) {
			b.l = false;
			cn.jiguang.c.d.c(strings[1],
					strings[23]);
			long previousLaunchTime = cn.jiguang.a.b.c.a().a(
					a, strings[16],
					-1L);
			if (previousLaunchTime == -1L) {
				b.k = true;
			} else {
				b.k = (b.i - previousLaunchTime) > b.h_3 * 1000L;
			}
		} else {
			b.k = (b.i - b.j) > b.h_3 * 1000L;
		}
		if (b.k) {
			cn.jiguang.c.d.c(strings[1],
					strings[25]);
			JSONArray array = new JSONArray();
			JSONObject startJson = b.a(a, b.i);
			if (startJson != null) {
				array.put(startJson);
			}
			JSONObject pending = null;
			synchronized (b.s) {
				JSONObject cachedJson = b.d(a);
				if (cachedJson != null && cachedJson.length() > 0) {
					try {
						cachedJson.put(strings[27],
								strings[24]);
						cachedJson.put(strings[17],
								cn.jiguang.b.a.a_2.q());
					} catch (Exception ex) {
					}
					o.a(a, strings[6],
							null);
					b.r = null;
					b.g = new ArrayList<a_2>();
					pending = cachedJson;
				}
			}
			if (pending != null && pending.length() > 0) {
				array.put(pending);
			}
			o.a(a, array);
		} else {
			b.f = cn.jiguang.a.b.c.a().a(a,
					strings[18],
					null);
		}
	}
}
