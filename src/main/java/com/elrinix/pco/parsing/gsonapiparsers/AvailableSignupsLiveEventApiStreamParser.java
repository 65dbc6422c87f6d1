/*
 * Parses live-event signup resources, taking only the service_type_id and plan_id attributes as
 * ints. The base class drives the traversal and calls readAttribute once per attribute name; any
 * other name is skipped to keep the reader aligned.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.AvailableSignupsLiveEvent;
import com.elrinix.pco.models.plans.AvailableSignupsLiveEvents;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class AvailableSignupsLiveEventApiStreamParser extends BaseApiStreamParser<AvailableSignupsLiveEvent, AvailableSignupsLiveEvents> {

    public AvailableSignupsLiveEventApiStreamParser() {
        super(AvailableSignupsLiveEvent.class, AvailableSignupsLiveEvents.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, AvailableSignupsLiveEvent model) throws IOException {
        if (name.equals("service_type_id")) {
            model.setServiceTypeId(readInt(reader));
        } else if (name.equals("plan_id")) {
            model.setPlanId(readInt(reader));
        } else {
            skipValue(reader, name);
        }
    }
}
