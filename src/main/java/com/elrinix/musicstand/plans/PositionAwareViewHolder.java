/*
 * Makes the whole row clickable and, on a click, stores the row's adapter position in the view tag
 * before calling the shared listener, so one listener serves every row.
 */
package com.elrinix.musicstand.plans;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PositionAwareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View.OnClickListener onClickListener;

    public PositionAwareViewHolder(View view, View.OnClickListener onClickListener) {
        super(view);
        this.onClickListener = onClickListener;
        if (onClickListener != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The position is NO_POSITION while the holder is being removed or the data change is not
        // yet laid out, and such clicks are dropped.
        if (onClickListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
            v.setTag(getBindingAdapterPosition());
            onClickListener.onClick(v);
        }
    }
}
