package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Series items; it adds no members.
 */
public class SeriesContainer extends BaseModelContainer<Series> {

}
