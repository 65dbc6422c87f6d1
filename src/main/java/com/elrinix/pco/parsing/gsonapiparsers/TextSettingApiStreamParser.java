package com.elrinix.pco.parsing.gsonapiparsers;

import cd.n_2;

import com.elrinix.pco.models.people.TextSetting;
import com.elrinix.pco.models.people.TextSettings;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import jd.a_2;

/**
 * Reads the carrier and number fields but writes back only the four enabled flags.
 */
public class TextSettingApiStreamParser extends BaseApiStreamParser<TextSetting, TextSettings> {

    public TextSettingApiStreamParser() {
        super(TextSetting.class, TextSettings.class);

    }

    @Override
    protected void addAttributesAndRelatedData(n_2 body, TextSetting object) {

        // carrier, display_number and normalized_number are never sent. Keys must match the names
        // in readAttribute so each flag round-trips.
        n_2 params = body.y("attributes");
        params.s("general_emails_enabled", object.isGeneralEmailsEnabled());
        params.s("reminders_enabled", object.isRemindersEnabled());
        params.s("scheduling_replies_enabled", object.isSchedulingRepliesEnabled());
        params.s("scheduling_requests_enabled", object.isSchedulingRequestsEnabled());

    }

    @Override
    protected void readAttribute(String name, a_2 reader, TextSetting textSetting) throws IOException {

        // Every flag written in addAttributesAndRelatedData is read back here under the same name.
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
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
