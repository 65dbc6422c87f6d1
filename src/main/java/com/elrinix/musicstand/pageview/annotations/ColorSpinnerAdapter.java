/*
 * Shows a list of colour ints as spinner rows, each one a swatch tinted with its colour. The
 * closed view and the dropdown rows each reuse recycled views through a holder kept in the view
 * tag, then recolour the swatch's background with the colour at that position.
 */
package com.elrinix.musicstand.pageview.annotations;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.elrinix.musicstand.R;

import java.util.List;

public class ColorSpinnerAdapter extends ArrayAdapter<Integer> implements SpinnerAdapter {

    /**
     * Child views looked up once per inflated row and reused when the row is recycled.
     */
    static class ColorPickerHolder {
        View color;
        View outline;
    }

    /**
     * The same list given to ArrayAdapter, read by position when tinting.
     */
    private final List<Integer> colors;
    /**
     * Cast to Activity when inflating, so the adapter has to be built with an Activity context.
     */
    private Context context;

    public ColorSpinnerAdapter(Context context, List<Integer> objects) {
        super(context, R.layout.annotations_spinner_color_row, objects);

        this.context = context;
        this.colors = objects;
    }


    /**
     * mutate() is called first so the new colour doesn't spread to other views sharing the same
     * drawable resource. A null background or any other drawable type is left as it is.
     */
    private void setBackgroundColor(View view, int c) {
        Drawable d = view.getBackground();
        if (d instanceof ShapeDrawable) {
            ShapeDrawable shapeDrawable = (ShapeDrawable) d.mutate();
            shapeDrawable.getPaint().setColor(c);
        } else if (d instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) d.mutate();
            gradientDrawable.setColor(c);
        } else if (d instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) d.mutate();
            colorDrawable.setColor(c);
        }
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ColorPickerHolder holder;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.annotations_spinner_color_dropdown_row, null);
            holder = new ColorPickerHolder();
            holder.color = convertView.findViewById(R.id.color_spinner_internal_color);
            holder.outline =convertView.findViewById(R.id.color_spinner_internal_outline);
            convertView.setTag(holder);
        } else {
            holder = (ColorPickerHolder) convertView.getTag();
        }

        setBackgroundColor(holder.color, colors.get(position));

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorPickerHolder holder;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.annotations_spinner_color_row, null);
            holder = new ColorPickerHolder();
            holder.color = convertView.findViewById(R.id.color_spinner_internal_color);
            holder.outline =convertView.findViewById(R.id.color_spinner_internal_outline);
            convertView.setTag(holder);
        } else {
            holder = (ColorPickerHolder) convertView.getTag();
        }

        setBackgroundColor(holder.color, colors.get(position));

        return convertView;
    }
}
