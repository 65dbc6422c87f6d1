/*
 * Contract for saving an item's list of properties, either into a caller's batch of
 * content-provider operations or as its own batch.
 */
package com.elrinix.pco.content.properties;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.properties.Property;

import java.util.ArrayList;
import java.util.List;

public interface PropertiesDataHelper {

    void saveProperties(List<Property> properties, int itemId, String itemType, ArrayList<ContentProviderOperation> operations, Context context);

}
