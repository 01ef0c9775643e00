/*
 * Singleton that loads the area tree once at construction and looks up child lists by code.
 * Construction goes through AreaLoader, so AreaLoader.init must have run before
 * AreaManager.instance is first touched, otherwise areas ends up null.
 */
package com.minofen.appbasemodule.area;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaManager {
    List<AreaItem> areas = new ArrayList<>();

    public static final AreaManager instance = new AreaManager();

    private AreaManager() {
        load();
    }

    public void load() {
        // loadArea returns null when the file is missing, and that null replaces the initial empty
        // list.
        areas = AreaLoader.instance.loadArea("area");
    }

    public List<AreaItem> getAreas() {
        return areas;
    }

    /**
     * Returns the children of the first top-level item whose code matches, or an empty list when
     * none does.
     */
    public List<AreaItem> findChildren(String code) {
        for (AreaItem item : areas) {
            if (item.getCode().equals(code)) {
                return item.getChildren();
            }
        }

        return Collections.emptyList();
    }

    /**
     * Two-level lookup: parentCode among top-level areas, then code among that area's children; a
     * miss at either level yields an empty list.
     */
    public List<AreaItem> findGrandChildren(String parentCode, String code) {
        List<AreaItem> children = findChildren(parentCode);
        if(children.size() == 0) {
            return children;
        }
        for (AreaItem item : children) {
            if (item.getCode().equals(code)) {
                return item.getChildren();
            }
        }
        return Collections.emptyList();
    }
}
