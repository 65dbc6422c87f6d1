package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for BlockoutDate items; it adds no members.
 */
public class BlockoutDates extends BaseModelContainer<BlockoutDate> {

}
