/*
 * Holds a live-update event saying that a plan's items changed order, with a string id plus the
 * plan and service type ids. Unlike PlanItemLiveEvent, it has no item id, and setParent does
 * nothing.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanItemReorderLiveEvent extends BaseModel {

    private String id;

    private String type;

    private int serviceTypeId;

    private int planId;

    public int getPlanId() {
        return planId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    /**
     * Sets the BaseModel id as well as the local field printed by toString.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * planId is set only through setPlanId.
     */
    @Override
    public void setParent(Parent parent) {
        // do nothing
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PlanItemReorderLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                '}';
    }
}
