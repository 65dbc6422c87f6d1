package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.plans.ScheduleDecline;
import com.elrinix.pco.models.plans.ScheduleDeclines;

/**
 * Instances of this class are able to read
 * ScheduleDecline and ScheduleDeclines models
 * from their corresponding API response (JSON:API
 * string) representations
 */

public class ScheduleDeclineApiStreamParser extends BaseApiStreamParser<ScheduleDecline, ScheduleDeclines> {


    public ScheduleDeclineApiStreamParser() {
        super(ScheduleDecline.class, ScheduleDeclines.class);
    }

    /**
     * Sends only the reason attribute, and only when it is non-null, so a null reason is left out
     * rather than sent as null. A decline carries no relations.
     */
    @Override
    protected void addAttributesAndRelatedData(JsonObject objBuilder, ScheduleDecline data) {
        JsonObject attributes = objBuilder.getAsJsonObject("attributes");
        if (data.getReason() != null) {
            attributes.addProperty("reason", data.getReason());
        }
    }

}
