/*
 * Converts song key resources between JSON and Key objects in both directions. Reading goes
 * through readAttribute, where names match case-insensitively and alternate_keys is parsed by
 * readAlternateKeys and readAlternateKey into a list that may hold nulls. Writing goes through
 * addAttributesAndRelatedData, which fills the existing attributes object with the name and the
 * starting and ending keys, and hands the alternate_keys array to addAlternateKeys. created_at and
 * updated_at are read but not written back.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.elrinix.pco.models.songs.AlternateKey;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Keys;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

public class KeyApiStreamParser extends BaseApiStreamParser<Key, Keys> {

    public KeyApiStreamParser() {
        super(Key.class, Keys.class);
    }


    /**
     * The dataObject parameter receives the attributes object, not the outer data object. A null
     * key adds nothing, and a null or empty list writes an empty array. Null entries are dropped,
     * so a list of [A, null, B] serializes as two objects.
     */
    private void addAlternateKeys(Key key, JsonObject dataObject) {
        if (key != null) {
            if (key.getAlternateKeys() != null && key.getAlternateKeys().size() > 0) {
                JsonArray alternateKeysArray = new JsonArray();
                for (AlternateKey ak : key.getAlternateKeys()) {
                    if (ak != null) {
                        JsonObject alternateKeyObject = new JsonObject();
                        alternateKeyObject.addProperty("name", ak.getName());
                        alternateKeyObject.addProperty("key", ak.getKey());
                        alternateKeysArray.add(alternateKeyObject);
                    }
                }
                dataObject.add("alternate_keys", alternateKeysArray);
            } else {
                dataObject.add("alternate_keys", new JsonArray());
            }
        }
    }

     private AlternateKey readAlternateKey(JsonReader reader) throws IOException {
         AlternateKey alternateKey;
         // A JSON null element is consumed with skipValue and returned as null, which
         // readAlternateKeys adds to the list unchanged.
         if (reader.peek() != JsonToken.NULL) {
             reader.beginObject();
             alternateKey = new AlternateKey();
             while (reader.hasNext()) {
                 String attributeName = reader.nextName();
                 if (attributeName.equalsIgnoreCase("name")) {
                     alternateKey.setName(BaseStreamParser.readString(reader));
                 } else if (attributeName.equalsIgnoreCase("key")) {
                     alternateKey.setKey(BaseStreamParser.readString(reader));
                 } else {
                     BaseStreamParser.skipValue(reader, attributeName);
                 }
             }

             reader.endObject();
         } else {
             reader.skipValue();
             alternateKey = null;
         }

         return alternateKey;
     }

     private List<AlternateKey> readAlternateKeys(JsonReader reader) throws IOException {
         List<AlternateKey> alternateKeys = new ArrayList<>();
         // beginArray requires an array token; anything else, including null, makes the reader
         // throw IllegalStateException.
         reader.beginArray();
         while (reader.hasNext()) {
             alternateKeys.add(readAlternateKey(reader));
         }
         reader.endArray();
         return alternateKeys;
     }


    @Override
    protected void addAttributesAndRelatedData(JsonObject dataObject, Key key) {
        JsonObject attributes = dataObject.getAsJsonObject("attributes");
        attributes.addProperty("name", key.getName());
        // A starting or ending key that is empty or null is sent as JSON null. For example, a
        // starting key of "" writes "starting_key": null, while "C" is written as is.
        attributes.addProperty("starting_key", key.getStarting() == null || key.getStarting().equals("") ? null : key.getStarting());
        attributes.addProperty("ending_key", key.getEnding() == null || key.getEnding().equals("") ? null : key.getEnding());

        // Passes attributes, so alternate_keys is nested alongside the other attributes.
        addAlternateKeys(key, attributes);
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, Key key) throws IOException {
        if (attributeName.equalsIgnoreCase("starting_key")) {
            key.setStarting(BaseStreamParser.readString(reader));
        } else if (attributeName.equalsIgnoreCase("ending_key")) {
            key.setEnding(BaseStreamParser.readString(reader));
        } else if (attributeName.equalsIgnoreCase("name")) {
            key.setName(BaseStreamParser.readString(reader));
        } else if (attributeName.equalsIgnoreCase("created_at")) {
            key.setCreatedAt(BaseStreamParser.readString(reader));
        } else if (attributeName.equalsIgnoreCase("updated_at")) {
            key.setUpdatedAt(BaseStreamParser.readString(reader));
        } else if (attributeName.equalsIgnoreCase("alternate_keys")) {
            key.setAlternateKeys(readAlternateKeys(reader));
        } else {
            BaseStreamParser.skipValue(reader,attributeName);
        }
    }


}
