/*
 * Binds each pedal action row to a two-field list item: the action's label and the name of the key
 * mapped to it. Recycled rows keep their TextViews in a view holder stored as the view tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.elrinix.musicstand.settings;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.musicstand.R;

import java.util.List;

public class KeyboardPedalInputAdapter extends ArrayAdapter<KeyboardPedalInputFragment.KeyActionHolder> {

    private LayoutInflater inflater;

    private List<KeyboardPedalInputFragment.KeyActionHolder> keyActionHolders;

    public KeyboardPedalInputAdapter(Context context, int textViewResourceId, List<KeyboardPedalInputFragment.KeyActionHolder> keys) {
        super(context, textViewResourceId, keys);
        // The context must be an Activity; any other Context fails this cast.
        inflater = ((Activity) context).getLayoutInflater();
        this.keyActionHolders = keys;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InputHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.keyboard_pedal_input_list_item_detail, parent, false);
            holder = new InputHolder();
            holder.actionName = (TextView) convertView.findViewById(R.id.keyboard_pedal_action_name);
            holder.inputName = (TextView) convertView.findViewById(R.id.keyboard_pedal_key_event_name);
            convertView.setTag(holder);
        } else {
            holder = (InputHolder) convertView.getTag();
        }
        KeyboardPedalInputFragment.KeyActionHolder keyActionHolder = keyActionHolders.get(position);
        holder.actionName.setText(keyActionHolder.displayString);
        // The key text is recomputed from the holder on every bind, so a recycled row never shows
        // the previous row's key.
        holder.inputName.setText(checkKeyCode(keyActionHolder.keyCode));
        return convertView;
    }

    private String checkKeyCode(int keyCode) {
        String displayString = "";
        // -1 marks an unmapped action and shows an empty string. Otherwise the platform name loses
        // its prefix; for example, KEYCODE_PAGE_DOWN is shown as "PAGE_DOWN".
        if (keyCode != -1) {
            displayString = (KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_", ""));
        }
        return String.valueOf(displayString);
    }

    static class InputHolder {
        TextView actionName;
        TextView inputName;
    }
}
