/*
 * Saves the properties of one item through the content provider. saveProperties first queues an
 * update marking every live row of the item deleted, then one update per property keyed by item,
 * type and list position, so rows still in the list end up 'N' again and the rest stay 'Y'.
 * Operations join a caller's batch when one is given and are applied here otherwise.
 */
package com.elrinix.pco.content.properties;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.properties.Property;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderPropertiesDataHelper extends BaseContentProviderDataHelper implements PropertiesDataHelper {

    private static final String TAG = ContentProviderPropertiesDataHelper.class.getCanonicalName();

    public ContentProviderPropertiesDataHelper() {
    }

    /**
     * Builds one row's values: list position as sequence, field and option ids from the property,
     * and deleted_ind 'N' so the row counts as live.
     */
    private ContentValues prepareContentValues(Property property, int itemId, String itemType, int index) {
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        values.put("item_type", itemType);
        values.put("sequence", index);
        values.put("field_id", property.getFieldId());
        values.put("option_id", property.getOptionId());
        values.put("deleted_ind", "N");
        return values;
    }

    @Override
    public void saveProperties(List<Property> properties, int itemId, String itemType, ArrayList<ContentProviderOperation> operations, Context context) {
        if (properties != null) {
            boolean isTopLevelCall = false;
            // A null list marks the outermost call, which builds the batch and applies it at the
            // end; with a list passed in, operations are only appended for the caller to apply,
            // and context is never used.
            if (operations == null) {
                operations = new ArrayList<ContentProviderOperation>();
                isTopLevelCall = true;
            }
            String[] propertiesWhereItemIdAndTypeArgs = new String[] {
                    Integer.toString(itemId),
                    itemType
            };
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            // Must be queued before the per-property updates: the batch runs in order, so
            // reversing it would mark the just-saved rows deleted too.
            addNewUpdateOperation(
                    operations,
                    PCOContentProvider.Properties.CONTENT_URI,
                    "item_id=? AND " +
                            "item_type=? AND " +
                            "deleted_ind='N'",
                    propertiesWhereItemIdAndTypeArgs, values
            );
            int index = 0;
            for (Property property : properties) {
                // Example: three properties queue updates for sequence 0, 1 and 2 after the delete
                // mark, and an old row at sequence 3 keeps 'Y'. The where args use each property's
                // own item id and type, not the method's arguments.
                values = prepareContentValues(property, property.getItemId(), property.getItemType(), index);
                values.put("properties.insert_if_needed_key", true);
                String[] propertiesWhereTemIdAndTypeAndSequenceArgs = new String[]{
                        Integer.toString(property.getItemId()),
                        property.getItemType(),
                        Integer.toString(index)
                };
                addNewUpdateOperation(
                        operations,
                        PCOContentProvider.Properties.CONTENT_URI,
                        "item_id=? AND " + "item_type=? AND " +
                                "sequence=?",
                        propertiesWhereTemIdAndTypeAndSequenceArgs,
                        values
                );
                index++;
            }
            // Failures are only logged, so the caller gets no sign that the save did not apply.
            if (isTopLevelCall) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                } catch (RemoteException re) {
                    Log.e(TAG, "Error saving properties", re);
                } catch (OperationApplicationException oae) {
                    Log.e(TAG, "Error saving properties", oae);
                }
            }
        }
    }




}
