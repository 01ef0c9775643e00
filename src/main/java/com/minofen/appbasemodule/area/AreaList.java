/*
 * Top-level wrapper for area JSON; getItems returns an immutable empty list instead of null when
 * the items array is absent.
 */
package com.minofen.appbasemodule.area;

import java.util.Collections;
import java.util.List;

public class AreaList {
    private List<AreaItem> items;

    public List<AreaItem> getItems() {
        if (items == null) {
            return Collections.emptyList();
        }

        return items;
    }
}
