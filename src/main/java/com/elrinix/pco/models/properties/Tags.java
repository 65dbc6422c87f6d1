package com.elrinix.pco.models.properties;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Tag items; it adds no members.
 */
public class Tags extends BaseModelContainer<Tag> {

}
