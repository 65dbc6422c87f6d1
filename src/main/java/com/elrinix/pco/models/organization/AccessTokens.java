package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for AccessToken items; it adds no members.
 */
public class AccessTokens extends BaseModelContainer<AccessToken> {

}
