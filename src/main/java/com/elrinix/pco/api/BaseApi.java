/*
 * An empty abstract class that declares no fields or methods.
 */
package com.elrinix.pco.api;

public abstract class BaseApi {

}
