/*
 * Contract for storing messages for an organization, with received and sent lists each saved by
 * its own method.
 */
package com.elrinix.pco.content.people;

import android.content.Context;

import com.elrinix.pco.models.people.Message;

import java.util.List;

public interface MessagesDataHelper {

    void saveReceivedMessages(List<Message> receivedMessages, int organizationId, Context context);

    void saveSentMessages(List<Message> sentMessages, int organizationId, Context context);

}
