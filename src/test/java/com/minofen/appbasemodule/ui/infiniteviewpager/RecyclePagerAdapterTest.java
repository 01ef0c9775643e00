package com.minofen.appbasemodule.ui.infiniteviewpager;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lantatec.android.ishare.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(AppTestRunner.class)
public class RecyclePagerAdapterTest {

    private static RecyclePagerAdapter adapter(final int viewTypes, RecycleBin bin) {
        return new RecyclePagerAdapter(bin) {
            @Override
            public int getViewTypeCount() {
                return viewTypes;
            }

            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }

    @Test
    public void sizesRecycleBinFromViewTypeCountAndRefusesFewerThanOne() {
        final List<Integer> sizes = new ArrayList<>();
        RecycleBin bin = new RecycleBin() {
            @Override
            public void setViewTypeCount(int typeCount) {
                sizes.add(typeCount);
                super.setViewTypeCount(typeCount);
            }
        };
        adapter(3, bin);
        assertEquals("[3]", sizes.toString());
        try {
            adapter(0, new RecycleBin());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
