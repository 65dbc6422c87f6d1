/*
 * Edit text that gives up focus when Back is pressed while the keyboard is up.
 */
package com.elrinix.musicstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class SearchEditText extends AppCompatEditText {

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Posting defers clearFocus until this key dispatch is over, and returning false still
            // lets the input method handle Back.
            post(new Runnable() {
                @Override
                public void run() {
                    clearFocus();
                }
            });
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
