/*
 * Reads item attachment live event resources into ItemAttachmentLiveEvent objects. The service
 * type, plan and item ids are taken as ints, and the attachment id as a string.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.ItemAttachmentLiveEvent;
import com.elrinix.pco.models.plans.ItemAttachmentLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class ItemAttachmentLiveEventApiStreamParser extends BaseApiStreamParser<ItemAttachmentLiveEvent, ItemAttachmentLiveEvents> {

    public ItemAttachmentLiveEventApiStreamParser() {
        super(ItemAttachmentLiveEvent.class, ItemAttachmentLiveEvents.class);
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, ItemAttachmentLiveEvent itemAttachmentLiveEvent) throws IOException {
        if (attributeName.equals("service_type_id")) {
            itemAttachmentLiveEvent.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("plan_id")) {
            itemAttachmentLiveEvent.setPlanId(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("item_id")) {
            itemAttachmentLiveEvent.setItemId(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("id")) {
            // The attribute named id inside attributes is stored as the attachment id. It is read
            // as a string, while the three other ids above go through readInt.
            itemAttachmentLiveEvent.setAttachmentId(BaseStreamParser.readString(reader));
        } else {
            // Unlisted attributes are skipped so the reader ends on the next name.
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
