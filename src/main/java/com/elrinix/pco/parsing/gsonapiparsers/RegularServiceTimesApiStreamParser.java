/*
 * Reads regular service time records into RegularServiceTime objects, taking day of week, minute
 * of day, sort index, description and an abbreviated string from the attributes. Every other key
 * is skipped, and no relationships are registered.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.RegularServiceTime;
import com.elrinix.pco.models.organization.RegularServiceTimes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class RegularServiceTimesApiStreamParser extends BaseApiStreamParser<RegularServiceTime, RegularServiceTimes> {

    public RegularServiceTimesApiStreamParser() {
        super(RegularServiceTime.class, RegularServiceTimes.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, RegularServiceTime item)
            throws IOException {
        if (name.equals("day_of_week")) {
            item.setDayOfWeek(BaseStreamParser.readString(reader));
        } else if (name.equals("minute_of_day")) {
            // minute_of_day is the only int here and is stored without conversion. day_of_week is
            // kept as a string.
            item.setMinuteOfDay(BaseStreamParser.readInt(reader));
        } else if (name.equals("sort_index")) {
            // sort_index is read as a string and stored as the sort key, and abbreviate_to_s is
            // stored as a string as well.
            item.setSortKey(BaseStreamParser.readString(reader));
        } else if (name.equals("description")) {
            item.setDescription(BaseStreamParser.readString(reader));
        } else if (name.equals("abbreviate_to_s")) {
            item.setAbbreviatedToS(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
