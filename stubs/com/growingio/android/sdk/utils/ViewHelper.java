// Stand-in for the GrowingIO SDK's ViewHelper (not served by any registry): names views the way
// the heat map data does and walks the windows' views.
//
// An xpath is the window ("/MainWindow", "/DialogWindow", "/PopupWindow") and then one step per
// view below the window's root: "/Class[i]", i the view's place in its parent, or "/Class[-]" for
// a list row, which ViewNode.index tells apart. With GConfig.USE_ID a view with an id name steps
// as "/Class#name", so a "#name" hint matches the end of its xpath.
package com.growingio.android.sdk.utils;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.growingio.android.sdk.collection.GConfig;
import com.growingio.android.sdk.models.ViewNode;
import com.growingio.android.sdk.models.ViewTraveler;

public class ViewHelper {
    /** Hands each view of each window, parents first, to the traveler. */
    public static void traverseWindows(View[] windows, ViewTraveler traveler) {
        for (View root : windows) {
            traverse(root, "/" + windowName(root), -1, traveler);
        }
    }

    private static void traverse(View view, String xpath, int index, ViewTraveler traveler) {
        traveler.traverse(new ViewNode(view, index, xpath, content(view)));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                int childIndex = group instanceof AdapterView ? ((AdapterView<?>) group).getPositionForView(child) : index;
                traverse(child, xpath + step(group, child), childIndex, traveler);
            }
        }
    }

    /** The node of one view, named up to its window; a traveler, if given, is handed it. */
    public static ViewNode getViewNode(View view, ViewTraveler traveler) {
        StringBuilder xpath = new StringBuilder();
        int index = -1;
        View v = view;
        ViewParent parent = v.getParent();
        while (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            if (index == -1 && group instanceof AdapterView) {
                index = ((AdapterView<?>) group).getPositionForView(v);
            }
            xpath.insert(0, step(group, v));
            v = group;
            parent = v.getParent();
        }
        xpath.insert(0, "/" + windowName(v));
        ViewNode node = new ViewNode(view, index, xpath.toString(), content(view));
        if (traveler != null) {
            traveler.traverse(node);
        }
        return node;
    }

    private static String step(ViewGroup parent, View child) {
        String name = child.getClass().getSimpleName();
        String id = GConfig.USE_ID ? idName(child) : null;
        if (id != null) {
            return "/" + name + "#" + id;
        }
        return "/" + name + (parent instanceof AdapterView ? "[-]" : "[" + parent.indexOfChild(child) + "]");
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            // an id made in code has no name
            return null;
        }
    }

    private static String windowName(View root) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        if (lp instanceof WindowManager.LayoutParams) {
            int type = ((WindowManager.LayoutParams) lp).type;
            if (type == WindowManager.LayoutParams.TYPE_APPLICATION) {
                return "DialogWindow";
            }
            if (type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                return "PopupWindow";
            }
        }
        return "MainWindow";
    }

    /** A TextView's text, else the content description, else "". */
    private static String content(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        return text == null ? "" : text.toString();
    }
}
