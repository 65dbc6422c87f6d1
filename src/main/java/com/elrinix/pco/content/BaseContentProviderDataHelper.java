package com.elrinix.pco.content;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/**
 * Shared helpers for the data helpers that read and write through the content provider: batch
 * operation builders and null-safe cursor handling.
 */
public class BaseContentProviderDataHelper {

    protected void addNewUpdateOperation(List<ContentProviderOperation> operations, Uri uri,
                                         String selection, String[] selectionArgs,
                                         ContentValues values) {
        operations.add(ContentProviderOperation.newUpdate(uri)
                .withSelection(selection, selectionArgs)
                .withValues(values)
                .build());
    }

    protected void addNewDeleteOperation(List<ContentProviderOperation> operations, Uri uri,
                                         String selection, String[] selectionArgs) {
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection(selection, selectionArgs)
                .build());
    }

    protected void addNewInsertOperation(List<ContentProviderOperation> operations, Uri uri,
                                         ContentValues values) {
        operations.add(ContentProviderOperation.newInsert(uri)
                .withValues(values)
                .build());
    }

    /**
     * False for a null cursor as well as for an empty one.
     */
    protected boolean safeMoveToFirst(Cursor cursor) {
        return cursor != null && cursor.moveToFirst();
    }

    protected void safeClose(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Returns count comma-separated "?" placeholders for an IN clause, e.g. "?,?,?" for 3.
     */
    protected String makePlaceholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append('?');
        }
        return builder.toString();
    }
}
