/*
 * Carries a live status event for one plan person, using a string id plus person, plan person,
 * plan and service type ids. Values arrive only through the setters, since setParent is a no-op
 * and the class has no parcel path.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanPersonStatusLiveEvent extends BaseModel {

    private String id;
    private String type;

    private int personId;
    private int planPersonId;
    private int planId;
    private int serviceTypeId;

    /**
     * True here matches the String-typed setId override that follows.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    /**
     * Forwards the id to BaseModel and mirrors it in this.id, which toString uses.
     */
    @Override
    public void setId(String id) {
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
     * No-op; the plan and service type ids come from their own setters instead of a parent.
     */
    @Override
    public void setParent(Parent parent) {
    }

    public int getPlanPersonId() {
        return planPersonId;
    }

    public void setPlanPersonId(int planPersonId) {
        this.planPersonId = planPersonId;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    @Override
    public String toString() {
        return "PlanPersonStatusLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", personId=" + personId +
                ", planPersonId=" + planPersonId +
                ", planId=" + planId +
                ", serviceTypeId=" + serviceTypeId +
                '}';
    }
}
