/*
 * Carries an event about an item attachment: a string event id and type, plus the plan, service
 * type, item and attachment it concerns. Setters fill every field, and getters exist for all of
 * them except the item id and the event id, which appear only in toString. setId stores the id
 * both in BaseModel and in the local field, and isIdAString reports true for that string id.
 * setParent ignores its argument.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class ItemAttachmentLiveEvent extends BaseModel {
    private int planId;
    private int serviceTypeId;

    private int itemId;
    /**
     * Kept as a String, unlike the int item, plan and service type ids.
     */
    private String attachmentId;

    private String id;
    private String type;

    public String getAttachmentId() {
        return attachmentId;
    }

    public int getPlanId() {
        return planId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    /**
     * BaseModel receives the id first; the local copy is what toString prints.
     */
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setParent(Parent parent) {
        // noop
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ItemAttachmentLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", itemId=" + itemId +
                ", attachmentId='" + attachmentId + '\'' +
                '}';
    }
}
