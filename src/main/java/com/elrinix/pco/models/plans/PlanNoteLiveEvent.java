/*
 * Carries a string-identified live-event record for a plan note, linking the service type, plan
 * and note by their int ids. It is not Parcelable and ignores setParent, so each id must be set
 * through its own setter.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanNoteLiveEvent extends BaseModel {

    private String id;
    private String type;
    private int serviceTypeId;
    private int planId;
    private int planNoteId;

    /**
     * Reports a string id to match the setId(String) override below.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public String getType() {
        return type;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public int getPlanId() {
        return planId;
    }

    public int getPlanNoteId() {
        return planNoteId;
    }

    /**
     * Stores the string id in BaseModel and in the local field that toString prints.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setParent(Parent parent) {
        // n/a
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanNoteId(int planNoteId) {
        this.planNoteId = planNoteId;
    }

    @Override
    public String toString() {
        return "PlanNoteLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", planNoteId=" + planNoteId +
                '}';
    }
}
