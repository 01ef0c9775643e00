// Stand-in for the JPush core's device helper cn.jiguang.e.a_2 (not served by any registry):
// the identifiers a session id is made from, and the MD5 that makes it.
package cn.jiguang.e;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class a_2 {
    /** The device's ANDROID_ID. */
    public static String o(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The app's package name. */
    public static String h(Context context) {
        return context.getPackageName();
    }

    /** The MD5 of s, as 32 lower-case hex digits. */
    public static String a(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
