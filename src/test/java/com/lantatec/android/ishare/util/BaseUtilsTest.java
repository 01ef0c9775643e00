/*
 * Three unrelated checks on utility classes: ActivityManagerApplication finishes every activity it
 * holds once, WeChatShare's thumbnail conversion leaves the caller's bitmap usable, and
 * DimensionUtils reads a dimension resource as an int.
 */
package com.lantatec.android.ishare.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lantatec.android.ishare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class BaseUtilsTest {

    /**
     * Counting finish() calls lets the test show that a second finishActivity does not finish the
     * same activities again.
     */
    public static class CountingActivity extends Activity {
        int finishes;

        @Override
        public void finish() {
            finishes++;
            super.finish();
        }
    }

    @Test
    public void finishActivityFinishesEveryAddedActivityAndEmptiesTheList() {
        CountingActivity first = Robolectric.buildActivity(CountingActivity.class).setup().get();
        CountingActivity second = Robolectric.buildActivity(CountingActivity.class).setup().get();
        ActivityManagerApplication.addActivity(first);
        ActivityManagerApplication.addActivity(second);
        ActivityManagerApplication.finishActivity();
        assertEquals(true, first.isFinishing() && second.isFinishing());
        // The list was emptied by the first call, so both counts stay at 1.
        ActivityManagerApplication.finishActivity();
        assertEquals("1 1", first.finishes + " " + second.finishes);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbOfA100PxHighBitmapLeavesTheBitmap() {
        // Under NATIVE graphics the bitmap has real pixels; it is 200 wide and 100 high, with the
        // 100 px height the test name refers to.
        Bitmap bitmap = Bitmap.createBitmap(new int[200 * 100], 200, 100, Bitmap.Config.ARGB_8888);
        WeChatShare.getInstance(RuntimeEnvironment.getApplication()).bitmapToThumbData(bitmap);
        // bitmapToThumbData's result is not checked; only that it did not recycle the bitmap
        // passed in.
        assertEquals(false, bitmap.isRecycled());
    }

    @Test
    public void getDimensionGivesTheDimensionsNumber() {
        // action_bar_height must come back as 48.
        assertEquals(48, DimensionUtils.getDimension(RuntimeEnvironment.getApplication(), R.dimen.action_bar_height));
    }
}
