package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for SignupSheetMetadata items; it adds no members.
 */
public class SignupSheetMetadatas extends BaseModelContainer<SignupSheetMetadata> {

}
