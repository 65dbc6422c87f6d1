/*
 * Stores and reads per-resource flags, whether a resource is refreshing from the server and
 * whether its content is being saved, through the app's content provider rather than SQLite
 * directly. An insert returns a row URI, and the flag updates and the URI delete take a URI of
 * that kind. Reads go through getResourceStatus, which ResourceStatusLoader also calls in the
 * background. Each int-id overload turns the id into its decimal string and delegates, because
 * resource_id is kept as text.
 */
package com.elrinix.pco.content.resources;

import androidx.loader.content.Loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.resources.loaders.ResourceStatusLoader;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderResourcesDataHelper extends BaseContentProviderDataHelper implements ResourcesDataHelper {

    @Override
    public Loader<List<ResourceStatus>> createResourceStatusDataLoader(String resourceName, String resourceId, Context context) {
        // The loader is handed this helper, so its background load runs getResourceStatus with the
        // same name and id.
        return new ResourceStatusLoader(context, resourceName, resourceId, this);
    }

    @Override
    public Loader<List<ResourceStatus>> createResourceStatusDataLoader(String resourceName, int resourceId, Context context) {
        return new ResourceStatusLoader(context, resourceName, Integer.toString(resourceId), this);
    }

    @Override
    public int deleteFromResoureStatus(Uri resourceStatusUri, Context context) {
        // Passes no selection, so the rows removed are decided by how the provider resolves the
        // given URI, such as one returned by insertResourceStatus.
        return context.getContentResolver().delete(resourceStatusUri, null, null);
    }

    @Override
    public int deleteFromResoureStatus(String resourceName, int resourceId, Context context) {
        String selection = "resource_name=? AND resource_id=?";
        // String.valueOf gives the same text as Integer.toString elsewhere, so 42 matches a row
        // stored as "42".
        String[] selectionArgs = {resourceName, String.valueOf(resourceId)};
        return context.getContentResolver().delete(PCOContentProvider.ResourceStatus.CONTENT_URI, selection, selectionArgs);
    }

    @Override
    public List<ResourceStatus> getResourceStatus(String resourceName, String resourceId, Context context) {
        String selection = "resource_name=? AND resource_id=?";
        String[] selectionArgs = {resourceName, resourceId};
        List<ResourceStatus> resourceStatuses = null;
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.ResourceStatus.CONTENT_URI, PCOContentProvider.ResourceStatus.PROJECTION_ALL,
                selection, selectionArgs, null);
        // Returns null, not an empty list, when safeMoveToFirst reports no first row. Otherwise
        // the first row is read, then the loop reads until the cursor passes the last row: with
        // three matches it reads rows 0, 1 and 2 and stops.
        if(safeMoveToFirst(cursor)) {
            resourceStatuses = new ArrayList<ResourceStatus>();
            ResourceStatus resourceStatus = cursorToResourceStatus(cursor);
            resourceStatuses.add(resourceStatus);
            cursor.moveToNext();
            while(!cursor.isAfterLast()) {
                resourceStatus = cursorToResourceStatus(cursor);
                resourceStatuses.add(resourceStatus);
                cursor.moveToNext();
            }
        }
        // The cursor is closed before returning, so the list holds only values copied out of it.
        safeClose(cursor);
        return resourceStatuses;
    }

    @Override
    public List<ResourceStatus> getResourceStatus(String resourceName, int resourceId, Context context) {
        return getResourceStatus(resourceName, Integer.toString(resourceId), context);
    }

    @Override
    public Uri insertResourceStatus(String resourceName, String resourceId, boolean refreshingFromServer, boolean savingContent, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("resource_name", resourceName);
        contentValues.put("resource_id", resourceId);
        // The flags go in as ContentValues booleans, and cursorToResourceStatus reads them back as
        // integers in which any nonzero value means true.
        contentValues.put("refreshing_from_server", refreshingFromServer);
        contentValues.put("saving_content", savingContent);
        return context.getContentResolver().insert(PCOContentProvider.ResourceStatus.CONTENT_URI, contentValues);
    }

    @Override
    public Uri insertResourceStatus(String resourceName, int resourceId, boolean refreshingFromServer, boolean savingContent, Context context) {
        return insertResourceStatus(resourceName, Integer.toString(resourceId), refreshingFromServer, savingContent, context);
    }

    @Override
    public void clearAllResourceStatuses(Context context) {
        // Uses no selection on the table's base URI, so no row filter is applied.
        context.getContentResolver().delete(PCOContentProvider.ResourceStatus.CONTENT_URI, null, null);
    }

    @Override
    public int updateRefreshingFromServerResourceStatus(Uri resourceStatusUri, boolean refreshingFromServer, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("refreshing_from_server", refreshingFromServer);
        // Only the flag column is put, so the other columns of the matched row keep their values.
        return context.getContentResolver().update(resourceStatusUri, contentValues, null, null);
    }

    @Override
    public int updateSavingContentResourceStatus(Uri resourceStatusUri, boolean savingContent, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("saving_content", savingContent);
        return context.getContentResolver().update(resourceStatusUri, contentValues, null, null);
    }

    public ResourceStatus cursorToResourceStatus(Cursor cursor) {
        ResourceStatus resourceStatus = new ResourceStatus();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
        // cursor, so the query's projection must include all four names.
        resourceStatus.setResourceName(cursor.getString(cursor.getColumnIndexOrThrow("resource_name")));
        resourceStatus.setResourceId(cursor.getString(cursor.getColumnIndexOrThrow("resource_id")));
        resourceStatus.setRefreshingFromServer(cursor.getInt(cursor.getColumnIndexOrThrow("refreshing_from_server")) != 0);
        resourceStatus.setSavingContent(cursor.getInt(cursor.getColumnIndexOrThrow("saving_content")) != 0);
        return resourceStatus;
    }

}
