/*
 * Carries an available-signups event with a string id, a type, a plan id and a service type id,
 * all filled through setters. Only the type has a getter; the plan and service type ids are seen
 * only through toString. The id is stored both in BaseModel and locally, and isIdAString reports
 * true to match.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class AvailableSignupsLiveEvent extends BaseModel {
    private int planId;
    private int serviceTypeId;

    private String id;
    private String type;

    public String getType() {
        return type;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * Intentionally empty: the event keeps no parent link.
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
        return "AvailableSignupsLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                '}';
    }
}
