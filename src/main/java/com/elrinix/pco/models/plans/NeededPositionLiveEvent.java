/*
 * Carries an event about a needed position, naming the position, the service type and the plan,
 * under a string id and type. Setters fill it, and getters return every field except the id, which
 * toString prints. setId overrides BaseModel's setId(String) and keeps a local copy. isIdAString
 * reports true.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class NeededPositionLiveEvent extends BaseModel {
    private int neededPositionId;
    private int serviceTypeId;
    private int planId;

    private String id;
    private String type;

    public int getNeededPositionId() {
        return neededPositionId;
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

    /**
     * Sets the BaseModel id first, then the local field printed by toString.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setNeededPositionId(int neededPositionId) {
        this.neededPositionId = neededPositionId;
    }

    /**
     * Intentionally empty: no parent reference is kept.
     */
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
        return "NeededPositionLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", neededPositionId=" + neededPositionId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                '}';
    }
}
