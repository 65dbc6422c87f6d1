/*
 * Supplies the views for the ordered-pages grid. Each item shows a page's thumbnail and 1-based
 * number, plus a remove control. The fragment's remove-click and per-item drag listeners are
 * attached when an item view is created. Each bind then tags the item's views with its current
 * position, which those listeners read to know which grid slot was hit.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.musicstand.R;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

import java.util.List;

public class PageReorderOrderedPagesAdapter extends BaseDynamicGridAdapter {

    private LayoutInflater inflater;
    private View.OnClickListener removePageOnClickListener;
    private View.OnDragListener orderedPageOnDragEventListener;

    public PageReorderOrderedPagesAdapter(Context context,
                                          List<OrderedPage> items,
                                          int columnCount,
                                          View.OnClickListener removePageOnClickListener,
                                          View.OnDragListener orderedPageOnDragEventListener) {
        super(context, items, columnCount);
        inflater = LayoutInflater.from(context);
        this.removePageOnClickListener = removePageOnClickListener;
        this.orderedPageOnDragEventListener = orderedPageOnDragEventListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // Listeners are attached only when a view is first inflated; recycled views keep them and
        // only get new data and tags.
        if (view == null) {
            view = inflater.inflate(R.layout.page_reorder_ordered_pages_item, viewGroup, false);

            holder = new ViewHolder();

            holder.container = view.findViewById(R.id.container);
            holder.container.setOnDragListener(orderedPageOnDragEventListener);

            holder.thumbnail = view.findViewById(R.id.thumbnail);
            holder.pageNumber = view.findViewById(R.id.pageNumber);
            holder.removePage = view.findViewById(R.id.removePage);
            holder.removePage.setOnClickListener(removePageOnClickListener);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final OrderedPage orderedPage = (OrderedPage) getItem(position);

        // Tags are rewritten on every bind because a recycled view may now show another position.
        // The fragment's drop and remove handlers read these tags as grid positions.
        holder.container.setTag(position);

        holder.thumbnail.setImageBitmap(orderedPage.thumbnail);
        holder.thumbnail.setTag(position);

        holder.pageNumber.setText(Integer.toString(orderedPage.pageNumber));

        holder.removePage.setTag(position);

        return view;
    }

    static class ViewHolder {
        ImageView thumbnail;
        TextView pageNumber;
        View removePage;
        View container;
    }

    /**
     * One grid entry: the 1-based page number that is written into the saved order, plus the
     * thumbnail shared with the all-pages strip.
     */
    public static class OrderedPage {
        public final int pageNumber;
        public final Bitmap thumbnail;

        public OrderedPage(int pageNumber, Bitmap thumbnail) {
            this.pageNumber = pageNumber;
            this.thumbnail = thumbnail;
        }
    }

}
