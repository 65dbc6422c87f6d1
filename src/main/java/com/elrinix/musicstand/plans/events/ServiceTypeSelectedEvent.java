/*
 * Event carrying one service type in a public final field, with a toString that renders it.
 */
package com.elrinix.musicstand.plans.events;

import com.elrinix.pco.models.organization.ServiceType;

public class ServiceTypeSelectedEvent {

    final public ServiceType serviceType;

    public ServiceTypeSelectedEvent(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public String toString() {
        return "ServiceTypeSelectedEvent{" +
                "serviceType=" + serviceType +
                '}';
    }
}
