/*
 * Carries an int id and a type name; setId copies the id into BaseModel as text, so getToJsonId
 * gives "7" for an id of 7.
 */
package com.elrinix.pco.models;

/**
 * An attachment type, of which plans and attachments keep only the id.
 */
public class AttachmentType extends BaseModel {

    private int id;
    private String type;

    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        super.setId(id);

        this.id = id;
    }

    /**
     * Ignores meta.parent, so BaseModelContainer.setParent leaves this model unchanged.
     */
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
        return "AttachmentType{" +
                "id=" + id +
                ", type='" + type + '\'' +
                '}';
    }
}
