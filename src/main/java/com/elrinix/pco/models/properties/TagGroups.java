package com.elrinix.pco.models.properties;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for TagGroup items; it adds no members.
 */
public class TagGroups extends BaseModelContainer<TagGroup> {

}
