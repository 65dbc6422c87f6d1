/*
 * Holds a live-update event for one plan item, naming its service type, plan and item by number,
 * with a string id. It reports string ids to BaseModel and ignores setParent, so planId comes only
 * from setPlanId.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanItemLiveEvent extends BaseModel {

    private String id;

    private String type;

    private int serviceTypeId;

    private int planId;

    private int itemId;

    public int getItemId() {
        return itemId;
    }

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

    /**
     * Matches the String overload of setId below.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public void setId(String id) {
        // Sets the BaseModel id as well as the local field printed by toString.
        super.setId(id);
        this.id = id;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    /**
     * The plan id is not taken from a parent here, unlike in PlanItem.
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
        return "PlanItemLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", itemId=" + itemId +
                '}';
    }
}
