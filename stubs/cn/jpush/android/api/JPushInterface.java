// Stand-in for the JPush Android SDK's JPushInterface (the SDK is not served by any registry).
// There is no push service here: tags are kept in this app's preferences and the callback is
// answered on the main thread with code 0.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** 通知附带的 JSON 字符串 */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** 本地保存标签的 SharedPreferences 名和键 */
    public static final String PREFS = "jpush";
    public static final String KEY_TAGS = "tags";

    /** 没有推送服务，无日志可开。 */
    public static void setDebugMode(boolean debug) {
    }

    /** 没有推送服务可连，无需初始化。 */
    public static void init(Context context) {
    }

    public static void setTags(Context context, final Set<String> tags, final TagAliasCallback callback) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet(KEY_TAGS, new HashSet<>(tags)).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, null, tags);
            }
        });
    }

    /**
     * The sequence is ignored and no result is reported, whereas JPush reports the outcome to the
     * app's receiver under that sequence.
     */
    public static void cleanTags(Context context, int sequence) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TAGS).apply();
    }

    /** 有效标签：非空，UTF-8 不超过 40 字节，只含字母、数字、汉字和 _!@#$&*+=.| */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<>();
        for (String tag : tags) {
            if (tag != null && tag.matches("[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+")
                    && tag.getBytes(StandardCharsets.UTF_8).length <= 40) {
                valid.add(tag);
            }
        }
        return valid;
    }
}
