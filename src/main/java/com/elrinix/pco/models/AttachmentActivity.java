/*
 * Holds one attachment activity record: an int id, a type, an activity type and an attachment URL.
 * setId passes the id to the base model before keeping its own copy, and setParent ignores its
 * argument. activityType can be set and appears in toString, but it has no getter here.
 */
package com.elrinix.pco.models;

public class AttachmentActivity extends BaseModel {

    private int id;
    private String type;
    private String activityType;
    private String attachmentUrl;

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

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    @Override
    public String toString() {
        return "AttachmentActivity{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", activityType='" + activityType + '\'' +
                ", attachmentUrl='" + attachmentUrl + '\'' +
                '}';
    }
}
