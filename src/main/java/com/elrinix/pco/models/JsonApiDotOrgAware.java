package com.elrinix.pco.models;

import java.util.Map;

/**
 * What the JSON:API parsers need of a resource or of a container of resources. getId is left to
 * the models, because some ids are ints and others Strings.
 */
public interface JsonApiDotOrgAware {

    String getType();

    void setType(String type);

    boolean isIdAString();

    void setId(int id);

    void setId(String id);

    /**
     * The id as it is written back to the API.
     */
    String getToJsonId();

    /**
     * Never null; the parsers put every "links" value into it.
     */
    Map<String, String> getLinks();

    void setParent(Parent parent);
}
