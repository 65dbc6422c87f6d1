/*
 * Declares no methods; OnlineMediasApi implements it as an empty contract.
 */
package com.elrinix.pco.api.media;

public interface MediasApi {

}
