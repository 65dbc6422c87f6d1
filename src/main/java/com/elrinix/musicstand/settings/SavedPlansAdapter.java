/*
 * Binds saved Plan objects to list rows, each row showing the plan's short dates and its service
 * type name. It uses a view holder so that inflated rows can be reused.
 */
package com.elrinix.musicstand.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.musicstand.R;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public class SavedPlansAdapter extends ArrayAdapter<Plan> {

    /**
     * Caches the two text views of an inflated row, so a recycled row skips findViewById.
     */
    static class PlanHolder {
        TextView planListDates;
        TextView planListDetailInfo;
    }

    private LayoutInflater inflater;

    private List<Plan> data;

    public SavedPlansAdapter(
            Context context,
            int viewResourceId,
            List<Plan> data) {

        super(context, viewResourceId, data);
        // The context must be an Activity, because any other Context fails this cast.
        inflater = ((Activity) context).getLayoutInflater();
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        PlanHolder holder;

        // A null convertView means there is no row to recycle, so a row is inflated and given a
        // fresh holder as its tag. Otherwise the tag set here is reused.
        if (v == null) {
            v = inflater.inflate(R.layout.saved_plans_list_item_detail, parent, false);
            holder = new PlanHolder();
            holder.planListDates = (TextView) v.findViewById(R.id.planListDates);
            holder.planListDetailInfo = (TextView) v.findViewById(R.id.planListDetailInfo);
            v.setTag(holder);
        } else {
            holder = (PlanHolder) v.getTag();
        }

        Plan plan = data.get(position);
        holder.planListDates.setText(plan.getShortDates());
        holder.planListDetailInfo.setText(plan.getServiceTypeName());

        return v;
    }

}
