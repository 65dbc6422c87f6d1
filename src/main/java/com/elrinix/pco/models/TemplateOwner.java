package com.elrinix.pco.models;

/**
 * The owner of an email template, of which the template keeps the id and type.
 */
public class TemplateOwner extends BaseModel {

    private int id;
    private String type;

    public int getId() {
        return id;
    }

    /**
     * Keeps the local id and BaseModel's copy in step.
     */
    @Override
    public void setId(int id) {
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
        return "TemplateOwner{" +
                "id=" + id +
                ", type='" + type + '\'' +
                '}';
    }
}
