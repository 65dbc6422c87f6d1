package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for CategoryPosition items; it adds no members.
 */
public class CategoryPositions extends BaseModelContainer<CategoryPosition> {

}
