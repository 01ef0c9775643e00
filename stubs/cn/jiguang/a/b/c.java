// Stand-in for the JPush core's key-value store cn.jiguang.a.b.c (not served by any registry), in
// the app's SharedPreferences. Numbers and texts are kept in two files, so one key can hold one of
// each.
package cn.jiguang.a.b;

import android.content.Context;
import android.content.SharedPreferences;

public final class c {
    private static final c instance = new c();

    public static c a() {
        return instance;
    }

    private static SharedPreferences numbers(Context context) {
        return context.getSharedPreferences("jiguang_numbers", Context.MODE_PRIVATE);
    }

    private static SharedPreferences texts(Context context) {
        return context.getSharedPreferences("jiguang_texts", Context.MODE_PRIVATE);
    }

    public long a(Context context, String key, long defValue) {
        return numbers(context).getLong(key, defValue);
    }

    public String a(Context context, String key, String defValue) {
        return texts(context).getString(key, defValue);
    }

    public void b(Context context, String key, long value) {
        numbers(context).edit().putLong(key, value).apply();
    }

    public void b(Context context, String key, String value) {
        texts(context).edit().putString(key, value).apply();
    }
}
