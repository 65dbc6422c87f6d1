package com.elrinix.pco.parsing.gsonapiparsers;

import cd.h_2;
import cd.n_2;

import com.elrinix.pco.models.songs.AlternateKey;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Keys;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jd.a_2;
import jd.b_2;

public class KeyApiStreamParser extends BaseApiStreamParser<Key, Keys> {

    public KeyApiStreamParser() {
        super(Key.class, Keys.class);
    }


    /**
     * Adds an "alternate_keys" array to dataObject. A null or empty list still writes an empty
     * array, while a null key writes nothing at all. Null entries are left out, so [a, null, b]
     * writes two objects.
     */
    private void addAlternateKeys(Key key, n_2 dataObject) {
        if (key != null) {
            if (key.getAlternateKeys() != null && key.getAlternateKeys().size() > 0) {
                h_2 alternateKeysArray = new h_2();
                for (AlternateKey ak : key.getAlternateKeys()) {
                    if (ak != null) {
                        n_2 alternateKeyObject = new n_2();
                        alternateKeyObject.v("name", ak.getName());
                        alternateKeyObject.v("key", ak.getKey());
                        alternateKeysArray.r(alternateKeyObject);
                    }
                }
                dataObject.r("alternate_keys", alternateKeysArray);
            } else {
                dataObject.r("alternate_keys", new h_2());
            }
        }
    }

     /**
      * Reads one alternate key. A null value yields a null entry rather than an empty
      * AlternateKey.
      */
     private AlternateKey readAlternateKey(a_2 reader) throws IOException {
         AlternateKey alternateKey;
         if (reader.Q0() != b_2.NULL) {
             reader.b();
             alternateKey = new AlternateKey();
             while (reader.O()) {
                 String attributeName = reader.y0();
                 if (attributeName.equalsIgnoreCase("name")) {
                     alternateKey.setName(BaseStreamParser.readString(reader));
                 } else if (attributeName.equalsIgnoreCase("key")) {
                     alternateKey.setKey(BaseStreamParser.readString(reader));
                 } else {
                     BaseStreamParser.skipValue(reader, attributeName);
                 }
             }

             reader.n();
         } else {
             reader.h1();
             alternateKey = null;
         }

         return alternateKey;
     }

     /**
      * Null entries are kept here, so a parsed list can hold nulls even though addAlternateKeys
      * leaves them out when writing.
      */
     private List<AlternateKey> readAlternateKeys(a_2 reader) throws IOException {
         List<AlternateKey> alternateKeys = new ArrayList<>();
         reader.a();
         while (reader.O()) {
             alternateKeys.add(readAlternateKey(reader));
         }
         reader.m();
         return alternateKeys;
     }


    @Override
    protected void addAttributesAndRelatedData(n_2 dataObject, Key key) {
        n_2 attributes = dataObject.y("attributes");
        attributes.v("name", key.getName());
        // An empty string is written as null. For example, "" becomes null while "C" stays "C".
        // ending_key follows the same rule.
        attributes.v("starting_key", key.getStarting() == null || key.getStarting().equals("") ? null : key.getStarting());
        attributes.v("ending_key", key.getEnding() == null || key.getEnding().equals("") ? null : key.getEnding());

        // The alternate keys are written inside the attributes object, next to the other key
        // fields.
        addAlternateKeys(key, attributes);
    }

    @Override
    protected void readAttribute(String attributeName, a_2 reader, Key key) throws IOException {
        // Names are compared ignoring case, so "Starting_Key" also matches.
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
