/*
 * Tracks how long each page stays in the foreground and groups these visits into sessions. The
 * resume methods store the page name and resumeTime, then queue a c or e task. The pause methods
 * work out whole seconds since resume, append a page-and-seconds record to visits under lock, then
 * queue a d or f task. c(Context) records the open page and queues g. All tasks share one
 * single-thread executor, so they run in the order they were queued and see the fields set by
 * earlier calls; the tasks read and replace visits, sessionJson, sessionId, newSession and
 * pauseTime directly.
 */
package cn.jiguang.a.a.d;

import android.app.Application;
import android.content.Context;

import cn.jiguang.b.d.o;
import cn.jiguang.e.h;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
	/**
	 * volatile so the double-checked locking in a() publishes a fully built instance to other
	 * threads.
	 */
	private volatile static b_2 instance = null;
	/**
	 * One worker thread: queued tasks never overlap and run in submission order.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Page of the open visit, either a class name from a(Context) or a caller string from
	 * a(Context, String); pause calls only record a visit when they match it.
	 */
	private String currentPage = null;
	String sessionId = null;
	/**
	 * Records of page name and seconds, appended on pause under lock; the tasks swap in new lists
	 * only while holding lock.
	 */
	ArrayList<a_2> visits = new ArrayList<a_2>();

	/**
	 * Seconds; multiplied by 1000 to compare with millisecond gaps, so 30 means a gap over 30000
	 * ms starts a new session.
	 */
	long sessionTimeout = 30;
	long resumeTime = 0;
	long pauseTime = 0;

	boolean newSession = false;
	/**
	 * True until the first resume task runs; that first check compares against a value read by key
	 * instead of pauseTime, which is still 0 then.
	 */
	boolean firstResume = true;
	/**
	 * Cleared by the first d task so stored visits are merged into visits only once.
	 */
	boolean storedVisitsToLoad = true;

	private boolean resumed = false;

	private boolean enabled = true;
	/**
	 * resumeTime of the last recorded visit; d uses it as the session start when no start was
	 * saved.
	 */
	long visitStart = 0;
	public static boolean a = false;
	public static boolean b = false;

	private WeakReference<JSONObject> q = null;
	/**
	 * Cached JSON for the current session, loaded lazily by d(Context); null means not loaded yet
	 * or cleared at a session change.
	 */
	JSONObject sessionJson = null;

	/**
	 * Guards visits and sessionJson between caller threads and the executor thread.
	 */
	final Object lock = new Object();

	private b_2() {
	}

	public static b_2 a() {
		if (instance == null) {
			synchronized (b_2.class) {
				if (instance == null) {
					instance = new b_2();
				}
			}
		}
		return instance;
	}

	/**
	 * Builds the session-start record. It hands resumeTime under key z[15], makes sessionId by
	 * passing two strings from cn.jiguang.e.a_2 plus time to cn.jiguang.e.a_2.a, and hands that
	 * under z[18]. It returns JSON with process fields, z[17], the id and the z[27]/z[29] pair.
	 * Returns null when cn.jiguang.b.a.d.d() is false or a put fails, but sessionId is set either
	 * way.
	 */
	JSONObject a(Context context, long time) {
		cn.jiguang.a.b.c.a().b(context, z[15],
				resumeTime);
		StringBuilder stringBuilder = new StringBuilder();
		String str = cn.jiguang.e.a_2.o(context);
		// A piece for which h.a returns true is left out, so the input may be the time alone.
		if (!h.a(str)) {
			stringBuilder.append(str);
		}
		str = cn.jiguang.e.a_2.h(context);
		if (!h.a(str)) {
			stringBuilder.append(str);
		}
		stringBuilder.append(time);
		this.sessionId = cn.jiguang.e.a_2.a(stringBuilder.toString());
		cn.jiguang.a.b.c.a().b(context, z[18],
				this.sessionId);
		JSONObject json = new JSONObject();
		try {
			if (cn.jiguang.b.a.d.d()) {
				a(json);
				json.put(z[17], cn.jiguang.b.a.a_2.q());
				String sessionKey = z[18];
				json.put(sessionKey, sessionId);
				String typeKey = z[27];
				String typeValue = z[29];
				json.put(typeKey, typeValue);
				return json;
			} else {
				cn.jiguang.c.d.g(z[1],
						z[28]);
			}
			return null;
		} catch (JSONException ex) {
			return null;
		}
	}

	/**
	 * Splits the value from cn.jiguang.b.f.a_2.a() on commas and puts the first two parts under
	 * z[4] and z[5]; a value with no comma makes split[1] throw ArrayIndexOutOfBoundsException,
	 * which is not a JSONException.
	 */
	static void a(JSONObject json) throws JSONException {
		String value = cn.jiguang.b.f.a_2.a();
		String[] split = value.split(",");
		String pid = split[0];
		String name = split[1];
		String pidKey = z[4];
		json.put(pidKey, pid);
		String nameKey = z[5];
		json.put(nameKey, name);
	}

	/**
	 * Gate for the context-based resume and pause: true only when enabled and the context is
	 * neither null nor an Application; each false case is logged, the last one with str appended.
	 */
	private boolean c(Context context, String str) {
		if (!enabled) {
			cn.jiguang.c.d.e(z[1],
					z[20]);
			return false;
		} else if (context == null) {
			cn.jiguang.c.d.e(z[1],
					z[21]);
			return false;
		} else if (!(context instanceof Application)) {
			return true;
		} else {
			cn.jiguang.c.d.j(z[1], z[22] + str);
			return false;
		}
	}

	/**
	 * Callers in this package hold lock; a null result from o.a leaves the field null, so the load
	 * is tried again on the next call.
	 */
	final JSONObject d(Context context) {
		if (sessionJson == null) {
			sessionJson = o.a(context, z[6]);
		}
		return sessionJson;
	}

	/**
	 * Resume for a page identified by the context's class name; time and name are captured on the
	 * caller's thread, so the queued e task sees the moment of the call, not when it runs.
	 */
	public final void a(Context context) {
		if (!c(context, z[3])) {
			return;
		}
		a = true;
		try {
			resumed = false;
		} catch (Exception ex) {
		}
		if (resumed) {
			cn.jiguang.c.d.c(z[1],
					z[2]);
			return;
		}
		resumed = true;
		resumeTime = System.currentTimeMillis();
		currentPage = context.getClass().getName();
		try {
			executor.execute(new e(this, context));
		} catch (Exception ex) {
		}
	}

	/**
	 * Resume for a caller-named page; it skips the c(Context, String) gate, so the enabled flag
	 * and context checks do not apply, and a second call without a pause is logged and ignored.
	 */
	public final void a(Context context, String str) {
		if (resumed) {
			cn.jiguang.c.d.c(z[1],
					z[0]);
			return;
		}
		resumed = true;
		currentPage = str;
		resumeTime = System.currentTimeMillis();
		try {
			executor.execute(new c(this, context));
		} catch (Exception ex) {
		}
	}

	/**
	 * Pause for the context's page. resumed is cleared before the name check, so a mismatched
	 * pause closes the visit without recording it.
	 */
	public final void b(Context context) {
		if (!c(context, z[8])) {
			return;
		}
		b = true;
		try {
			resumed = true;
		} catch (ClassCastException ex) {
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (!resumed) {
			cn.jiguang.c.d.c(z[1],
					z[9]);
			return;
		}
		resumed = false;
		if (currentPage != null && currentPage.equals(context.getClass().getName())) {
			pauseTime = System.currentTimeMillis();
			// Seconds are truncated by integer division: resume at 1000000 ms and pause at 1012500
			// ms gives 12.
			a_2 record = new a_2(currentPage, (pauseTime - resumeTime) / 1000L);
			synchronized (lock) {
				visits.add(record);
			}
			// visitStart feeds the duration fallback in the d task.
			visitStart = resumeTime;
			try {
				executor.execute(new f(this, context));
			} catch (Exception ex) {
			}
		} else {
			cn.jiguang.c.d.e(z[1],
					z[7]);
		}
	}

	/**
	 * Pause for a caller-named page, pairing with a(Context, String); the name must equal the one
	 * given at resume, otherwise only a log entry is written.
	 */
	public final void b(Context context, String str) {
		if (!resumed) {
			cn.jiguang.c.d.c(z[1],
					z[10]);
			return;
		}
		resumed = false;
		if (currentPage != null && currentPage.equals(str)) {
			pauseTime = System.currentTimeMillis();
			a_2 record = new a_2(currentPage, (pauseTime - resumeTime) / 1000L);
			synchronized (lock) {
				visits.add(record);
			}
			visitStart = resumeTime;
			try {
				executor.execute(new d(this, context));
			} catch (Exception ex) {
			}
		} else {
			cn.jiguang.c.d.j(z[1], z[11]);
		}
	}

	/**
	 * Records the open visit, if any, and queues g without clearing resumed or moving resumeTime,
	 * so a later pause records again from the same resumeTime.
	 */
	public final void c(Context context) {
		try {
			if (currentPage != null && resumed) {
				pauseTime = System.currentTimeMillis();
				a_2 record = new a_2(currentPage, (pauseTime - resumeTime) / 1000L);
				synchronized (lock) {
					visits.add(record);
				}
				executor.execute(new g(this, context));
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Table of 30 strings used as keys and log text by this class and its tasks.
	 */
	static final String[] z;

	// Decodes the XOR-masked string table.
	static {
		String[] decoded = new String[30];
		String buf = "";
		// Starts at -1 so the default branch fills slot 0 first; each case k then fills slot k +
		// 1, and case 28 fills slot 29 and leaves the loop, so all 30 slots are filled in order.
		int state = -1;
		int index = 0;

		decode:
		while (true) {
			char[] chars = buf.toCharArray();
			int len = chars.length;
			int pos = 0;
			boolean restart = len == 1;

			while (true) {
				if (restart) {
					int k = pos;
					while (true) {
						char ch = chars[pos];
						int key;
						// The key cycles with period 5 over character positions.
						switch (k % 5) {
							case 0:
								key = 59;
								break;
							case 1:
								key = 47;
								break;
							case 2:
								key = 23;
								break;
							case 3:
								key = 100;
								break;
							default:
								key = 43;
								break;
						}
						chars[pos] = (char) (ch ^ key);
						k++;
						if (len != 0) break;
						pos = len;
					}
					pos = k;
					restart = false;
					continue;
				}
				if (len <= pos) {
					break;
				}
				restart = true;
			}

			String str = new String(chars).intern();

			switch (state) {
				case 0: decoded[index] = str; buf = ""; state = 1; index = 2; break;
				case 1: decoded[index] = str; buf = ""; state = 2; index = 3; break;
				case 2: decoded[index] = str; buf = ""; state = 3; index = 4; break;
				case 3: decoded[index] = str; buf = ""; state = 4; index = 5; break;
				case 4: decoded[index] = str; buf = ""; state = 5; index = 6; break;
				case 5: decoded[index] = str; buf = ""; state = 6; index = 7; break;
				case 6: decoded[index] = str; buf = ""; state = 7; index = 8; break;
				case 7: decoded[index] = str; buf = ""; state = 8; index = 9; break;
				case 8: decoded[index] = str; buf = ""; state = 9; index = 10; break;
				case 9: decoded[index] = str; buf = ""; state = 10; index = 11; break;
				case 10: decoded[index] = str; buf = ""; state = 11; index = 12; break;
				case 11: decoded[index] = str; buf = ""; state = 12; index = 13; break;
				case 12: decoded[index] = str; buf = ""; state = 13; index = 14; break;
				case 13: decoded[index] = str; buf = ""; state = 14; index = 15; break;
				case 14: decoded[index] = str; buf = ""; state = 15; index = 16; break;
				case 15: decoded[index] = str; buf = ""; state = 16; index = 17; break;
				case 16: decoded[index] = str; buf = ""; state = 17; index = 18; break;
				case 17: decoded[index] = str; buf = ""; state = 18; index = 19; break;
				case 18: decoded[index] = str; buf = ""; state = 19; index = 20; break;
				case 19: decoded[index] = str; buf = ""; state = 20; index = 21; break;
				case 20: decoded[index] = str; buf = ""; state = 21; index = 22; break;
				case 21: decoded[index] = str; buf = ""; state = 22; index = 23; break;
				case 22: decoded[index] = str; buf = ""; state = 23; index = 24; break;
				case 23: decoded[index] = str; buf = ""; state = 24; index = 25; break;
				case 24: decoded[index] = str; buf = ""; state = 25; index = 26; break;
				case 25: decoded[index] = str; buf = ""; state = 26; index = 27; break;
				case 26: decoded[index] = str; buf = ""; state = 27; index = 28; break;
				case 27: decoded[index] = str; buf = ""; state = 28; index = 29; break;
				case 28: decoded[index] = str; break decode;
				default: decoded[index] = str; buf = ""; state = 0; index = 1; break;
			}
		}
		z = decoded;
	}
}
