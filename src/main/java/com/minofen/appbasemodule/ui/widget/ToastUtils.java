/*
 * Builds short toasts; makeToast keeps the last toast it created in a static field so the next
 * call can cancel it first.
 */
package com.minofen.appbasemodule.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Only makeToast writes this field, so toasts from makeText are never cancelled through it.
     */
    private static Toast lastToast;

    /** 短时提示，调用方负责 show() */
    public static Toast makeText(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /** 同 makeText，但先取消上一个由本方法生成的提示，提示不会排队 */
    public static Toast makeToast(Context context, String text) {
        if (lastToast != null) {
            lastToast.cancel();
        }
        // The application context is used so the static field does not hold on to an Activity.
        lastToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        return lastToast;
    }
}
