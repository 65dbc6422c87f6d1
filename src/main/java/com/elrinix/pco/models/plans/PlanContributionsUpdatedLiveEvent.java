/*
 * Carries a live event about a plan's contributions, naming the plan by serviceTypeId and planId.
 * The id arrives as a string through setId, which hands it to BaseModel and keeps a copy for
 * toString.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * Live event sent when a plan's contributions change, keyed by serviceTypeId and planId. Its id is
 * a string.
 */
public class PlanContributionsUpdatedLiveEvent extends BaseModel {

    private String id;
    private String type;
    /**
     * Stays 0 until setServiceTypeId is called, as planId does until setPlanId; an int cannot be
     * null, so an absent value reads as 0.
     */
    private int serviceTypeId;
    private int planId;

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

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * The event keeps no parent, so the argument is dropped.
     */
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

    @Override
    public String toString() {
        return "PlanContributionsUpdatedLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                '}';
    }
}
