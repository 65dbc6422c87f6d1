/*
 * Drives drag-to-reorder for plan detail rows through ItemTouchHelper, allowing vertical drags
 * only and no swipes. When a drag starts, onSelectedChanged turns off swipe-to-refresh, tells the
 * row it is selected and raises it: elevation on Lollipop and later, reduced alpha before that.
 * onChildDraw keeps the selected background while the finger is down, and clearView undoes each of
 * these steps when the drag ends. Each move is handed to the adapter as a pair of binding
 * positions, and long-press dragging stays off until setLongPressDragEnabled(true) is called.
 */
package com.elrinix.musicstand.plans.plandetail;

import android.content.Context;
import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.SwipeRefreshable;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

public class PlanDetailItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final PlanDetailItemTouchHelperAdapter adapter;
    private final SwipeRefreshable swipeRefreshable;
    private boolean isLongPressDragEnabled = false;
    private final float elevatedZValue;
    private final float nonElevatedZValue;

    public PlanDetailItemTouchHelperCallback(Context context, PlanDetailItemTouchHelperAdapter adapter,
                                             SwipeRefreshable swipeRefreshable) {
        this.adapter = adapter;
        this.swipeRefreshable = swipeRefreshable;
        // Both Z values are read once from dimension resources, in pixels, and used as the resting
        // and dragged elevations.
        this.nonElevatedZValue = context.getResources().getDimension(R.dimen.list_item_non_drag_state_z_value);
        this.elevatedZValue = context.getResources().getDimension(R.dimen.list_item_drag_state_z_value);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // The refreshable is optional; when present it is re-enabled here to pair with the disable
        // in onSelectedChanged.
        if (swipeRefreshable != null) {
            swipeRefreshable.setSwipeRefreshEnabled(true);
        }

        if (viewHolder instanceof PlanDetailItemTouchHelperViewHolder) {
            PlanDetailItemTouchHelperViewHolder itemViewHolder =
                    (PlanDetailItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
            itemViewHolder.setClearedBackground();
        }
        // Restores whichever effect onSelectedChanged applied: resting Z on Lollipop and later,
        // full opacity before.
        if (AndroidRuntimeUtils.hasLollipop()) {
            viewHolder.itemView.setZ(nonElevatedZValue);
        } else {
            viewHolder.itemView.setAlpha(1.0f);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {

        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isLongPressDragEnabled;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Runs on every frame of the drag, so the selected background is reapplied while the user
        // is still touching the row.
        if (isCurrentlyActive && (viewHolder instanceof PlanDetailItemTouchHelperViewHolder) ) {
            ((PlanDetailItemTouchHelperViewHolder) viewHolder).setSelectedBackground();
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter's return value tells ItemTouchHelper whether the move happened;
        // binding-adapter positions can be NO_POSITION if a row is mid-removal.
        return adapter.onItemMove(
                source.getBindingAdapterPosition(),
                target.getBindingAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the drag state is handled; when a drag ends this is called with a null holder and
        // an idle state, so this check also keeps viewHolder non-null below.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (swipeRefreshable != null) {
                swipeRefreshable.setSwipeRefreshEnabled(false);
            }
            if (viewHolder instanceof PlanDetailItemTouchHelperViewHolder) {
                PlanDetailItemTouchHelperViewHolder itemViewHolder =
                        (PlanDetailItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
            if (AndroidRuntimeUtils.hasLollipop()) {
                // Elevation is animated over 100 ms, while clearView restores the resting value at
                // once.
                viewHolder.itemView.animate().z(elevatedZValue).setDuration(100);
            } else {
                viewHolder.itemView.setAlpha(0.7f);
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // swiping is disabled
    }

    public void setLongPressDragEnabled(boolean isLongPressDragEnabled) {
        this.isLongPressDragEnabled = isLongPressDragEnabled;
    }
}
