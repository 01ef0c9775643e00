package com.minofen.appbasemodule.ui.infiniteviewpager;

import android.support.v4.view.PagerAdapter;

/**
 * PagerAdapter that sizes a RecycleBin from getViewTypeCount when constructed.
 */
public abstract class RecyclePagerAdapter extends PagerAdapter {

    private final RecycleBin recycleBin;

    public RecyclePagerAdapter(){
        this(new RecycleBin());
    }


    RecyclePagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // Called from the constructor, so an override of getViewTypeCount runs before subclass
        // fields are initialized and must not depend on them; a value below 1 throws here.
        this.recycleBin.setViewTypeCount(getViewTypeCount());
    }


    /**
     * Return the number of view types for this pager adapter; it sizes the recycle bin.
     * @return The number of view types in the pageAdapter
     */
    public int getViewTypeCount() {
        return 1;
    }

}
