/*
 * Stores a plan item's media record in the content provider as an update-or-insert keyed on the
 * media id. It then notifies observers of the plan item medias URI so that their views reload. The
 * three helpers passed to the constructor are only stored as fields.
 */
package com.elrinix.pco.content.media;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelper;
import com.elrinix.pco.models.media.Media;

import java.util.ArrayList;

public class ContentProviderMediasDataHelper extends BaseContentProviderDataHelper implements MediasDataHelper {

    private static final String TAG = ContentProviderMediasDataHelper.class.getName();

    private AttachmentsDataHelper attachmentsDataHelper;
    private PropertiesDataHelper propertiesDataHelper;
    private CustomFieldsDataHelper customFieldsDataHelper;

    public ContentProviderMediasDataHelper(
            AttachmentsDataHelper attachmentsDataHelper,
            PropertiesDataHelper propertiesDataHelper,
            CustomFieldsDataHelper customFieldsDataHelper) {
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.propertiesDataHelper = propertiesDataHelper;
        this.customFieldsDataHelper = customFieldsDataHelper;
    }

    /**
     * Passes a null observer to notifyChange, so every registered observer of this URI is
     * notified.
     */
    private void notifyMediaObservers(Context context) {
        context.getContentResolver().notifyChange(PCOContentProvider.PlanItemMedias.CONTENT_URI, null);
    }

    /**
     * Builds one media row stamped with the organization and marked as not deleted, so saving also
     * revives a row that was soft-deleted earlier.
     */
    private ContentValues preparePlanItemMediaContentValues(Media media, int organizationId) {
        ContentValues values = new ContentValues();
        values.put("id", media.getId());
        values.put("organization_id", organizationId);
        values.put("media_type", media.getMediaType());
        values.put("media_type_name", media.getMediaTypeName());

        values.put("themes", media.getThemes());
        values.put("image_url", media.getImageUrl());
        values.put("length", media.getLength());
        values.put("title", media.getTitle());
        values.put("notes", media.getNotes());
        values.put("creator", media.getCreator());
        values.put("preview_url", media.getPreviewUrl());
        values.put("thumbnail_url", media.getThumbnailUrl());
        values.put("formatted_length", media.getFormattedLength());

        values.put("deleted_ind", "N");

        return values;
    }

    /**
     * A null media does nothing. Observers are notified only after the batch succeeds. When
     * applyBatch throws, the error is logged and no notification is sent.
     */
    @Override
    public void savePlanItemMedia(Media media, int organizationId, Context context) {
        if (media != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ContentValues values = preparePlanItemMediaContentValues(media, organizationId);
            values.put("medias.insert_if_needed_key", Boolean.TRUE);
            // The media id is the match key, so saving the same media twice rewrites a single row.
            String selection = "id=?";
            String[] selectionArgs = new String[] { Integer.toString(media.getId())};
            addNewUpdateOperation(operations, PCOContentProvider.Medias.MEDIAS_CONTENT_URI, selection, selectionArgs, values);
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                notifyMediaObservers(context);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan item media media", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan item media", e);
            }
        }
    }
}
