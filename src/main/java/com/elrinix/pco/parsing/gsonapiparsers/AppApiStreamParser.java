/*
 * Reads an App's name and url from its attributes; any other attribute is skipped so the reader
 * moves past its value, and a JSON null becomes an empty string through readString.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.App;
import com.elrinix.pco.models.people.Apps;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class AppApiStreamParser extends BaseApiStreamParser<App, Apps> {

    public AppApiStreamParser() {
        super(App.class, Apps.class);
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, App app) throws IOException {
        if (attributeName.equals("name")) {
            app.setName(readString(reader));
        } else if (attributeName.equals("url")) {
            app.setUrl(readString(reader));
        } else {
            skipValue(reader, attributeName);
        }
    }

}
