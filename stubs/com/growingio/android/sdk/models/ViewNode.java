// Stand-in for the GrowingIO SDK's ViewNode (not served by any registry): a view as the SDK names
// it. index is the view's row in the nearest list around it, -1 outside lists.
package com.growingio.android.sdk.models;

import android.view.View;

public class ViewNode {
    public View view;
    public int index;
    public String xpath;
    public String content;

    public ViewNode(View view, int index, String xpath, String content) {
        this.view = view;
        this.index = index;
        this.xpath = xpath;
        this.content = content;
    }
}
