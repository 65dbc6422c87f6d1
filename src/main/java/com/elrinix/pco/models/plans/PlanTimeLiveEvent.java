package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * Live update about a plan time, keyed by a String id. It carries the time, plan and service type
 * ids and is not Parcelable.
 */
public class PlanTimeLiveEvent extends BaseModel {

    private String id;
    private String type;

    private int timeId;
    private int serviceTypeId;
    private int planId;

    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public void setId(String id) {
        // Goes through super so BaseModel holds the same id as the local field.
        super.setId(id);
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Empty, because the plan comes from planId in the event. A parent, even a null one, changes
     * nothing.
     */
    @Override
    public void setParent(Parent parent) {
    }

    public int getTimeId() {
        return timeId;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    public int getPlanId() { return planId; }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getServiceTypeId() { return serviceTypeId; }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    @Override
    public String toString() {
        return "PlanTimeLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", timeId=" + timeId +
                '}';
    }
}
