/*
 * Screen for entering or editing an annotation's text. createIntent packs the edit mode, font,
 * color, text and index into extras. onCreate picks a dark or light theme from preferences, reads
 * those extras back and, on first creation, adds an AnnotationTextFragment built from them. On
 * back press the activity returns RESULT_FIRST_USER carrying the index and edit mode.
 */
package com.elrinix.musicstand.pageview.annotations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.BaseMusicStandActivity;

public class AnnotationTextActivity extends BaseMusicStandActivity {
    private String TAG = getClass().getName();

    /**
     * The position passed in by the caller, or -1 when the extra is absent. It is handed back
     * unchanged in the back press result.
     */
    int index;
    boolean editMode;

    /**
     * The keys written here must match those read in onCreate. The text travels as a CharSequence,
     * and a null text arrives as null.
     */
    public static Intent createIntent(Context context, boolean edit, String fontName, int fontSize, String color, int colorValue, CharSequence textString, int index) {
        Intent intent = new Intent(context, AnnotationTextActivity.class);
        intent.putExtra("edit_mode", edit);
        intent.putExtra("font_name", fontName);
        intent.putExtra("font_size", fontSize);
        intent.putExtra("font_color", color);
        intent.putExtra("font_color_value", colorValue);
        intent.putExtra("text", textString);
        intent.putExtra("index", index);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // setResult has to come before super.onBackPressed, which finishes the activity and
        // delivers whatever result is set by then.
        Intent intent = new Intent();
        intent.putExtra("index", index);
        intent.putExtra("edit_mode", editMode);
        setResult(RESULT_FIRST_USER, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate
        boolean darkMode = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
        if (darkMode) {
            setTheme(R.style.AnnotationTextStyleDark);
        } else {
            setTheme(R.style.AnnotationTextStyle);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.annotation_text);

        editMode = getIntent().getBooleanExtra("edit_mode", false);
        String fontName = getIntent().getStringExtra("font_name");
        int fontSize = getIntent().getIntExtra("font_size", 0);
        String fontColor = getIntent().getStringExtra("font_color");
        // Missing extras fall back to a font size of 0, black, and index -1.
        int fontColorValue = getIntent().getIntExtra("font_color_value", Color.BLACK);
        CharSequence textExtra = getIntent().getCharSequenceExtra("text");
        // The text is flattened to a plain String for the fragment, and a missing text stays null.
        String text = textExtra != null ? textExtra.toString() : null;
        index = getIntent().getIntExtra("index", -1);

        // On recreation the fragment manager restores the text fragment, so adding it again would
        // duplicate it. The fields above are still re-read from the intent each time, so the back
        // press result stays correct.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.annotation_text_container,
                    AnnotationTextFragment.newInstance(editMode, fontName, fontSize,
                            fontColor, fontColorValue, text, index));

            ft.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
