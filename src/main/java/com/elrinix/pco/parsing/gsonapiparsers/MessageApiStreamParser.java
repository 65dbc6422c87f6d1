/*
 * Parses message resources and fills them in from related and included data. The constructor
 * registers a message group parser for message_group and a person parser for to.
 * processRelationship records the group and recipient ids, and processIncludedDataItem copies the
 * count and subject from the matching included group. readAttribute fills the scalar fields and
 * descends into the nested file object by recursion.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.models.people.MessageGroup;
import com.elrinix.pco.models.people.MessageGroups;
import com.elrinix.pco.models.people.Messages;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class MessageApiStreamParser extends BaseApiStreamParser<Message, Messages> {

    public MessageApiStreamParser(
            ApiParser<MessageGroup, MessageGroups> messageGroupsParser,
            ApiParser<Person, People> recipientsParser) {
        super(Message.class, Messages.class);
        addRelatedDataParsingInfo("MessageGroup", "message_group", false, messageGroupsParser);
        addRelatedDataParsingInfo("Person", "to", false, recipientsParser);
    }

    @Override
    protected void processIncludedDataItem(JsonApiDotOrgAware dataItem, Message message) {
        // Only MessageGroup items are used, and only the one whose id equals the group id that
        // processRelationship stored on the message. Other included items leave the message
        // unchanged.
        if (dataItem instanceof MessageGroup) {
            if (message.getMessageGroupId() == ((MessageGroup)dataItem).getId()) {
                message.setMessageGroupCount(((MessageGroup)dataItem).getMessageCount());
                message.setMessageGroupSubject(((MessageGroup)dataItem).getSubject());
            }
        }
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware relationObject, Message message) {
        // The casts assume message_group yields a MessageGroup and to yields a Person; a different
        // type throws ClassCastException. Other relationship names are ignored.
        if ("message_group".equals(relationshipName)) {
            MessageGroup messageGroup = (MessageGroup)relationObject;
            message.setMessageGroupId(messageGroup.getId());
        } else  if ("to".equals(relationshipName)) {
            Person person = (Person)relationObject;
            // Only the recipient's id is kept; the rest of the Person is not stored on the
            // message.
            message.setToPersonId(person.getId());
        }

    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, Message message) throws IOException {
        // Names are matched case-sensitively, and all values except the nested file object are
        // read as strings.
        if (attributeName.equals("app_name")) {
            message.setAppName(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("bounced_at")) {
            message.setBouncedAt(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("created_at")) {
            message.setCreatedAt(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("delivery_status")) {
            message.setDeliveryStatus(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("file")) {
            // the nested file object's attributes (such as "url") are read into the message itself
            readAttributes(reader, message);
        } else if (attributeName.equals("url")) {
            // Because the file branch reuses this method, url is matched at both levels, so a url
            // at the top of attributes would also be stored as the file url.
            message.setFileUrl(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("from_address")) {
            message.setFromAddress(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("from_name")) {
            message.setFromName(BaseStreamParser.readString(reader));
        }  else if (attributeName.equals("kind")) {
            message.setKind(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("read_at")) {
            message.setReadAt(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("reject_reason")) {
            message.setRejectReason(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("rejection_notification_sent_at")) {
            message.setRejectionNotificationSentAt(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("sent_at")) {
            message.setSentAt(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("subject")) {
            message.setSubject(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("to_addresses")) {
            // to_addresses is kept as a single string, not parsed into a list.
            message.setToAddresses(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
