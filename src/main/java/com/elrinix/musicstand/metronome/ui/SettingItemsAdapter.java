/*
 * Adapts a list of strings for a setting picker and marks the entry whose text equals the selected
 * string as checked, with a visible indicator. Row views are reused through a holder stored in
 * each view's tag. setSelectedItem changes the selection and redraws the list.
 */
package com.elrinix.musicstand.metronome.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import com.elrinix.musicstand.R;

import java.util.List;

public class SettingItemsAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private int layoutResourceId;
    private List<String> data;
    private String selectedItem;

    public SettingItemsAdapter(Context context, int layoutResourceId, List<String> data, String selectedItem) {
        super(context, layoutResourceId, data);
        // The context must be an Activity, otherwise this cast throws.
        inflater = ((Activity) context).getLayoutInflater();
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.selectedItem = selectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeterHolder holder;

        // A recycled row already carries its holder, so views are looked up only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new MeterHolder();

            holder.settingsItemContainer = (Checkable) convertView.findViewById(R.id.settings_item_container);
            holder.settingsItem = (TextView) convertView.findViewById(R.id.settings_item);
            holder.selectedIndicator = convertView.findViewById(R.id.selected_indicator);

            convertView.setTag(holder);
        } else {
            holder = (MeterHolder) convertView.getTag();
        }

        String songMetric = data.get(position);
        holder.settingsItem.setText(songMetric);

        // A null entry is never marked. If several entries have the selected text, all of them are
        // marked.
        if (songMetric != null && songMetric.equals(selectedItem)) {
            holder.settingsItemContainer.setChecked(true);
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.settingsItemContainer.setChecked(false);
            // Both branches set the state because a recycled row keeps its previous check mark.
            // INVISIBLE keeps the indicator's space so the text does not shift.
            holder.selectedIndicator.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class MeterHolder {
        Checkable settingsItemContainer;
        TextView settingsItem;
        View selectedIndicator;
    }

    /**
     * Not setting model, just updating the selected indicator
     * @param selectedItem metric
     */
    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
        // Redraws the visible rows so the mark moves to the new selection.
        notifyDataSetChanged();
    }

}
