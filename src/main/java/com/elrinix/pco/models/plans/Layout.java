/*
 * Holds a plan item layout's string id and type. setId passes the id to BaseModel and keeps its
 * own copy, which getId and toString read, while any parent given is dropped.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * A plan item layout. Plan items keep only its id, which is a string.
 */
public class Layout extends BaseModel {

    private String id;
    private String type;

    @Override
    public boolean isIdAString() {
        return true;
    }

    public String getId() {
        return id;
    }

    /**
     * Sets both copies of the id, so getId stays in step with the id given to BaseModel.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Layout{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
