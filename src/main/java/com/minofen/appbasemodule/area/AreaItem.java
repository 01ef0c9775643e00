/*
 * Holds one area node with a name, a code and nested child areas, and exposes them with defaults
 * in place of missing values.
 */
package com.minofen.appbasemodule.area;

import com.minofen.appbasemodule.utils.CommonUtils;

import java.util.Collections;
import java.util.List;

public class AreaItem {
    private String name;
    private String code;
    private List<AreaItem> children;

    public String getName() {
        // A name that CommonUtils.isEmpty reports as empty is normalised to an empty string.
        if(CommonUtils.isEmpty(this.name)) {
            return "";
        }

        return name;
    }

    public String getCode() {
        if (CommonUtils.isEmpty(this.code)) {
            return "";
        }

        return code;
    }

    public List<AreaItem> getChildren() {
        // A missing children list becomes an immutable empty list, so callers must not add to the
        // result.
        if (children == null) {
            return Collections.emptyList();
        }

        return children;
    }
}
