/*
 * Reads the needed position, service type and plan ids of a live event into a
 * NeededPositionLiveEvent and skips any other attribute.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.NeededPositionLiveEvent;
import com.elrinix.pco.models.plans.NeededPositionLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class NeededPositionLiveEventApiStreamParser extends BaseApiStreamParser<NeededPositionLiveEvent, NeededPositionLiveEvents> {

    public NeededPositionLiveEventApiStreamParser() {
        super(NeededPositionLiveEvent.class, NeededPositionLiveEvents.class);
    }

    @Override
    protected void readAttribute(String attrName, JsonReader r, NeededPositionLiveEvent modelEntity) throws IOException {
        if (attrName.equals("needed_position_id")) {
            int value = BaseStreamParser.readInt(r);
            modelEntity.setNeededPositionId(value);
        } else if (attrName.equals("service_type_id")) {
            int value = BaseStreamParser.readInt(r);
            modelEntity.setServiceTypeId(value);
        } else if (attrName.equals("plan_id")) {
            int value = BaseStreamParser.readInt(r);
            modelEntity.setPlanId(value);
        } else {
            BaseStreamParser.skipValue(r, attrName);
        }
    }
}
