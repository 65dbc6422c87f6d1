package com.elrinix.pco.models.properties;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for TagAssignment items; it adds no members.
 */
public class TagAssignments extends BaseModelContainer<TagAssignment> {

}
