/*
 * Declares what a resource parser offers: filling a container D of items T from a JsonReader,
 * filling one item with its attributes and relationships, serialising an item with custom
 * attributes, and creating empty T and D instances.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public interface ApiParser<T extends JsonApiDotOrgAware, D extends ModelContainer<T>> {

    void readDataItemsContainerData(JsonReader jr, D dataItemsContainer) throws IOException, IllegalAccessException, InstantiationException;

    void readDataItem(JsonReader jr, T dataItem) throws IOException, IllegalAccessException, InstantiationException;

    void readAttributes(JsonReader jr, T dataItem) throws IOException;

    void readRelationships(JsonReader jr, T dataItem) throws IOException, IllegalAccessException, InstantiationException;

    JsonObject toJson(T customAttributesHolder, String lowerCasePlural, CustomAttribute... customAttributes);

    /**
     * These factory methods declare the reflection exceptions IllegalAccessException and
     * InstantiationException.
     */
    T createDataObject() throws IllegalAccessException, InstantiationException;

    D createDataItemsContainerObject() throws IllegalAccessException, InstantiationException;

}
