/*
 * An image view that stays unpressed when its parent's pressed state is pushed down to it, while
 * still taking its own presses and every release.
 */
package com.elrinix.musicstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class DontPressWithParentImageView extends AppCompatImageView {

    public DontPressWithParentImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DontPressWithParentImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(final boolean pressed) {
        // ignore the pressed state propagated from a pressed parent
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }

}
