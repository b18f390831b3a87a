/*
 * Keeps its own copy of the checked-change listener, because the toggle offers no getter for it.
 * With notify false, setChecked detaches the listener, changes the state silently and then puts
 * the same listener back.
 */
package com.zenraro.radioapp.purple;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * A toggle whose state can be set without calling its listener.
 */
public class CustomToggleButton extends ToggleButton {

    private OnCheckedChangeListener listener;

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked, boolean notify) {
        if (!notify)
            super.setOnCheckedChangeListener(null);
        setChecked(checked);
        if (!notify)
            super.setOnCheckedChangeListener(listener);
    }
}
