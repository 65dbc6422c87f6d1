package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for ScheduleDecline items; it adds no members.
 */
public class ScheduleDeclines extends BaseModelContainer<ScheduleDecline> {

}
