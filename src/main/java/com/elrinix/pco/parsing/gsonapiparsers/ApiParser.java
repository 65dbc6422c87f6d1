package com.elrinix.pco.parsing.gsonapiparsers;

import cd.n_2;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;

import java.io.IOException;

import jd.a_2;

/**
 * T is a single resource and D is its ModelContainer. Callers of the read and create methods must
 * also handle IllegalAccessException and InstantiationException.
 */
public interface ApiParser<T extends JsonApiDotOrgAware, D extends ModelContainer<T>> {

    void readDataItemsContainerData(a_2 jr, D dataItemsContainer) throws IOException, IllegalAccessException, InstantiationException;

    void readDataItem(a_2 jr, T dataItem) throws IOException, IllegalAccessException, InstantiationException;

    void readAttributes(a_2 jr, T dataItem) throws IOException;

    void readRelationships(a_2 jr, T dataItem) throws IOException, IllegalAccessException, InstantiationException;

    /**
     * Builds the outgoing JSON for one resource; lowerCasePlural and customAttributes are passed
     * through to implementations.
     */
    n_2 toJson(T customAttributesHolder, String lowerCasePlural, CustomAttribute... customAttributes);

    T createDataObject() throws IllegalAccessException, InstantiationException;

    D createDataItemsContainerObject() throws IllegalAccessException, InstantiationException;

}
