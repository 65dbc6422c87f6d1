package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.ScheduleAccept;
import com.elrinix.pco.models.plans.ScheduleAccepts;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances of this class are able to read
 * ScheduleAccept and ScheduleAccepts models
 * from their corresponding API response (JSON:API
 * string) representations
 */

public class ScheduleAcceptApiStreamParser extends BaseApiStreamParser<ScheduleAccept, ScheduleAccepts> {


    public ScheduleAcceptApiStreamParser() {
        super(ScheduleAccept.class, ScheduleAccepts.class);
    }

    /**
     * Writes the reason when non-null, and the ids of the accept's plan times as the
     * "declined_plan_times" relation. A null or empty plan-time list gives no ids.
     */
    @Override
    protected void addAttributesAndRelatedData(JsonObject objBuilder, ScheduleAccept data) {
        JsonObject attributes = objBuilder.getAsJsonObject("attributes");
        if (data.getReason() != null) {
            attributes.addProperty("reason", data.getReason());
        }

        List<String> times = new ArrayList<>();
        if (data.getPlanTimes() != null && data.getPlanTimes().size() > 0) {
            for (PlanTime planTime : data.getPlanTimes()) {
                times.add(String.valueOf(planTime.getId()));
            }
        }
        // A new accept (id -1) with no declined times sends no relation at all.
        if (times.size() > 0) {
            addRelatedDatas(objBuilder, "declined_plan_times", "PlanTime", times);
        }
        else if (data.getId() != -1) {
            // an existing accept with no declined times still sends an empty relation
            addRelatedDatas(objBuilder, "declined_plan_times", "PlanTime", times);
        }

    }

}
