package com.minofen.appbasemodule.ui.infiniteviewpager;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds discarded pager views for reuse, one heap per view type.
 */
public class RecycleBin {

    private View[] scrapViews;

    /**
     * One heap of scrap views per view type.
     */
    private SparseArray<View>[] scrapHeaps;

    private SparseArray<View> currentScrapHeap;

    private int viewTypeCount;

    private int[] scrapViewTypes;

    {
        // Empty arrays keep these fields non-null before any scrap is recorded.
        this.scrapViews = new View[0];
        this.scrapViewTypes=new int[0];
    }

    public RecycleBin() {

    }

    /**
     * Sets the view type count when using views from multiple types
     *
     * @param typeCount
     */
    public void setViewTypeCount(int typeCount) {
        // At least one type is required because currentScrapHeap is taken from index 0.
        if (typeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }

        // Replacing the heaps drops any views scrapped under the previous type count.
        SparseArray<View>[] scrapHeaps = new SparseArray[typeCount];
        for (int i = 0; i < typeCount; i++) {
            scrapHeaps[i] = new SparseArray<View>();
        }

        this.viewTypeCount = typeCount;
        this.currentScrapHeap = scrapHeaps[0];
        this.scrapHeaps = scrapHeaps;
    }

}
