package com.elrinix.musicstand.pageview.pdfoptions;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;

import java.util.List;

/**
 * Horizontal strip of every PDF page. The list position equals the 0-based page index, and the
 * label shows position + 1.
 */
public class PageReorderReorderAllPagesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, so changes made there show up after notifyDataSetChanged.
     */
    private List<Bitmap> thumbnails;
    private OnClickListener thumbnailOnClickListener;
    private OnLongClickListener thumbnailOnLongClickListener;

    public PageReorderReorderAllPagesRecyclerAdapter(List<Bitmap> thumbnails,
                                                     OnClickListener thumbnailOnClickListener,
                                                     OnLongClickListener thumbnailOnLongClickListener) {
        this.thumbnails = thumbnails;
        this.thumbnailOnClickListener = thumbnailOnClickListener;
        this.thumbnailOnLongClickListener = thumbnailOnLongClickListener;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Bitmap bitmap = thumbnails.get(position);
        final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
        // The fragment's click and drag handlers read this position as the page index. It is
        // refreshed on every bind because holders are reused for other pages.
        thumbnailHolder.position = position;
        thumbnailHolder.thumbnail.setImageBitmap(bitmap);
        thumbnailHolder.pageNumber.setText(Integer.toString(position + 1));

        holder.itemView.setOnClickListener(thumbnailOnClickListener);
        holder.itemView.setOnLongClickListener(thumbnailOnLongClickListener);

        // The item view carries its holder as its tag, so the shared listeners can reach the
        // holder from the view they receive.
        holder.itemView.setTag(holder);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.page_reorder_all_pages_item, parent, false);
        ThumbnailHolder vh = new ThumbnailHolder(v);
        return vh;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ThumbnailHolder extends RecyclerView.ViewHolder {

        /**
         * Set in onBindViewHolder, not kept by RecyclerView.
         */
        int position;
        View pageContainer;
        ImageView thumbnail;
        TextView pageNumber;

        public ThumbnailHolder(View itemView) {
            super(itemView);

            pageContainer = itemView.findViewById(R.id.page_container);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            pageNumber = itemView.findViewById(R.id.page_number);
        }
    }

}
