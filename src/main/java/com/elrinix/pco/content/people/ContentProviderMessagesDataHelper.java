/*
 * Stores a person's received and sent messages in the content provider. Each save method builds
 * one batch that first flags all live messages with the given person id as deleted. It then issues
 * an id-matched update per incoming message, built by the matching prepare method, which sets
 * deleted_ind back to N and records the message's list position as sort order. The two paths
 * differ only in the provider URI and the flag key name. The batch is applied in one call and
 * failures are only logged.
 */
package com.elrinix.pco.content.people;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.people.Message;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderMessagesDataHelper extends BaseContentProviderDataHelper implements MessagesDataHelper {

    private static final String TAG = ContentProviderMessagesDataHelper.class.getSimpleName();

    /**
     * Maps every message field to a column, always including id. orderIndex becomes
     * sort_order_index so the stored order follows the order of the caller's list.
     */
    private ContentValues prepareReceivedMessagesContentValues(Message message, int orderIndex) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", message.getId());
        contentValues.put("person_id", message.getPersonId());
        contentValues.put("message_group_id", message.getMessageGroupId());
        contentValues.put("message_group_count", message.getMessageGroupCount());
        contentValues.put("message_group_subject", message.getMessageGroupSubject());
        contentValues.put("app_name", message.getAppName());
        contentValues.put("bounced_at", message.getBouncedAt());
        contentValues.put("created_at", message.getCreatedAt());
        contentValues.put("delivery_status", message.getDeliveryStatus());
        contentValues.put("file_url", message.getFileUrl());
        contentValues.put("from_address", message.getFromAddress());
        contentValues.put("from_name", message.getFromName());
        contentValues.put("kind", message.getKind());
        contentValues.put("read_at", message.getReadAt());
        contentValues.put("reject_reason", message.getRejectReason());
        contentValues.put("reject_notification_sent_at", message.getRejectionNotificationSentAt());
        contentValues.put("sent_at", message.getSentAt());
        contentValues.put("subject", message.getSubject());
        contentValues.put("to_addresses", message.getToAddresses());
        contentValues.put("to_person_id", message.getToPersonId());
        contentValues.put("sort_order_index", orderIndex);
        contentValues.put("deleted_ind", "N");
        return contentValues;
    }

    /**
     * Builds exactly the same columns as prepareReceivedMessagesContentValues but serves the sent
     * messages table, so a column change must be made in both.
     */
    private ContentValues prepareSentMessagesContentValues(Message message, int orderIndex) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", message.getId());
        contentValues.put("person_id", message.getPersonId());
        contentValues.put("message_group_id", message.getMessageGroupId());
        contentValues.put("message_group_count", message.getMessageGroupCount());
        contentValues.put("message_group_subject", message.getMessageGroupSubject());
        contentValues.put("app_name", message.getAppName());
        contentValues.put("bounced_at", message.getBouncedAt());
        contentValues.put("created_at", message.getCreatedAt());
        contentValues.put("delivery_status", message.getDeliveryStatus());
        contentValues.put("file_url", message.getFileUrl());
        contentValues.put("from_address", message.getFromAddress());
        contentValues.put("from_name", message.getFromName());
        contentValues.put("kind", message.getKind());
        contentValues.put("read_at", message.getReadAt());
        contentValues.put("reject_reason", message.getRejectReason());
        contentValues.put("reject_notification_sent_at", message.getRejectionNotificationSentAt());
        contentValues.put("sent_at", message.getSentAt());
        contentValues.put("subject", message.getSubject());
        contentValues.put("to_addresses", message.getToAddresses());
        contentValues.put("to_person_id", message.getToPersonId());
        contentValues.put("sort_order_index", orderIndex);
        contentValues.put("deleted_ind", "N");
        return contentValues;
    }

    @Override
    public void saveReceivedMessages(List<Message> messages, int parentPersonId, Context context) {
        // A null list does nothing at all. An empty list still applies the soft delete, flagging
        // every received message of this person deleted.
        if (messages != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            // A. Mark all received messages associated with this person as deleted
            // B. For each received message upsert and mark as not deleted
            String where = "person_id=? AND deleted_ind='N'";
            String[] whereArgs = new String[]{Integer.toString(parentPersonId)};
            ContentValues contentValues = new ContentValues();
            contentValues.put("deleted_ind", "Y");
            // This must precede the per-message updates, so messages that are still present are
            // set back to N and only vanished ones stay Y.
            addNewUpdateOperation(batch, PCOContentProvider.ReceivedMessages.CONTENT_URI, where, whereArgs, contentValues);
            if(messages.size() > 0) {
                // Positions start at 0, so the second message gets sort_order_index 1.
                int orderIndex = 0;
                for (Message message : messages) {
                    contentValues = prepareReceivedMessagesContentValues(message, orderIndex);
                    // The flag key is prefixed with the table name; the sent path uses
                    // sent_messages.insert_if_needed_key instead.
                    contentValues.put("received_messages.insert_if_needed_key", true);
                    where = "id=?";
                    whereArgs = new String[]{Integer.toString(message.getId())};
                    addNewUpdateOperation(batch, PCOContentProvider.ReceivedMessages.CONTENT_URI, where, whereArgs, contentValues);
                    orderIndex++;
                }
            }
            // Errors are logged and swallowed, so the caller learns nothing of a failed save.
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving received messages", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving received messages", e);
            }
        }
    }

    @Override
    public void saveSentMessages(List<Message> messages, int parentPersonId, Context context) {
        // Follows the same soft-delete-then-update sequence as saveReceivedMessages, against the
        // SentMessages URI. A null list does nothing, while an empty one flags all of this
        // person's sent messages deleted.
        if (messages != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            String where = "person_id=? AND deleted_ind='N'";
            String[] whereArgs = new String[]{Integer.toString(parentPersonId)};
            ContentValues contentValues = new ContentValues();
            contentValues.put("deleted_ind", "Y");
            addNewUpdateOperation(batch, PCOContentProvider.SentMessages.CONTENT_URI, where, whereArgs, contentValues);
            if(messages.size() > 0) {
                // Sort positions count from 0 in list order, as in the received path.
                int orderIndex = 0;
                for (Message message : messages) {
                    contentValues = prepareSentMessagesContentValues(message, orderIndex);
                    contentValues.put("sent_messages.insert_if_needed_key", true);
                    where = "id=?";
                    whereArgs = new String[]{Integer.toString(message.getId())};
                    addNewUpdateOperation(batch, PCOContentProvider.SentMessages.CONTENT_URI, where, whereArgs, contentValues);
                    orderIndex++;
                }
            }
            // Failures are only logged.
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving sent messages", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving sent messages", e);
            }
        }
    }
}
