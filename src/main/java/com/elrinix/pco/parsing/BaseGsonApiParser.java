/*
 * Each call wraps the JSON string in a Gson JsonReader over a StringReader, asks the ApiParser for
 * an empty model or container, and lets the parser fill it straight from the stream. Subclasses
 * pick the single-item or multiple-item path to match the response shape, and both paths share the
 * same parser instance.
 */
package com.elrinix.pco.parsing;

import android.util.Log;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

import java.io.StringReader;

import com.google.gson.stream.JsonReader;

/**
 * Runs an ApiParser over a JSON string for the Gson*ApiParser classes. Any failure, including
 * empty or malformed input, is logged and gives null.
 */
public class BaseGsonApiParser {

    private static final String TAG = BaseGsonApiParser.class.getSimpleName();

    protected <T extends JsonApiDotOrgAware, D extends ModelContainer<T>> T parseJsonForSingleItem(String json, ApiParser<T, D> parser) {
        // try-with-resources closes the reader whether parsing succeeds or throws, and its catch
        // also covers anything thrown while the reader is being built.
        try (JsonReader reader = new JsonReader(new StringReader(json))) {
            // The object is made first and filled in place, so a half-filled item is dropped,
            // never returned, when reading throws.
            T dataItem = parser.createDataObject();
            parser.readDataItem(reader, dataItem);
            return dataItem;
        } catch (Exception e) {
            // Passing e as the last argument puts the stack trace in the log as well as the
            // message.
            Log.e(TAG, "Error parsing single item: " + e.getMessage(), e);
        }
        return null;
    }

    protected <T extends JsonApiDotOrgAware, D extends ModelContainer<T>> D parseJsonForMultipleItems(String json, ApiParser<T, D> parser) {
        try (JsonReader reader = new JsonReader(new StringReader(json))) {
            // The container is made empty first and readDataItemsContainerData fills it; on
            // failure it is dropped, as in the single-item path.
            D dataItemsContainer = parser.createDataItemsContainerObject();
            parser.readDataItemsContainerData(reader, dataItemsContainer);
            return dataItemsContainer;
        } catch (Exception e) {
            Log.e(TAG, "Error parsing multiple items: " + e.getMessage(), e);
        }
        return null;
    }

}
