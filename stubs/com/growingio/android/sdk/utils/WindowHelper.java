// Stand-in for the GrowingIO SDK's WindowHelper (not served by any registry).
package com.growingio.android.sdk.utils;

import android.view.View;
import android.view.WindowManagerGlobal;

public class WindowHelper {
    /** The root views of this app's windows, oldest first. */
    public static View[] getWindowViews() {
        return WindowManagerGlobal.getInstance().getWindowViews().toArray(new View[0]);
    }
}
