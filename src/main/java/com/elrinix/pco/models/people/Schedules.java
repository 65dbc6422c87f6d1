package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Schedule items; it adds no members.
 */
public class Schedules extends BaseModelContainer<Schedule> {

}
