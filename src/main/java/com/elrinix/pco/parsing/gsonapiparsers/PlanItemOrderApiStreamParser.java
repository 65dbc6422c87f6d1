/*
 * Converts a plan's item ordering between JSON and PlanItemOrder, with the order carried as a
 * sequence attribute that holds a list of item ids. Writing turns the id list into a JSON array of
 * strings. Reading walks that array and parses each element as an int.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.elrinix.pco.models.plans.PlanItemOrder;
import com.elrinix.pco.models.plans.PlanItemOrders;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;

public class PlanItemOrderApiStreamParser extends BaseApiStreamParser<PlanItemOrder, PlanItemOrders> {

    public PlanItemOrderApiStreamParser() {
        super(PlanItemOrder.class, PlanItemOrders.class);
    }

    /**
     * Leaves the attributes untouched when the model or its id list is null or empty, so no
     * sequence key is sent. For ids 5 and 9 it adds sequence ["5","9"].
     */
    private void addOrderedItemIds(PlanItemOrder fromModel, JsonObject toJson) {
        if (fromModel != null && fromModel.getOrderedItemIds() != null && fromModel.getOrderedItemIds().size() > 0) {
            JsonArray arr = new JsonArray();
            for (Integer itemId : fromModel.getOrderedItemIds()) {
                arr.add(String.valueOf(itemId));
            }
            toJson.add("sequence", arr);
        }
    }

    /**
     * Expects the reader at the start of an array and consumes it through its end; an empty array
     * yields an empty list.
     */
    private List<Integer> readOrderedItemIds(JsonReader reader) throws IOException {
        List<Integer> orderedItemIds = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            orderedItemIds.add(BaseStreamParser.readInt(reader));
        }
        reader.endArray();
        return orderedItemIds;
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject json, PlanItemOrder model) {
        JsonObject attributes = json.getAsJsonObject("attributes");

        addOrderedItemIds(model, attributes);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanItemOrder model) throws IOException {
        if (name.equals("sequence")) {
            model.setOrderedItemIds(readOrderedItemIds(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
