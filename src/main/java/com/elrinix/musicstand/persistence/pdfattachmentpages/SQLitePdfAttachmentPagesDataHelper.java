/*
 * Implements the PDF page store on the SQLite database inherited from BaseSQLiteDataHelper. Each
 * public method calls open(context, ...), does its work and then calls close(context). The bulk
 * writes wrap their statements in one transaction and notify the content resolver only after
 * setTransactionSuccessful is reached. Reads map each cursor row through
 * cursorToPdfAttachmentPageInfo. Batch saves go row by row through savePdfAttachmentPageInfo,
 * which inserts a new (attachment_id, page) pair or updates the existing one.
 */
package com.elrinix.musicstand.persistence.pdfattachmentpages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.elrinix.musicstand.persistence.BaseSQLiteDataHelper;
import com.elrinix.pco.models.Attachment;

import java.util.ArrayList;
import java.util.List;

public class SQLitePdfAttachmentPagesDataHelper extends BaseSQLiteDataHelper implements PdfAttachmentPagesDataHelper {

    private static final String TAG = "SQLitePdfAttachmentPagesDataHelper";

    /**
     * Reads by column name, so any projection containing these columns works;
     * getColumnIndexOrThrow throws if one is absent.
     */
    private PdfAttachmentPage cursorToPdfAttachmentPageInfo(Cursor cursor) {
        PdfAttachmentPage info = new PdfAttachmentPage();
        info.setAttachmentId(cursor.getString(cursor.getColumnIndexOrThrow("attachment_id")));
        info.setPage(cursor.getInt(cursor.getColumnIndexOrThrow("page")));
        info.setBitmapFilename(cursor.getString(cursor.getColumnIndexOrThrow("bitmap")));
        // Any nonzero stored value reads as landscape.
        info.setLandscape(cursor.getInt(cursor.getColumnIndexOrThrow("is_landscape")) != 0);
        return info;
    }

    /**
     * Upsert keyed on attachment id and page that runs inside the caller's open connection and
     * transaction. For example, saving page 3 of attachment "a" when no such row exists inserts
     * all four values; saving it again finds the row and rewrites only bitmap and is_landscape.
     */
    private void savePdfAttachmentPageInfo(String attachmentId, int page, String bitmap, boolean isLandscape) {
        String whereClause = "attachment_id=? AND page=?";
        // The page is bound as text; SQLite converts it to a number when comparing against the
        // INTEGER column.
        String[] whereArgs = new String[] { attachmentId , Integer.toString(page) };
        Cursor cursor = database.query("pdf_attachment_pages",
                PdfAttachmentPagesTable.columns,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("attachment_id", attachmentId);
            values.put("page", page);
            values.put("bitmap", bitmap);
            values.put("is_landscape", isLandscape);
            database.insert("pdf_attachment_pages", null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("bitmap", bitmap);
            values.put("is_landscape", isLandscape);
            database.update("pdf_attachment_pages", values, whereClause, whereArgs);
        }
        cursor.close();
    }

    @Override
    public void clearAllPdfAttachmentPages(Context context) {
        // Deletes every row in one transaction; the notification on the base URI goes out only if
        // the delete did not throw, and errors are logged rather than rethrown.
        open(context, true);
        beginTransaction();
        try {
            database.delete("pdf_attachment_pages", null, null);
            setTransactionSuccessful();
            context.getContentResolver().notifyChange(PdfAttachmentPagesDataHelper.CONTENT_URI, null);
        } catch (Exception e) {
            Log.e(TAG, "Error encountered while clearing all PDF attachment page infos: " + e);
        } finally {
            endTransaction();
        }
        close(context);
    }

    @Override
    public void clearPdfAttachmentPages(List<Attachment> attachmentsJustUpdated, Context context) {
        open(context, true);
        beginTransaction();
        try {
            String whereClause = "attachment_id=?";
            // One argument array is reused, with its single slot overwritten for each attachment.
            String[] whereArgs = new String[1];
            for (Attachment attachment : attachmentsJustUpdated) {
                whereArgs[0] = attachment.getId();
                database.delete("pdf_attachment_pages", whereClause, whereArgs);
            }
            setTransactionSuccessful();
            context.getContentResolver().notifyChange(PdfAttachmentPagesDataHelper.CONTENT_URI, null);
        } catch (Exception e) {
            Log.e(TAG, "Error encountered while clearing all PDF attachment page infos: " + e);
        } finally {
            endTransaction();
        }
        close(context);
    }

    @Override
    public void deletePdfAttachmentPage(String attachmentId, Context context) {
        if (attachmentId != null) {
            open(context, true);
            String whereClause = "attachment_id=?";
            String[] whereArgs = new String[1];
            whereArgs[0] = attachmentId;
            database.delete("pdf_attachment_pages", whereClause, whereArgs);
            Uri toNotify = PdfAttachmentPagesDataHelper.CONTENT_URI.buildUpon().appendEncodedPath(attachmentId).build();
            context.getContentResolver().notifyChange(toNotify, null);
            close(context);
        }
    }

    @Override
    public PdfAttachmentPage getPdfAttachmentPage(String attachmentId, int page, Context context) {
        PdfAttachmentPage toRet = null;
        Cursor cursor;
        open(context, false);
        String whereClause = "attachment_id=? AND page=?";
        String[] whereArgs = new String[] { attachmentId , Integer.toString(page) };
        cursor = database.query("pdf_attachment_pages",
                PdfAttachmentPagesTable.columns,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        if (cursor.moveToFirst()) {
            toRet = cursorToPdfAttachmentPageInfo(cursor);
        }
        cursor.close();
        close(context);
        return toRet;
    }

    @Override
    public List<PdfAttachmentPage> getPdfAttachmentPages(String attachmentId, Context context) {
        List<PdfAttachmentPage> toRet = new ArrayList<>();
        open(context, false);
        String whereClause = "attachment_id=?";
        String[] whereArgs = new String[] { attachmentId };
        Cursor cursor = database.query("pdf_attachment_pages",
                PdfAttachmentPagesTable.columns,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                PdfAttachmentPage pdfAttachmentPage = cursorToPdfAttachmentPageInfo(cursor);
                toRet.add(pdfAttachmentPage);
                cursor.moveToNext();
            }
        }
        cursor.close();
        close(context);
        return toRet;
    }


    @Override
    public void savePdfAttachmentPages(List<PdfAttachmentPage> pdfAttachmentPages, String contentProviderSuffix, Context context) {
        if (pdfAttachmentPages != null) {
            open(context, true);
            beginTransaction();
            try {
                for (PdfAttachmentPage pdfAttachmentPage : pdfAttachmentPages) {
                    savePdfAttachmentPageInfo(pdfAttachmentPage.getAttachmentId(), pdfAttachmentPage.getPage(),
                            pdfAttachmentPage.getBitmapFilename(), pdfAttachmentPage.isLandscape());
                }
                setTransactionSuccessful();
                Uri toNotify = PdfAttachmentPagesDataHelper.CONTENT_URI.buildUpon().appendEncodedPath(contentProviderSuffix).build();
                context.getContentResolver().notifyChange(toNotify, null);
            } catch (Exception e) {
                Log.e(TAG, "Error encountered while writing pdf attachment page infos: " + e);
            } finally {
                endTransaction();
            }
            close(context);
        }
    }

}
