/*
 * Declares the resource-status operations: creating a loader, querying, inserting, updating either
 * flag by row URI, deleting by URI or by name and id, and clearing all rows. Most operations come
 * in pairs that take the id as a String or an int. The URI-taking operations accept a row URI such
 * as the one insertResourceStatus returns.
 */
package com.elrinix.pco.content.resources;

import androidx.loader.content.Loader;

import android.content.Context;
import android.net.Uri;

import java.util.List;

public interface ResourcesDataHelper {

    Loader<List<ResourceStatus>> createResourceStatusDataLoader(String resourceName, String resourceId, Context context);

    Loader<List<ResourceStatus>> createResourceStatusDataLoader(String resourceName, int resourceId, Context context);

    int deleteFromResoureStatus(Uri resourceStatusUri, Context context);

    /**
     * Unlike the other name-and-id operations, this one has no String-id overload.
     */
    int deleteFromResoureStatus(String resourceName, int resourceId, Context context);

    List<ResourceStatus> getResourceStatus(String resourceName, String resourceId, Context context);

    List<ResourceStatus> getResourceStatus(String resourceName, int resourceId, Context context);

    Uri insertResourceStatus(String resourceName, String resourceId, boolean refreshingFromServer, boolean savingContent, Context context);

    Uri insertResourceStatus(String resourceName, int resourceId, boolean refreshingFromServer, boolean savingContent, Context context);

    void clearAllResourceStatuses(Context context);

    int updateRefreshingFromServerResourceStatus(Uri resourceStatusUri, boolean refreshingFromServer, Context context);

    int updateSavingContentResourceStatus(Uri resourceStatusUri, boolean savingContent, Context context);

}
