/*
 * Static helpers for dp conversion, typed view lookup, reading colours and drawables from theme
 * attributes, and starting a drag through one of two framework calls.
 */
package com.elrinix.musicstand.views;

import android.content.ClipData;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;

import com.elrinix.musicstand.R;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

public class ViewUtils {

    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses the density bucket scale, not the physical dpi. For example, 10 dp at
        // density 2.0 gives 20 px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * T is inferred from the assignment, so a wrong type shows up only as a ClassCastException at
     * the caller.
     */
    public static <T extends View> T findById(View view, @IdRes int id) {
        return view.findViewById(id);
    }

    public static int getColorFromAttribute(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // Reads from the context's current theme, unlike the two drawable helpers below, which
        // read the fixed AppTheme style.
        context.getTheme().resolveAttribute(attr, typedValue, true);
        int color = typedValue.data;
        return color;
    }

    public static Drawable getDrawableFromAttribute(Context context, int attr) {
        // The attribute is looked up in R.style.AppTheme rather than the context's theme, and 0 is
        // the fallback id when it is absent.
        TypedArray a = context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{attr});
        int attributeValue = a.getResourceId(0, 0);
        Drawable drawable = ContextCompat.getDrawable(context, attributeValue);
        a.recycle();
        return drawable;
    }

    public static int getDrawableResIdFromAttribute(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{attr});
        int attributeValue = a.getResourceId(0, 0);
        a.recycle();
        return attributeValue;
    }

    public static void startDragAndDrop(View dragView, ClipData data, View.DragShadowBuilder shadowBuilder,
                                        Object localState, int flags) {
        // When AndroidRuntimeUtils.hasN() is true, the newer startDragAndDrop is used; otherwise
        // startDrag is called with the same four arguments.
        if (AndroidRuntimeUtils.hasN()) {
            dragView.startDragAndDrop(data, shadowBuilder, localState, flags);
        } else {
            dragView.startDrag(data, shadowBuilder, localState, flags);
        }
    }
}
