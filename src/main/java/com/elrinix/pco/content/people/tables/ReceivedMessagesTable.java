/*
 * Defines received_messages, one row per message id, with indexes on id and message_group_id.
 * onCreate builds them, and onUpgrade drops the indexes and then the table for databases older
 * than version 80. Its columns and types match sent_messages exactly.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class ReceivedMessagesTable {

    /**
     * Twenty-three column names, in declaration order.
     */
    public static String[] columns = new String[]{"_id", "id", "person_id", "message_group_id",
            "message_group_count", "message_group_subject", "app_name",
            "bounced_at", "created_at", "delivery_status", "file_url", "from_address",
            "from_name", "kind", "read_at", "reject_reason",
            "reject_notification_sent_at", "sent_at", "subject", "to_addresses",
            "to_person_id", "sort_order_index", "deleted_ind"};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE received_messages( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER UNIQUE, "
                + "person_id INTEGER, "
                + "message_group_id INTEGER, "
                + "message_group_count INTEGER, "
                + "message_group_subject TEXT, "
                + "app_name TEXT, "
                + "bounced_at TEXT, "
                + "created_at TEXT, "
                + "delivery_status TEXT, "
                + "file_url TEXT, "
                + "from_address TEXT, "
                + "from_name TEXT, "
                + "kind TEXT, "
                + "read_at TEXT, "
                + "reject_reason TEXT, "
                + "reject_notification_sent_at TEXT, "
                + "sent_at TEXT, "
                + "subject TEXT, "
                + "to_addresses TEXT, "
                + "to_person_id INTEGER, "
                + "sort_order_index INTEGER DEFAULT 0, "
                + "deleted_ind TEXT DEFAULT 'N');");
        database.execSQL("CREATE INDEX received_messages_idx1 ON received_messages(id)");
        // This index serves queries that collect the messages of one group.
        database.execSQL("CREATE INDEX received_messages_idx2 ON received_messages(message_group_id)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            database.execSQL("DROP INDEX IF EXISTS received_messages_idx2");
            database.execSQL("DROP INDEX IF EXISTS received_messages_idx1");
            database.execSQL("DROP TABLE IF EXISTS received_messages");
        }
    }
}
