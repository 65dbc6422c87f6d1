/*
 * Reads and writes series rows through the content provider. getSeries looks a row up by id and
 * maps it with cursorToSeries, returning null if nothing matches. saveSeries turns a Series into
 * column values and adds a keyed update to a batch. It applies that batch itself only when the
 * caller passed none.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.plans.Series;

import java.util.ArrayList;

public class ContentProviderSeriesDataHelper extends BaseContentProviderDataHelper implements SeriesDataHelper {
    private static final String TAG = ContentProviderSeriesDataHelper.class.getName();

    @Override
    public Series getSeries(int id, Context context) {
        Cursor mSeriesCursor;
        Series series = null;
        String selection = "id=?";
        String[] selectionArgs = new String[]{Integer.toString(id)};
        mSeriesCursor = context.getContentResolver().query(PCOContentProvider.Series.CONTENT_URI, PCOContentProvider.Series.PROJECTION_ALL, selection, selectionArgs, null);
        if (safeMoveToFirst(mSeriesCursor)) {
            series = cursorToSeries(mSeriesCursor);
        }
        safeClose(mSeriesCursor);

        return series;
    }

    /**
     * With isUpdate true the id column is included; saveSeries always passes true and matches the
     * row on that same id. Unlike the plan time values, no deleted_ind is set here.
     */
    private ContentValues prepareContentValues(Series series, boolean isUpdate) {
        ContentValues contentValues = new ContentValues();
        if(isUpdate) {
            contentValues.put("id", series.getId());
        }

        contentValues.put("artwork_content_type", series.getArtworkContentType());
        contentValues.put("artwork_file_name", series.getArtworkFileName());
        contentValues.put("artwork_file_size", series.getArtworkFileSize());
        contentValues.put("artwork_for_dashboard", series.getArtworkForDashboard());
        contentValues.put("artwork_for_mobile", series.getArtworkForMobile());
        contentValues.put("artwork_for_plan", series.getArtworkForPlan());
        contentValues.put("created_at", series.getCreatedAt());
        contentValues.put("title", series.getTitle());
        contentValues.put("updated_at", series.getUpdatedAt());

        return contentValues;
    }

    /**
     * Reads only the cursor's current row and does not move the cursor; getColumnIndexOrThrow
     * fails with IllegalArgumentException if a column is absent, and artwork_file_size is read as
     * an int.
     */
    public Series cursorToSeries(Cursor cursor) {
        Series series = new Series();
        series.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        series.setArtworkContentType(cursor.getString(cursor.getColumnIndexOrThrow("artwork_content_type")));
        series.setArtworkFileName(cursor.getString(cursor.getColumnIndexOrThrow("artwork_file_name")));
        series.setArtworkFileSize(cursor.getInt(cursor.getColumnIndexOrThrow("artwork_file_size")));
        series.setArtworkForDashboard(cursor.getString(cursor.getColumnIndexOrThrow("artwork_for_dashboard")));
        series.setArtworkForMobile(cursor.getString(cursor.getColumnIndexOrThrow("artwork_for_mobile")));
        series.setArtworkForPlan(cursor.getString(cursor.getColumnIndexOrThrow("artwork_for_plan")));
        series.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
        series.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        series.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));

        return series;
    }


    @Override
    public void saveSeries(Series series, ArrayList<ContentProviderOperation> batch, Context context) {
        if(series != null) {
            boolean directTransaction = false;
            // A null batch means the series is written right here. A non-null batch is only
            // appended to, so nothing is written until the caller applies it.
            if (batch == null) {
                batch = new ArrayList<>();
                directTransaction = true;
            }

            ContentValues seriesCV = prepareContentValues(series, true);

            // The insert_if_needed_key flag, prefixed with the series table name, is sent in the
            // same values as the columns.
            seriesCV.put("series.insert_if_needed_key", true);
            String selection = "id=?";
            String[] selectionArgs = new String[]{Integer.toString(series.getId())};
            addNewUpdateOperation(batch, PCOContentProvider.Series.CONTENT_URI, selection, selectionArgs, seriesCV);

            // Only apply the batch here when the caller did not supply one
            if (directTransaction) {
                // Errors are logged and swallowed, so the caller cannot tell whether the write
                // succeeded.
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
                } catch (RemoteException rex) {
                    Log.e(TAG, "Error saving series", rex);
                } catch (OperationApplicationException oa) {
                    Log.e(TAG, "Error saving series", oa);
                }
            }
        }
    }
}
