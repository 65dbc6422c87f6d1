/*
 * Shows a list of plans as plan_list_detail rows that carry only the short dates and the service
 * type name, with no status handling. The list is held by reference, not copied, so whoever owns
 * it must notify this adapter after changing it. Clicks reach the shared listener with the clicked
 * position set as the view tag by PositionAwareViewHolder.
 */
package com.elrinix.musicstand.plans;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public class SavedPlansRecyclerAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Plan> plans;
    private View.OnClickListener planOnClickListener;

    public SavedPlansRecyclerAdapter(
            List<Plan> plans,
            View.OnClickListener planOnClickListener
    ) {
        this.plans = plans;
        this.planOnClickListener = planOnClickListener;
        // Stable ids come from each plan's id through getItemId, which lets RecyclerView keep rows
        // matched across changes.
        setHasStableIds(true);
    }

    private static class PlanViewHolder extends PositionAwareViewHolder {
        TextView dates;
        TextView listDetail;

        public PlanViewHolder(View containerView, View.OnClickListener onClickListener) {
            super(containerView, onClickListener);
            dates = (TextView) containerView.findViewById(R.id.planListDates);
            listDetail = (TextView) containerView.findViewById(R.id.planListDetailInfo);
        }
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public long getItemId(int position) {
        Plan item = plans.get(position);
        return item.getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Plan plan = plans.get(position);

        // The cast holds because onCreateViewHolder only creates PlanViewHolder.
        PlanViewHolder plH = (PlanViewHolder) viewHolder;
        plH.dates.setText(plan.getShortDates());
        plH.listDetail.setText(plan.getServiceTypeName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself, and the parent is passed
        // only to supply layout params.
        View containerView = inflater.inflate(R.layout.plan_list_detail, parent, false);
        return new PlanViewHolder(containerView, planOnClickListener);
    }

}
