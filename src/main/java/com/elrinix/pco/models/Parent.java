package com.elrinix.pco.models;

/**
 * The "meta.parent" of a JSON:API document: the resource the data belongs to.
 */
public class Parent {

    private int id;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
