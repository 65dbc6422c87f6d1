/*
 * Turns a list of plans into rows with a date line and an optional title, and gives every row
 * holder the same click listener. The list is held by reference, so the owner changes it in place
 * and then calls notifyDataSetChanged.
 */
package com.elrinix.musicstand.plans;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public class ServiceTypePlansRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Plan> plans;
    private View.OnClickListener planOnClickListener;

    public ServiceTypePlansRecyclerAdapter(List<Plan> plans, View.OnClickListener planOnClickListener) {
        this.plans = plans;
        this.planOnClickListener = planOnClickListener;
        // Stable ids come from getItemId, so plan ids must be unique within the list for
        // RecyclerView to track rows correctly.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public long getItemId(int position) {
        return plans.get(position).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Plan plan = plans.get(position);
        ServiceTypePlanViewHolder holder = (ServiceTypePlanViewHolder) viewHolder;
        boolean shouldHideTitle = false;
        if (plan.getDates() != null) {
            // A plan with no service times shows its title in the date slot and hides the title
            // row. For example, dates set, count 0 and title " Easter " give a date line of
            // "Easter" and no title row.
            if (plan.getServiceTimeCount() == 0 && !TextUtils.isEmpty(plan.getPlanTitle())) {
                holder.dates.setText(plan.getPlanTitle().trim());
                shouldHideTitle = true;
            } else {
                holder.dates.setText(plan.getDates().trim());
            }
        } else {
            // Clears text left over from a recycled row when the plan has no dates.
            holder.dates.setText("");
        }
        // Otherwise the trimmed title appears when one exists; for example, count 2 with title
        // "Choir" shows the dates and then "Choir". GONE removes the row's space when there is
        // nothing to show.
        if (!shouldHideTitle && !TextUtils.isEmpty(plan.getPlanTitle())) {
            holder.planTitle.setText(plan.getPlanTitle().trim());
            holder.planTitle.setVisibility(View.VISIBLE);
        } else {
            holder.planTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.service_type_plans_list_row, viewGroup, false);
        return new ServiceTypePlanViewHolder(v, planOnClickListener);
    }

    class ServiceTypePlanViewHolder extends PositionAwareViewHolder {

        public TextView dates;
        public TextView planTitle;

        public ServiceTypePlanViewHolder(View v, View.OnClickListener clickListener) {
            super(v, clickListener);
            dates = (TextView) v.findViewById(R.id.plan_dates);
            planTitle = (TextView) v.findViewById(R.id.plan_title);
        }
    }

}
