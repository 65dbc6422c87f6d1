/*
 * Holds a live event about one plan person, keyed by a string id, with the plan person, person,
 * plan and service type ids. It has no parcel support and setParent does nothing, so every id is
 * filled only through the setters.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanPersonLiveEvent extends BaseModel {

    private String id;
    private String type;

    private int planPersonId;
    private int personId;
    private int planId;
    private int serviceTypeId;

    /**
     * Returns true, which pairs with the String overload of setId below rather than an int id.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    /**
     * Hands the id to the base class first, then keeps a local copy that toString prints.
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
     * Left empty because no field here is derived from a parent.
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

    public int getPlanId() { return planId; }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getServiceTypeId() { return serviceTypeId; }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    @Override
    public String toString() {
        return "AddPlanPersonLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", planPersonId=" + planPersonId +
                ", personId=" + personId +
                ", planId=" + planId +
                ", serviceTypeId=" + serviceTypeId +
                '}';
    }
}
