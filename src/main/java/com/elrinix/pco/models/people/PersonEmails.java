package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PersonEmail items; it adds no members.
 */
public class PersonEmails extends BaseModelContainer<PersonEmail> {

}
