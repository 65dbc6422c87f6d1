/*
 * Fills a MessageGroup from one API resource's JSON attributes. Each known attribute name is read
 * with the helper for its JSON type and passed to the matching setter.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.MessageGroup;
import com.elrinix.pco.models.people.MessageGroups;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class MessageGroupApiStreamParser extends BaseApiStreamParser<MessageGroup, MessageGroups> {

    public MessageGroupApiStreamParser() {
        super(MessageGroup.class, MessageGroups.class);
    }

    @Override
    protected void readAttribute(String attrName, JsonReader r, MessageGroup modelEntity) throws IOException {
        if (attrName.equals("created_at")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setCreatedAt(value);
        } else if (attrName.equals("from_address")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setFromAddress(value);
        } else if (attrName.equals("message_count")) {
            // message_count is the only number here, read as an int. created_at stays the raw
            // string from the payload.
            int value = BaseStreamParser.readInt(r);
            modelEntity.setMessageCount(value);
        } else if (attrName.equals("message_type")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setMessageType(value);
        } else if (attrName.equals("subject")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setSubject(value);
        } else if (attrName.equals("system_message")) {
            boolean value = BaseStreamParser.readBoolean(r);
            modelEntity.setSystemMessage(value);
        } else if (attrName.equals("uuid")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setUuid(value);
        } else {
            // Unknown names still need their value consumed, which is why they go to skipValue
            // instead of being ignored.
            BaseStreamParser.skipValue(r, attrName);
        }
    }
}
