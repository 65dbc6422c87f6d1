package com.elrinix.pco.models;

import android.text.TextUtils;

/**
 * The object an attachment is attached to, known by its int id and its type. It serves as a map
 * key, so equals and hashCode cover id and type.
 */
public class Attachable extends BaseModel {

    private int id;
    private String type;

    public static Attachable from(int id, String type) {
        Attachable attachable = new Attachable();
        attachable.setId(id);
        attachable.setType(type);
        return attachable;
    }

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
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Attachable other = (Attachable) o;
        return id == other.id && TextUtils.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        return 31 * id + (type != null ? type.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Attachable{" +
                "id=" + id +
                ", type='" + type + '\'' +
                '}';
    }
}
