package com.minofen.appbasemodule.ui.infiniteviewpager;

/**
 * Pager adapter whose pages cycle over a fixed number of real pages.
 */
public abstract class CyclePagerAdapter extends RecyclePagerAdapter{


    /**
     * @return the number of real pages behind the cycling pager
     */
    public abstract int getRealCount();
}
