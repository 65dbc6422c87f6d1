/*
 * Renders the row list built by SongsSortHelper inside its ListPopupWindow, using two row layouts:
 * a text-only header and a check item with text and a divider. When binding an item row, it stores
 * the row's position under SORT_POSITION_TAG_KEY and attaches the listener that matches the row's
 * type, so the helper's listeners can look the row up through getItem. updateData replaces the
 * whole list and triggers a rebind; the adapter never changes rows itself.
 */
package com.elrinix.musicstand.songs.sorting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.musicstand.R;

import java.util.List;

public class SongsSortPopupListAdapter extends BaseAdapter {

    private Context context;

    private List<SongsSortHelper.SongsSortPopupItem> data;

    private View.OnClickListener sortDirectionOnClickListener;
    private View.OnClickListener sortByOnClickListener;
    private View.OnClickListener viewLastScheduledClickListener;

    public SongsSortPopupListAdapter(Context context, List<SongsSortHelper.SongsSortPopupItem> data,
                                     View.OnClickListener sortDirectionOnClickListener,
                                     View.OnClickListener sortByOnClickListener,
                                     View.OnClickListener viewLastScheduledClickListener) {
        this.data = data;
        this.sortDirectionOnClickListener = sortDirectionOnClickListener;
        this.sortByOnClickListener = sortByOnClickListener;
        this.viewLastScheduledClickListener = viewLastScheduledClickListener;
        this.context = context;
    }

    /**
     * Every row reports itself enabled, headers included. Header rows get no click listener in
     * getView, so tapping one triggers none of the helper's listeners.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Direction, sort-by and toggle types all map to ITEM type 1, so the result is always 0 or 1.
     * ListView requires this range to match the two types reported by getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        if (data.get(position).type != SongsSortHelper.SONGS_SORT_POPUP_ITEM_HEADER_TYPE) {
            return SongsSortHelper.SONGS_SORT_POPUP_ITEM_ITEM_TYPE;
        } else {
            return SongsSortHelper.SONGS_SORT_POPUP_ITEM_HEADER_TYPE;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes back only a convertView created for the same view type, so the tag cast
        // below matches the holder kind.
        int type = getItemViewType(position);
        if (type == SongsSortHelper.SONGS_SORT_POPUP_ITEM_HEADER_TYPE) {
            HeaderViewHolder headerViewHolder = new HeaderViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.sort_popup_header, parent, false);
                headerViewHolder.text = (TextView) convertView.findViewById(R.id.sort_popup_header_text);
                convertView.setTag(headerViewHolder);
            } else {
                headerViewHolder = (HeaderViewHolder) convertView.getTag();
            }
            headerViewHolder.text.setText(data.get(position).text);
        } else {
            ItemViewHolder itemViewHolder = new ItemViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.sort_popup_check_item, parent, false);
                itemViewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.sort_popup_check);
                itemViewHolder.text = (TextView) convertView.findViewById(R.id.sort_popup_item_text);
                itemViewHolder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }
            // The position tag and the listener are set again on every bind because a recycled row
            // may have shown another position or row type.
            convertView.setTag(R.id.SORT_POSITION_TAG_KEY, Integer.valueOf(position));
            if (data.get(position).isChecked) {
                itemViewHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.checkIcon.setVisibility(View.GONE);
            }

            if (data.get(position).type == SongsSortHelper.SONGS_SORT_POPUP_ITEM_SORT_DIRECTION_TYPE) {
                convertView.setOnClickListener(sortDirectionOnClickListener);
            } else if (data.get(position).type == SongsSortHelper.SONGS_SORT_POPUP_ITEM_SORT_BY_TYPE) {
                convertView.setOnClickListener(sortByOnClickListener);
            } else if (data.get(position).type == SongsSortHelper.SONGS_SORT_POPUP_ITEM_VIEW_LAST_SCHEDULED_TYPE) {
                convertView.setOnClickListener(viewLastScheduledClickListener);
            }

            itemViewHolder.text.setText(data.get(position).text);
            itemViewHolder.divider.setVisibility(shouldShowDivider(position) ? View.VISIBLE : View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * An item row shows its divider unless it is the last row or the next row is a header. With
     * the helper's eight rows, position 1 (title) shows it, position 2 hides it because position 3
     * is a header, and position 7 hides it as the last row. Testing for the last row first keeps
     * position+1 in range.
     */
    private boolean shouldShowDivider(int position) {
        return (position != (data.size() - 1))
                && (getItemViewType(position+1) != SongsSortHelper.SONGS_SORT_POPUP_ITEM_HEADER_TYPE);
    }


    private class HeaderViewHolder {
        TextView text;
    }

    private class ItemViewHolder {
        ImageView checkIcon;
        TextView text;
        View divider;
    }

    /**
     * Replaces the list reference and notifies the ListView, so visible rows rebind with the new
     * checked flags.
     */
    public void updateData(List<SongsSortHelper.SongsSortPopupItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

}
