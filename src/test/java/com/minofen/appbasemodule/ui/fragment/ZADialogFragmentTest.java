package com.minofen.appbasemodule.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ZADialogFragmentTest {

    @Test
    public void callbacksMakeTheViewAndAdjustTheDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final Dialog[] created = new Dialog[1];
        ZADialogFragment fragment = new ZADialogFragment();
        fragment.callbacks = new ZADialogFragment.DialogCallbacks() {
            @Override
            public View createView(ZADialogFragment dialog, LayoutInflater inflater, ViewGroup container, Bundle state) {
                TextView view = new TextView(inflater.getContext());
                view.setText("内容");
                return view;
            }

            @Override
            public void onDialogCreated(Dialog dialog, Bundle state) {
                created[0] = dialog;
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
        };
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(created[0], fragment.getDialog());
        assertTrue(fragment.getDialog().isShowing());
        assertEquals(Gravity.BOTTOM, fragment.getDialog().getWindow().getAttributes().gravity);
        assertEquals("内容", ((TextView) fragment.getView()).getText().toString());
    }
}
