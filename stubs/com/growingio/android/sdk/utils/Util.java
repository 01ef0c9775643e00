// Stand-in for the GrowingIO SDK's Util (not served by any registry).
package com.growingio.android.sdk.utils;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Spinner;

public class Util {
    /**
     * Whether a click on the view counts: a clickable view, a Spinner or RadioGroup (their items
     * are told apart by content), or a row of a list that listens for item clicks.
     */
    public static boolean isViewClickable(View view) {
        if (view.isClickable() || view instanceof Spinner || view instanceof RadioGroup) {
            return true;
        }
        ViewParent parent = view.getParent();
        return parent instanceof AdapterView && ((AdapterView<?>) parent).getOnItemClickListener() != null;
    }
}
