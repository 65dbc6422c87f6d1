/*
 * Walks a JSON:API document with a streaming JsonReader and fills model objects, leaving
 * subclasses to map attribute names, relationships and included items onto fields.
 * readDataItemsContainerData handles a document whose data is an array, and readDataItem handles
 * one whose data is a single object. Both delegate each resource to readData, which calls the
 * readAttribute hook and readRelationships. Relationships and included items are parsed
 * recursively by other parsers registered through addRelatedDataParsingInfo and held in three maps
 * shared by every read on this instance. toJson works the other way, building a single-resource
 * request body and letting subclasses add attributes and relationship links.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

/**
 * T is the resource model; D is the container that collects a list of T plus paging counts. Each
 * read method consumes the whole value it starts on, either reading or skipping it, so callers can
 * loop over names without losing their place.
 */
public abstract class BaseApiStreamParser<T extends JsonApiDotOrgAware, D extends ModelContainer<T>> extends BaseStreamParser implements ApiParser<T, D> {

    /**
     * Keyed by the relationship name as it appears inside relationships, e.g. person. It gives the
     * parser that reads that relationship's data.
     */
    private HashMap<String, ApiParser> relationshipParserMap = new HashMap<>();
    /**
     * Uses the same keys as relationshipParserMap. True means the relationship holds an array and
     * is read into a container; false means a single resource.
     */
    private HashMap<String, Boolean> relationshipTypeMap = new HashMap<>();
    /**
     * Keyed by the type string of an included resource, e.g. Person, so each included item can be
     * matched to a parser by its type value.
     */
    private HashMap<String, ApiParser> includedDataParserMap = new HashMap<>();

    /**
     * These classes are instantiated reflectively by createDataObject and
     * createDataItemsContainerObject, so T and D need accessible no-argument constructors or those
     * calls throw.
     */
    private Class<T> referenceT;
    private Class<D> referenceD;

    /**
     * Registers one related type under both its included-type name and its relationship name;
     * registering the same names again replaces the earlier parser. Subclasses call this from
     * their constructors, before any reading.
     */
    protected void addRelatedDataParsingInfo(String includedType, String relationshipType, boolean isArray, ApiParser parser) {
        includedDataParserMap.put(includedType, parser);
        relationshipParserMap.put(relationshipType, parser);
        relationshipTypeMap.put(relationshipType, isArray);
    }

    /**
     * Reads an id that arrives as a string and converts it to int. It returns 0 for JSON null,
     * blank text or any non-digit character, e.g. "42" gives 42 and "abc" gives 0.
     */
    protected static int readId(JsonReader reader) throws IOException {
        String id = "";
        if (reader.peek() != JsonToken.NULL) {
            id = reader.nextString();
        } else {
            reader.skipValue();
        }
        // isDigitsOnly rejects a sign, so "-1" also yields 0. A digit string beyond int range
        // makes Integer.valueOf throw NumberFormatException.
        if (id != null && !id.trim().equals("") && TextUtils.isDigitsOnly(id)) {
            return Integer.valueOf(id);
        }
        return 0;
    }

    public BaseApiStreamParser(Class<T> dataClass, Class<D> dataItemsContainerClass) {
        referenceT = dataClass;
        referenceD = dataItemsContainerClass;
    }

    public D createDataItemsContainerObject() throws IllegalAccessException, InstantiationException {
        return referenceD.newInstance();
    }

    public T createDataObject() throws IllegalAccessException, InstantiationException {
        return referenceT.newInstance();
    }

    /**
     * Reads a top-level document whose data is an array: each element becomes a new T appended to
     * the container's list, and meta fills parent and counts. A JSON null document is consumed and
     * leaves the container unchanged.
     */
    public void readDataItemsContainerData(JsonReader reader, D dataItemsContainerObject)
            throws IOException, IllegalAccessException, InstantiationException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("data")) {
                    readDatas(reader, dataItemsContainerObject.getDataItemList());
                } else if (name.equals("links")) {
                    readLinks(reader, dataItemsContainerObject);
                } else if (name.equals("meta")) {
                    readDataItemsContainerMetadata(reader, dataItemsContainerObject);
                } else if (name.equals("included")) {
                    readIncludedData(reader, dataItemsContainerObject);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
    }

    /**
     * Counterpart for a document whose data is a single resource, filling the given object in
     * place. readRelationships also uses it to read a single related resource.
     */
    public void readDataItem(JsonReader reader, T dataObject)
            throws IOException, IllegalAccessException, InstantiationException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("data")) {
                    readData(reader, dataObject);
                } else if (name.equals("links")) {
                    readLinks(reader, dataObject);
                } else if (name.equals("meta")) {
                    readDataItemMetadata(reader, dataObject);
                } else if (name.equals("included")) {
                    readIncludedData(reader, dataObject);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
    }

    /**
     * Fills one resource from its id, type, attributes, links and relationships. Null or any
     * non-object value is skipped and leaves the object untouched.
     */
    private void readData(JsonReader reader, T dataObject)
            throws IOException, IllegalAccessException, InstantiationException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("id")) {
                    // The model decides whether its id is kept as text or parsed as an int through
                    // readId.
                    if (dataObject.isIdAString()) {
                        dataObject.setId(readString(reader));
                    } else {
                        dataObject.setId(readId(reader));
                    }
                } else if (name.equals("type")) {
                    dataObject.setType(readString(reader));
                } else if (name.equals("attributes")) {
                    readAttributes(reader, dataObject);
                } else if (name.equals("links")) {
                    readLinks(reader, dataObject);
                } else if (name.equals("relationships")) {
                    readRelationships(reader, dataObject);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
    }

    /**
     * Public so another parser can fill its own model type while this one reads included items.
     * Each name is handed to the readAttribute hook, which must consume exactly one value.
     */
    public void readAttributes(JsonReader reader, T dataObject) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                readAttribute(name, reader, dataObject);
            }
            reader.endObject();
        }
    }

    protected void readAttribute(String name, JsonReader reader, T dataObject) throws IOException {
        skipValue(reader, name);  // this is just to balance reader stream
    }

    /**
     * For each included resource, processIncludedDataItem is called once per data item already
     * collected, so 3 included entries and 4 items give 12 calls.
     */
    private void readIncludedData(JsonReader reader, D dataItemsContainerObject)
            throws IOException, IllegalAccessException, InstantiationException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonApiDotOrgAware includedData = readIncludedData(reader);
                for (T dataItem : dataItemsContainerObject.getDataItemList()) {
                    processIncludedDataItem(includedData, dataItem);
                }
            }
            reader.endArray();
        }
    }

    private void readIncludedData(JsonReader reader, T model)
            throws IOException, IllegalAccessException, InstantiationException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonApiDotOrgAware includedData = readIncludedData(reader);
                processIncludedDataItem(includedData, model);
            }
            reader.endArray();
        }
    }

    /**
     * Reads one included resource. The type key decides which registered parser builds the model,
     * so other keys take effect only after type: with {"id":"5","type":"Person"} the id is skipped
     * because no model exists yet. An unregistered type returns null, and that null is still
     * passed to processIncludedDataItem.
     */
    private JsonApiDotOrgAware readIncludedData(JsonReader reader)
            throws IOException, IllegalAccessException, InstantiationException {
        ApiParser relatedParser = null;
        JsonApiDotOrgAware includedData = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("type")) {
                String type = readString(reader);
                if (includedDataParserMap.containsKey(type)) {
                    relatedParser = includedDataParserMap.get(type);
                    includedData = (JsonApiDotOrgAware) relatedParser.createDataObject();
                    includedData.setType(type);
                } else {
                    // unknown type: the remaining values of this item are skipped
                    relatedParser = null;
                    includedData = null;
                }
            } else if (name.equals("id")) {
                if (includedData != null) {
                    if (includedData.isIdAString()) {
                        includedData.setId(readString(reader));
                    } else {
                        includedData.setId(readId(reader));
                    }
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("attributes")) {
                if (relatedParser != null) {
                    relatedParser.readAttributes(reader, includedData);
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("links")) {
                if (includedData != null) {
                    readLinks(reader, includedData);
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("relationships")) {
                if (includedData != null) {
                    // relatedParser is non-null whenever includedData is, since both are assigned
                    // together on the type key.
                    relatedParser.readRelationships(reader, includedData);
                } else {
                    reader.skipValue();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return includedData;
    }

    protected void processIncludedDataItem(JsonApiDotOrgAware includedData, T dataItem) {
        // to be implemented by subclasses if relevant
    }

    /**
     * Every array element yields a new T that is appended even if readData skipped it, e.g. a null
     * element adds an object with no id or type.
     */
    private void readDatas(JsonReader reader, List<T> dataItems)
            throws IOException, IllegalAccessException, InstantiationException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else if (reader.peek() != JsonToken.BEGIN_ARRAY) {
            reader.skipValue();
        } else {
            reader.beginArray();
            while (reader.hasNext()) {
                T dataObject = createDataObject();
                readData(reader, dataObject);
                dataItems.add(dataObject);
            }
            reader.endArray();
        }
    }

    /**
     * Only parent is taken from a single item's meta.
     */
    private void readDataItemMetadata(JsonReader reader, T dataObject) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("parent")) {
                    readParent(reader, dataObject);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
    }

    /**
     * Container meta supplies parent, total_count and count; other keys are skipped.
     */
    private void readDataItemsContainerMetadata(JsonReader reader, D dataItem)
            throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("parent")) {
                    readParent(reader, dataItem);
                } else if (name.equals("total_count")) {
                    dataItem.setTotalCount(readInt(reader));
                } else if (name.equals("count")) {
                    dataItem.setCount(readInt(reader));
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
    }

    /**
     * Builds a Parent from its id, always parsed as int through readId, and its type. It is
     * attached only when the value is an object; JSON null leaves any existing parent as it was.
     */
    private void readParent(JsonReader reader, JsonApiDotOrgAware dataObjectOrContainer) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else {
            Parent parent = new Parent();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("id")) {
                    parent.setId(readId(reader));
                } else if (name.equals("type")) {
                    parent.setType(readString(reader));
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            dataObjectOrContainer.setParent(parent);
        }
    }

    /**
     * Each link name is put into the model's links map, so a repeated name keeps the last value.
     * processLinks runs even when links was null, letting subclasses act on whatever the map
     * already holds.
     */
    private void readLinks(JsonReader reader, JsonApiDotOrgAware dataObjectOrContainer) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                dataObjectOrContainer.getLinks().put(name, readString(reader));
            }
            reader.endObject();
        }
        processLinks(dataObjectOrContainer);
    }

    /**
     * Each registered relationship name is read with its parser, and unknown names are skipped. A
     * relationship body has the same data/links/meta shape as a document, which is why the
     * document readers are reused here.
     */
    public void readRelationships(JsonReader reader, T dataObject)
            throws IOException, IllegalAccessException, InstantiationException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (relationshipParserMap.containsKey(name)) {
                    ApiParser parser = relationshipParserMap.get(name);
                    // Unboxing here is sound because this map gets a key whenever
                    // relationshipParserMap does.
                    if (relationshipTypeMap.get(name)) {
                        // handle relationship as data container
                        ModelContainer relatedData = parser.createDataItemsContainerObject();
                        parser.readDataItemsContainerData(reader, relatedData);
                        // The container is passed even when it holds no items.
                        processRelationships(name, relatedData, dataObject);
                    } else {
                        // handle relationship as single
                        JsonApiDotOrgAware relatedData = (JsonApiDotOrgAware) parser.createDataObject();
                        parser.readDataItem(reader, relatedData);
                        // data item was not empty (we still have a model)
                        if (relatedData.getType() != null) {
                            processRelationship(name, relatedData, dataObject);
                        }
                    }
                } else {
                    skipValue(reader, name);
                }
            }
            reader.endObject();
        }
    }

    /**
     * Builds {"data":{"type":...,"id":...,"attributes":{}}} for a request. The attributes object
     * is added before the hook so subclasses can fetch it by name and fill it.
     */
    public JsonObject toJson(T dataObject, String resourceType, CustomAttribute... customAttributes) {
        JsonObject root = new JsonObject();
        JsonObject data = new JsonObject();
        root.add("data", data);

        data.addProperty("type", resourceType);

        // An id of null, "0" or "-1" is left out, so a model without a real id produces a body
        // with no id.
        if ((dataObject.getToJsonId() != null) && !(dataObject.getToJsonId().equals("0")) && !(dataObject.getToJsonId().equals("-1"))) {
            data.addProperty("id", dataObject.getToJsonId());
        }

        JsonObject attributes = new JsonObject();
        data.add("attributes", attributes);

        addAttributesAndRelatedData(data, dataObject);

        if (customAttributes != null) {
            for (CustomAttribute customAttribute : customAttributes) {
            }
        }

        return root;
    }

    protected void addAttributesAndRelatedData(JsonObject data, T dataObject) {

    }

    /**
     * Adds a to-many link under relationships, creating that object on first use. Ids that are
     * null, "0" or "-1" are dropped, so [null, "7"] yields data [{type, id 7}], and a list where
     * every id is dropped yields data []. Nothing is added when the type or the list is null.
     */
    protected void addRelatedDatas(JsonObject dataObject, String relatedDataName, String relatedDataType, List<String> ids) {
        if ((relatedDataType != null) && (ids != null)) {
            JsonObject relationships = dataObject.getAsJsonObject("relationships");
            if (relationships == null) {
                relationships = new JsonObject();
                dataObject.add("relationships", relationships);
            }
            JsonObject relatedData = new JsonObject();
            JsonArray dataArray = new JsonArray();
            for (String id : ids) {
                if (id != null && !id.equals("0") && !id.equals("-1")) {
                    JsonObject specific = new JsonObject();
                    specific.addProperty("type", relatedDataType);
                    specific.addProperty("id", id);
                    dataArray.add(specific);
                }
            }
            relatedData.add("data", dataArray);
            relationships.add(relatedDataName, relatedData);
        }
    }

    protected void addRelatedData(JsonObject dataObject, String relatedDataName, String relatedDataType, String id) {
        addRelatedData(dataObject, relatedDataName, relatedDataType, id, false);
    }

    /**
     * A null id writes data as an empty object. An id of "0" or "-1" writes nothing unless
     * keepIdPlaceholder is set, in which case that placeholder id is sent as given.
     */
    protected void addRelatedData(JsonObject dataObject, String relatedDataName, String relatedDataType, String id, boolean keepIdPlaceholder) {
        if (relatedDataType != null) {
            JsonObject relationships = dataObject.getAsJsonObject("relationships");
            if (relationships == null) {
                relationships = new JsonObject();
                dataObject.add("relationships", relationships);
            }
            if (id == null) {
                JsonObject relatedData = new JsonObject();
                relatedData.add("data", new JsonObject());
                relationships.add(relatedDataName, relatedData);
            } else if (id != null && (!id.equals("0") && !id.equals("-1")) || keepIdPlaceholder) {
                JsonObject relatedData = new JsonObject();
                JsonObject specific = new JsonObject();
                specific.addProperty("type", relatedDataType);
                specific.addProperty("id", id);
                relatedData.add("data", specific);
                relationships.add(relatedDataName, relatedData);
            }
        }
    }

    protected void processRelationship(String relationshipName, JsonApiDotOrgAware relatedDataModel, T dataObject) {

    }

    /**
     * Receives the whole container for array relationships.
     */
    protected void processRelationships(String relationshipName, ModelContainer relatedDataModelContainer, T dataObject) {

    }

    protected void processLinks(JsonApiDotOrgAware dataItemOrContainer) {
        // override as needed
    }

}
