/*
 * Declares a contract with no methods, so implementers owe nothing to it.
 */
package com.elrinix.pco.parsing.media;

public interface MediaParser {

}
