package com.elrinix.pco.models.plans;

/**
 * Result of removing a plan item: the ids of the removed item and of its plan.
 */
public class PlanItemRemoveResponse {

    private int id;
    private int planId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    @Override
    public String toString() {
        return "PlanItemRemoveResponse{" +
                "id=" + id +
                ", planId=" + planId +
                '}';
    }
}
