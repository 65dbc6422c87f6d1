/*
 * Declares no methods. ContentProviderTeamLeadersDataHelper implements it, and the factory creates
 * it lazily.
 */
package com.elrinix.pco.content.organization;

public interface TeamLeadersDataHelper {
}
