package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for SignupSheet items; it adds no members.
 */
public class SignupSheets extends BaseModelContainer<SignupSheet> {

}
