/*
 * EditText that reports each text change and each loss of focus to one optional listener. The
 * watcher and focus listener are installed in the constructor and look up textChangeListener on
 * every event, so setTextChangeListener can be called at any time, including with null to stop the
 * reports.
 */
package com.lantatec.android.ishare.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框: 可限制最大长度, 并把文字变化和失去焦点报给 TextChangeListener
 */
public class ClearEditText extends EditText {

    public interface TextChangeListener {
        void onTextChanged(CharSequence changedContent);

        void onLostFocus(View v);
    }

    private TextChangeListener textChangeListener;

    /**
     * Only the AttributeSet constructor exists, so instances come from layout inflation or callers
     * that supply attributes.
     */
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only onTextChanged forwards anything. The before and after callbacks are empty, so the
        // listener receives the full new text after each edit.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // If other code later calls setOnFocusChangeListener on this view, it replaces this
        // listener and onLostFocus stops firing.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && textChangeListener != null) {
                    textChangeListener.onLostFocus(v);
                }
            }
        });
    }

    public void setMaxLength(int maxLength) {
        // setFilters replaces every existing filter, including a maxLength set in XML. With
        // setMaxLength(11), typed or pasted text is cut to at most 11 characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }
}
