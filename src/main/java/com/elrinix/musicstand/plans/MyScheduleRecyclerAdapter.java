/*
 * Shows a list of plans as rows of the plan_list_detail layout, each with the short dates, the
 * service type name and a status marker. The constructor stores a reference to the caller's list
 * rather than a copy, so later changes to that list need a notify call on this adapter. Each row
 * gets the one shared click listener, which PositionAwareViewHolder calls with the row's position
 * set as the view tag. The listener can use that tag to index back into the same list.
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

public class MyScheduleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Plan> plans;
    private View.OnClickListener planOnClickListener;

    public MyScheduleRecyclerAdapter(
            List<Plan> plans,
            View.OnClickListener planOnClickListener
    ) {
        this.plans = plans;
        this.planOnClickListener = planOnClickListener;
        // With stable ids on, RecyclerView matches rows across data changes by getItemId, which
        // returns each plan's id.
        setHasStableIds(true);
    }

    private static class PlanViewHolder extends PositionAwareViewHolder {
        TextView dates;
        TextView listDetail;
        View planStatusSection;
        View confirmedStatus;
        View pendingStatus;

        public PlanViewHolder(View containerView, View.OnClickListener onClickListener) {
            super(containerView, onClickListener);
            planStatusSection = containerView.findViewById(R.id.plan_status_section);
            confirmedStatus = containerView.findViewById(R.id.confirmed_status);
            pendingStatus = containerView.findViewById(R.id.pending_status);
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
        // The cast holds because onCreateViewHolder only ever creates PlanViewHolder.
        PlanViewHolder plH = (PlanViewHolder) viewHolder;
        // A null status hides the whole section with GONE, so it takes no space. "C" shows the
        // confirmed marker and "U" shows the pending marker, and either way the other marker
        // becomes INVISIBLE and keeps its layout space.
        if (plan.getCombinedStatus() != null) {
            plH.planStatusSection.setVisibility(View.VISIBLE);
            if (plan.getCombinedStatus().equals("C")) {
                plH.confirmedStatus.setVisibility(View.VISIBLE);
                plH.pendingStatus.setVisibility(View.INVISIBLE);
            } else if (plan.getCombinedStatus().equals("U")) {
                plH.pendingStatus.setVisibility(View.VISIBLE);
                plH.confirmedStatus.setVisibility(View.INVISIBLE);
            }
        } else {
            plH.planStatusSection.setVisibility(View.GONE);
        }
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
