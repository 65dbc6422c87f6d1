/*
 * Lets code and state restoration change the checked state without the checked-change listener
 * hearing of it. It does this by detaching the stored listener around the super call and
 * reattaching it afterwards.
 */
package com.elrinix.musicstand.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * A switch that allows us to intercept setOnCheckedChangeListener()
 * and save the listener so setCheckedSilent() can remove it
 */
public class SmarterSwitch extends Switch {

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public SmarterSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmarterSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The base restore applies the saved state through setChecked, which would otherwise fire
        // the listener during view restoration.
        super.setOnCheckedChangeListener(null);
        super.onRestoreInstanceState(state);
        super.setOnCheckedChangeListener(this.onCheckedChangeListener);
    }

    public void setCheckedSilent(boolean isChecked) {
        super.setOnCheckedChangeListener(null);
        super.setChecked(isChecked);
        super.setOnCheckedChangeListener(this.onCheckedChangeListener);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        super.setOnCheckedChangeListener(onCheckedChangeListener);
        // Storing each listener passed in keeps the reattach steps from bringing back an old one;
        // if none was ever set, null is reattached.
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

}
