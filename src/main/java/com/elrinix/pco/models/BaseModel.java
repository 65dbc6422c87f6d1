package com.elrinix.pco.models;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the JSON:API models. It keeps its own copy of the id, as text, which subclasses update
 * through super.setId, so that getToJsonId and idMatches work for int and String ids alike.
 */
public class BaseModel implements JsonApiDotOrgAware {

    private String baseId;
    private String type;
    private Parent parent;
    private final Map<String, String> links = new HashMap<>();

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * False by default; models with String ids override it.
     */
    @Override
    public boolean isIdAString() {
        return false;
    }

    @Override
    public void setId(int id) {
        this.baseId = Integer.toString(id);
    }

    @Override
    public void setId(String id) {
        this.baseId = id;
    }

    @Override
    public String getToJsonId() {
        return baseId;
    }

    @Override
    public Map<String, String> getLinks() {
        return links;
    }

    @Override
    public void setParent(Parent parent) {
        this.parent = parent;
    }

    /**
     * True when the other resource has this model's id, and its type where both have one.
     */
    public boolean idMatches(JsonApiDotOrgAware other) {
        if (other == null || baseId == null || !baseId.equals(other.getToJsonId())) {
            return false;
        }
        return getType() == null || other.getType() == null || TextUtils.equals(getType(), other.getType());
    }
}
