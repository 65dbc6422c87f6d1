/*
 * Looks up ScheduleFragment's six view fields by id in a root view and clears them again in
 * unbind.
 */
package com.elrinix.musicstand.plans;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.musicstand.R;

public class ScheduleFragment_ViewBinding implements Unbinder {
    private ScheduleFragment target;

    public ScheduleFragment_ViewBinding(ScheduleFragment target, View source) {
        this.target = target;

        // Each lookup must find a view of the given type; the quoted field name identifies the
        // field in the error raised otherwise.
        target.myScheduleHeader = Utils.findRequiredViewAsType(source, R.id.my_schedule_header, "field 'myScheduleHeader'", TextView.class);
        target.myScheduleList = Utils.findRequiredViewAsType(source, R.id.my_schedule_list, "field 'myScheduleList'", RecyclerView.class);
        target.savedPlansHeader = Utils.findRequiredViewAsType(source, R.id.saved_plans_header, "field 'savedPlansHeader'", TextView.class);
        target.savedPlansList = Utils.findRequiredViewAsType(source, R.id.saved_plans_list, "field 'savedPlansList'", RecyclerView.class);
        target.plansHeader = Utils.findRequiredViewAsType(source, R.id.plans_header, "field 'plansHeader'", TextView.class);
        target.serviceTypesList = Utils.findRequiredViewAsType(source, R.id.service_types_list, "field 'serviceTypesList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ScheduleFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a second unbind throws instead of clearing again.
        this.target = null;

        target.myScheduleHeader = null;
        target.myScheduleList = null;
        target.savedPlansHeader = null;
        target.savedPlansList = null;
        target.plansHeader = null;
        target.serviceTypesList = null;
    }

}
