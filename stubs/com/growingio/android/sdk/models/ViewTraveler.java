// Stand-in for the GrowingIO SDK's ViewTraveler (not served by any registry): is handed each view
// of a walk over the windows (utils.ViewHelper).
package com.growingio.android.sdk.models;

public abstract class ViewTraveler {
    public abstract void traverse(ViewNode node);
}
