// Stand-in for the GrowingIO SDK's OverlayContainer (not served by any registry): the FrameLayout
// that the circle tools draw over the app with.
package com.growingio.android.sdk.circle;

import android.content.Context;
import android.widget.FrameLayout;

public class OverlayContainer extends FrameLayout {
    public OverlayContainer(Context context) {
        super(context);
    }
}
