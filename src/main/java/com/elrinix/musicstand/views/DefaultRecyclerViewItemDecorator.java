/*
 * Draws a drawable divider under each attached child of a RecyclerView, spanning the list's width
 * inside its padding. Subclasses choose which children get one by overriding the three-argument
 * onDraw.
 */
package com.elrinix.musicstand.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DefaultRecyclerViewItemDecorator extends RecyclerView.ItemDecoration {

    protected Drawable mDivider;

    public DefaultRecyclerViewItemDecorator(Context context, int resId) {
        mDivider = ContextCompat.getDrawable(context,resId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts at the child's bottom edge plus its bottom margin and is as tall
            // as the drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            // Bounds are already set when this hook runs, so an override only has to decide
            // whether to draw.
            onDraw(c,i,childCount);
        }
    }

    protected void onDraw(Canvas canvas, int childIndex, int childCount) {
        mDivider.draw(canvas);
    }
}
