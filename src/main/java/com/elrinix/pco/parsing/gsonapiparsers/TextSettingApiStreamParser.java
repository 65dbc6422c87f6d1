/*
 * Converts text messaging settings in both directions. readAttribute fills a TextSetting from the
 * carrier, the number fields and four notification flags. addAttributesAndRelatedData writes those
 * four flags back into a request body.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.people.TextSetting;
import com.elrinix.pco.models.people.TextSettings;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class TextSettingApiStreamParser extends BaseApiStreamParser<TextSetting, TextSettings> {

    /**
     * No related data is registered, so only attributes are parsed.
     */
    public TextSettingApiStreamParser() {
        super(TextSetting.class, TextSettings.class);

    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject body, TextSetting object) {

        // Properties are added to the attributes object already present in the body rather than to
        // a new object.
        JsonObject params = body.getAsJsonObject("attributes");
        // Only the four enabled flags are written; carrier, display_number and normalized_number
        // are read from responses but are not sent from here.
        params.addProperty("general_emails_enabled", object.isGeneralEmailsEnabled());
        params.addProperty("reminders_enabled", object.isRemindersEnabled());
        params.addProperty("scheduling_replies_enabled", object.isSchedulingRepliesEnabled());
        params.addProperty("scheduling_requests_enabled", object.isSchedulingRequestsEnabled());

    }

    @Override
    protected void readAttribute(String name, JsonReader reader, TextSetting textSetting) throws IOException {

        if (name.equals("carrier")) {
            textSetting.setCarrier(BaseStreamParser.readString(reader));
        } else if (name.equals("display_number")) {
            textSetting.setDisplayNumber(BaseStreamParser.readString(reader));
        } else if (name.equals("general_emails_enabled")) {
            textSetting.setGeneralEmailsEnabled(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("normalized_number")) {
            textSetting.setNormalizedNumber(BaseStreamParser.readString(reader));
        } else if (name.equals("reminders_enabled")) {
            textSetting.setRemindersEnabled(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("scheduling_replies_enabled")) {
            textSetting.setSchedulingRepliesEnabled(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("scheduling_requests_enabled")) {
            textSetting.setSchedulingRequestsEnabled(BaseStreamParser.readBoolean(reader));
        } else {
            // Attributes with other names are consumed and dropped so reading continues at the
            // next name.
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
