/*
 * Parses JSON:API responses for an attachment's last-played record. It reads only the
 * last_played_on attribute into the model, matching the name without regard to case. Every other
 * attribute goes to skipValue so the reader stays in step.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.AttachmentLastPlayed;
import com.elrinix.pco.models.AttachmentLastPlayedItems;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class AttachmentLastPlayedApiStreamParser extends BaseApiStreamParser<AttachmentLastPlayed, AttachmentLastPlayedItems> {

    public AttachmentLastPlayedApiStreamParser() {
        super(AttachmentLastPlayed.class, AttachmentLastPlayedItems.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, AttachmentLastPlayed model) throws IOException {
        if (name.equalsIgnoreCase("last_played_on")) {
            model.setLastPlayedOn(readString(reader));
        } else {
            skipValue(reader, name);
        }
    }
}
