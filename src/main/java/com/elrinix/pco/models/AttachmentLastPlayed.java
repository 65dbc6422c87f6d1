/*
 * Records when an attachment was last played, keyed by a string id. isIdAString returns true to
 * match the String setId override, which passes the id to the base model before keeping a copy.
 * The play time is held as text, and setParent ignores its argument.
 */
package com.elrinix.pco.models;

public class AttachmentLastPlayed extends BaseModel {

    private String id;
    private String type;
    private String lastPlayedOn;

    @Override
    public boolean isIdAString() {
        return true;
    }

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

    public String getLastPlayedOn() {
        return lastPlayedOn;
    }

    public void setLastPlayedOn(String lastPlayedOn) {
        this.lastPlayedOn = lastPlayedOn;
    }

    @Override
    public String toString() {
        return "AttachmentLastPlayed{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", lastPlayedOn='" + lastPlayedOn + '\'' +
                '}';
    }
}
