package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for TimePreferenceOption items; it adds no members.
 */
public class TimePreferenceOptions extends BaseModelContainer<TimePreferenceOption> {

}
