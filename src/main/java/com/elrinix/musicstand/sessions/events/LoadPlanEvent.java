/*
 * Immutable message bundling the plan, service type and organization ids plus the organization
 * name, all set once in the constructor; toString prints every field in bracketed form for
 * logging.
 */
package com.elrinix.musicstand.sessions.events;

public class LoadPlanEvent {
    public final int planId;
    public final int serviceTypeID;
    public final int orgID;
    public final String orgName;

    public LoadPlanEvent(int planId, int serviceTypeID, int orgID, String orgName) {
        this.planId = planId;
        this.serviceTypeID = serviceTypeID;
        this.orgID = orgID;
        this.orgName = orgName;
    }

    public String toString(){
        return "LoadPlanEvent [planId="
                + planId
                + ", serviceTypeID="
                + serviceTypeID
                + ", orgID="
                + orgID
                + ", orgName="
                + orgName
                + "]";
    }
}
