package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for ServiceType items; it adds no members.
 */
public class ServiceTypes extends BaseModelContainer<ServiceType> {

}
