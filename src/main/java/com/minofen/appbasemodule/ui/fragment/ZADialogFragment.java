/*
 * A DialogFragment that hands content-view creation and post-creation dialog setup to an optional
 * DialogCallbacks. When callbacks is null, both steps fall back to the plain DialogFragment
 * behaviour. The field is package-private and has no setter here, so it must be set from the same
 * package before the fragment builds its view and dialog.
 */
package com.minofen.appbasemodule.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ZADialogFragment extends DialogFragment {

    /**
     * Read in both onCreateView and onCreateDialog; it is not saved, so a recreated fragment
     * starts with it null.
     */
    DialogCallbacks callbacks;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When set, the callback's view replaces the default content view entirely.
        if(callbacks!=null)
            return callbacks.createView(this,inflater,container,savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The default dialog is always built first; the callback can only adjust it, not replace
        // it.
        Dialog result = super.onCreateDialog(savedInstanceState);
        if(callbacks!=null)
            callbacks.onDialogCreated(result,savedInstanceState);
        return result;
    }

    /**
     * createView supplies the content view, and onDialogCreated receives the dialog after the
     * superclass builds it.
     */
    public static interface DialogCallbacks {
        public View createView(ZADialogFragment dialog, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

        public void onDialogCreated(Dialog dialog, Bundle savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
