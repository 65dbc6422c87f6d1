package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * A mobile carrier for text messages. Its string id is the key it is stored under in the carriers
 * table.
 */
public class Carrier extends BaseModel {

    private String key;
    private String type;
    private String name;
    private String value;

    /**
     * The id is a string, so setId(String) is used.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    /**
     * Keeps the key and BaseModel's id in step.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.key = id;
    }

    public String getKey() {
        return key;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Carrier{" +
                "key='" + key + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
