/*
 * Event pairing a service type with a plan, both held in public final fields set once in the
 * constructor; toString renders both values.
 */
package com.elrinix.musicstand.plans.events;

import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;

public class ServiceTypePlanSelectedEvent {

    final public ServiceType serviceType;
    final public Plan plan;

    public ServiceTypePlanSelectedEvent(ServiceType serviceType, Plan plan) {
        this.serviceType = serviceType;
        this.plan = plan;
    }

    @Override
    public String toString() {
        return "ServiceTypePlanSelectedEvent{" +
                "serviceType=" + serviceType +
                ", plan=" + plan +
                '}';
    }
}
