/*
 * Converts songs in both directions and has no relations. readAttribute fills a Song from a
 * JSON:API resource, and addAttributesAndRelatedData writes a Song into an outgoing object's
 * "attributes". The write path leaves out fields the model has not set, while title and hidden are
 * always sent.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.Songs;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Instances of this class are able to read
 * Song and Songs models
 * from their corresponding API response (JSON:API
 * string) representations
 */

public class SongApiStreamParser extends BaseApiStreamParser<Song, Songs> {

    public SongApiStreamParser() {
        super(Song.class, Songs.class);
        // has no relations
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject objBuilder, Song data) {

        // Expects objBuilder to already hold an "attributes" object.
        JsonObject attributes = objBuilder.getAsJsonObject("attributes");

        attributes.addProperty("title", data.getTitle());

        if (data.getAdmin() != null) {
            attributes.addProperty("admin", data.getAdmin());
        }
        if (data.getAuthor() != null) {
            attributes.addProperty("author", data.getAuthor());
        }
        if (data.getCopyright() != null) {
            attributes.addProperty("copyright", data.getCopyright());
        }
        // A negative CCLI id counts as none and is left out: -1 writes nothing, while 0 or 12345
        // are written as ccli_number.
        if (data.getCcliId() >= 0) {
            attributes.addProperty("ccli_number", data.getCcliId());
        }

        // Written unconditionally, so a false value is sent explicitly rather than omitted.
        attributes.addProperty("hidden", data.isHidden());

        if (data.getThemes() != null) {
            attributes.addProperty("themes", data.getThemes());
        }

    }

    /**
     * Reads more than the write path sends: created_at, updated_at and the two last-scheduled
     * fields come in but are not written back. ccli_number is the only int and hidden the only
     * boolean.
     */
    @Override
    protected void readAttribute(String name, JsonReader reader, Song objectBeingBuilt) throws IOException {
        if(name.equals("themes")) {
            objectBeingBuilt.setThemes(BaseStreamParser.readString(reader));
        }
        else if(name.equals("author")) {
            objectBeingBuilt.setAuthor(BaseStreamParser.readString(reader));
        }
        else if(name.equals("created_at")) {
            objectBeingBuilt.setCreatedAt(BaseStreamParser.readString(reader));
        }
        else if(name.equals("title")) {
            objectBeingBuilt.setTitle(BaseStreamParser.readString(reader));
        }
        else if(name.equals("admin")) {
            objectBeingBuilt.setAdmin(BaseStreamParser.readString(reader));
        }
        else if(name.equals("updated_at")) {
            objectBeingBuilt.setUpdatedAt(BaseStreamParser.readString(reader));
        }
        else if(name.equals("hidden")) {
            objectBeingBuilt.setHidden(BaseStreamParser.readBoolean(reader));
        }
        else if(name.equals("copyright")) {
            objectBeingBuilt.setCopyright(BaseStreamParser.readString(reader));
        }
        else if(name.equals("ccli_number")) {
            objectBeingBuilt.setCcliId(BaseStreamParser.readInt(reader));
        }
        else if(name.equals("last_scheduled_at")) {
            objectBeingBuilt.setLastScheduledAt(BaseStreamParser.readString(reader));
        }
        else if(name.equals("last_scheduled_short_dates")) {
            objectBeingBuilt.setLastScheduledShortDates(BaseStreamParser.readString(reader));
        }
        else {
            // Unknown attributes are skipped to keep the reader aligned on the next name.
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
