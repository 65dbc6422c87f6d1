/*
 * Reads only the html attribute of a message resource into a MessageHtml and skips every other
 * attribute.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.MessageHtml;
import com.elrinix.pco.models.people.MessageHtmls;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class MessageHtmlApiStreamParser extends BaseApiStreamParser<MessageHtml, MessageHtmls> {

    public MessageHtmlApiStreamParser() {
        super(MessageHtml.class, MessageHtmls.class);
    }

    @Override
    protected void readAttribute(String attrName, JsonReader r, MessageHtml modelEntity) throws IOException {
        if (attrName.equals("html")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setHtml(value);
        } else {
            BaseStreamParser.skipValue(r, attrName);
        }
    }

}
