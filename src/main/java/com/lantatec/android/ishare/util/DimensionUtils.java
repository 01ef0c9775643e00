/*
 * Reads a dimension resource's raw value through one shared, locked TypedValue and truncates its
 * number to int without unit conversion; for example, 12.5dp gives 12.
 */
package com.lantatec.android.ishare.util;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    private static TypedValue typedValue = new TypedValue();

    public static int getDimension(Context ctx,int resId) {
        synchronized (typedValue) {
            ctx.getResources().getValue(resId, typedValue, true);
            return (int) TypedValue.complexToFloat(typedValue.data);

        }
    }

}
