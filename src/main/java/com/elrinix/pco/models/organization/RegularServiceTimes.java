package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for RegularServiceTime items; it adds no members.
 */
public class RegularServiceTimes extends BaseModelContainer<RegularServiceTime> {

}
