/*
 * Reads plan template records into PlanTemplate objects, keeping only the name attribute and
 * skipping every other key. No relationships are registered.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.PlanTemplate;
import com.elrinix.pco.models.organization.PlanTemplates;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanTemplateApiStreamParser extends BaseApiStreamParser<PlanTemplate, PlanTemplates> {

    public PlanTemplateApiStreamParser() {
        super(PlanTemplate.class, PlanTemplates.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanTemplate item) throws IOException {
        if (name.equals("name")) {
            item.setName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
