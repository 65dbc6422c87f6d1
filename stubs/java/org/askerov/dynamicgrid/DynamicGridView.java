// Stand-in for the drag-to-reorder grid library's GridView: in edit mode the pressed item follows
// the finger as a floating image, and the adapter's items are reordered whenever it passes over
// another position.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnSelectedItemBitmapCreationListener {
        void onPreSelectedItemBitmapCreation(View selectedView, int position, long itemId);

        void onPostSelectedItemBitmapCreation(View selectedView, int position, long itemId);
    }

    private OnDragListener dragListener;
    private OnDropListener dropListener;
    private OnSelectedItemBitmapCreationListener selectedItemBitmapCreationListener;

    private int mobilePosition = INVALID_POSITION;
    private Bitmap hoverBitmap;
    private int hoverLeft;
    private int hoverTop;
    private float downX;
    private float downY;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setOnDropListener(OnDropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setOnSelectedItemBitmapCreationListener(OnSelectedItemBitmapCreationListener listener) {
        this.selectedItemBitmapCreationListener = listener;
    }

    /** Whether items wobble in edit mode; this stand-in draws no wobble. */
    public void setWobbleInEditMode(boolean wobbleInEditMode) {
    }

    /** Starts edit mode and, for a valid position, starts dragging that item. */
    public void startEditMode(int position) {
        // No edit-mode state is kept, so after a drop a new touch starts no drag; the library's
        // view stays in edit mode until stopEditMode and drags any item pressed then.
        requestDisallowInterceptTouchEvent(true);
        View view = getChildAt(position - getFirstVisiblePosition());
        if (view == null) {
            return;
        }
        long itemId = getAdapter().getItemId(position);
        if (selectedItemBitmapCreationListener != null) {
            selectedItemBitmapCreationListener.onPreSelectedItemBitmapCreation(view, position, itemId);
        }
        hoverBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(hoverBitmap));
        if (selectedItemBitmapCreationListener != null) {
            selectedItemBitmapCreationListener.onPostSelectedItemBitmapCreation(view, position, itemId);
        }
        hoverLeft = view.getLeft();
        hoverTop = view.getTop();
        mobilePosition = position;
        view.setVisibility(View.INVISIBLE);
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
        invalidate();
    }

    /** Stops edit mode and any drag. */
    public void stopEditMode() {
        requestDisallowInterceptTouchEvent(false);
        endDrag();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hoverBitmap == null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View mobileView = getChildAt(mobilePosition - getFirstVisiblePosition());
                if (mobileView != null) {
                    hoverLeft = mobileView.getLeft() + Math.round(event.getX() - downX);
                    hoverTop = mobileView.getTop() + Math.round(event.getY() - downY);
                }
                // The grid never scrolls while the image nears its top or bottom edge, unlike the
                // library's view, which scrolls then.
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                // Other items jump to their new cells at once, where the library's view animates
                // them there.
                if (target != INVALID_POSITION && target != mobilePosition) {
                    int oldPosition = mobilePosition;
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(oldPosition, target);
                    mobilePosition = target;
                    // The finger now stands over the moved item's new cell.
                    View targetView = getChildAt(target - getFirstVisiblePosition());
                    if (targetView != null && mobileView != null) {
                        downX += targetView.getLeft() - mobileView.getLeft();
                        downY += targetView.getTop() - mobileView.getTop();
                    }
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(oldPosition, target);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The floating image vanishes at once, where the library's view first animates it
                // back into its cell.
                endDrag();
                if (dropListener != null) {
                    dropListener.onActionDrop();
                }
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        if (hoverBitmap != null) {
            hoverBitmap.recycle();
            hoverBitmap = null;
        }
        mobilePosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Recycled item views follow the dragged item, so only its current cell stays hidden.
        for (int i = 0; i < getChildCount(); i++) {
            boolean mobile = getFirstVisiblePosition() + i == mobilePosition;
            getChildAt(i).setVisibility(mobile ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverBitmap != null) {
            canvas.drawBitmap(hoverBitmap, hoverLeft, hoverTop, null);
        }
    }
}
