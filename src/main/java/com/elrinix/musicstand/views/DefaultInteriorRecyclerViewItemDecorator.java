/*
 * Draws the parent's divider below every attached child except the last one in view order, so no
 * line follows the final visible item.
 */
package com.elrinix.musicstand.views;

import android.content.Context;
import android.graphics.Canvas;

public class DefaultInteriorRecyclerViewItemDecorator extends DefaultRecyclerViewItemDecorator {

    public DefaultInteriorRecyclerViewItemDecorator(Context context, int resId) {
        super(context, resId );
    }


    @Override
    protected void onDraw(Canvas canvas, int childIndex, int childCount) {
        // Checking against childCount - 1 leaves out only the last child.
        if (childIndex < (childCount - 1)) {
            super.onDraw(canvas, childIndex, childCount);
        }
    }
}
