/*
 * Carries the identifiers of one live-event record about a plan item time, with a string id rather
 * than an int one. Fields are filled only through setters, and setParent ignores its argument.
 * Every link to the service type, plan, item and item time must therefore be set explicitly.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanItemTimeLiveEvent extends BaseModel {

    private String id;
    private String type;
    private int serviceTypeId;
    private int planId;
    private int itemId;
    private int itemTimeId;

    /**
     * Reports that the id is a string, which matches the setId(String) override below rather than
     * an int id.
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

    public int getItemId() {
        return itemId;
    }

    public int getItemTimeId() {
        return itemTimeId;
    }

    /**
     * Stores the string id both in BaseModel and in the local field that toString prints.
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

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemTimeId(int itemTimeId) {
        this.itemTimeId = itemTimeId;
    }

    @Override
    public String toString() {
        return "PlanItemTimeLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", itemId=" + itemId +
                ", itemTimeId=" + itemTimeId +
                '}';
    }
}
