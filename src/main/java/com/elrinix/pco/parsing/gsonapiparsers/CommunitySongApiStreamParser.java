/*
 * Reads community song resources into CommunitySong objects. Authors and title are read as
 * strings, the two has_ flags as booleans, and ccli_keys as a list of CcliKey built by the two
 * private helpers. Attribute names are compared case-sensitively, and unmatched ones are skipped.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.songs.CcliKey;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.CommunitySongs;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

public class CommunitySongApiStreamParser extends BaseApiStreamParser<CommunitySong, CommunitySongs> {

    public CommunitySongApiStreamParser() {
        super(CommunitySong.class, CommunitySongs.class);
    }

    /**
     * Reads one ccli key object. When peek() reports JsonToken.NULL, the result is a null key rather than
     * an empty CcliKey.
     */
    private CcliKey readCcliKey(JsonReader reader) throws IOException {
        CcliKey ccliKey;
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            ccliKey = new CcliKey();
            while (reader.hasNext()) {
                String attributeName = reader.nextName();
                // Keys inside each object are matched case-insensitively, so "Name" also fills the
                // name. Every other key is skipped so the loop can reach endObject.
                if (attributeName.equalsIgnoreCase("name")) {
                    ccliKey.setName(BaseStreamParser.readString(reader));
                } else {
                    BaseStreamParser.skipValue(reader, attributeName);
                }
            }

            reader.endObject();
        } else {
            // skipValue consumes the null token so the enclosing array loop can advance to the
            // next element.
            reader.skipValue();
            ccliKey = null;
        }

        return ccliKey;
    }

    /**
     * Expects a JSON array at the reader; beginArray throws IllegalStateException on any other
     * token. Null elements stay in the list, so [{"name":"G"}, null] yields two entries and the
     * second is null.
     */
    private List<CcliKey> readCcliKeys(JsonReader reader) throws IOException {
        List<CcliKey> ccliKeys = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            ccliKeys.add(readCcliKey(reader));
        }
        reader.endArray();
        return ccliKeys;
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, CommunitySong communitySong) throws IOException {
        if (attributeName.equals("authors")) {
            communitySong.setAuthors(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("ccli_keys")) {
            // Delegates to readCcliKeys, which returns an empty list for [].
            communitySong.setCcliKeys(readCcliKeys(reader));
        } else if (attributeName.equals("has_chord_sheet")) {
            communitySong.setHasChordSheet(BaseStreamParser.readBoolean(reader));
        } else if (attributeName.equals("has_lyrics")) {
            communitySong.setHasLyrics(BaseStreamParser.readBoolean(reader));
        } else if (attributeName.equals("title")) {
            communitySong.setTitle(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
