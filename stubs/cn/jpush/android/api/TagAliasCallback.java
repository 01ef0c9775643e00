// Stand-in for the JPush Android SDK's TagAliasCallback (the SDK is not served by any registry).
package cn.jpush.android.api;

import java.util.Set;

/** setTags 的结果回调；code 0 表示成功。 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
