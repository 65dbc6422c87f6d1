package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for ScheduleAccept items; it adds no members.
 */
public class ScheduleAccepts extends BaseModelContainer<ScheduleAccept> {

}
