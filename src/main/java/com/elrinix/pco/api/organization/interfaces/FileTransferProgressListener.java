/*
 * Declares a public interface with no methods or constants.
 */
package com.elrinix.pco.api.organization.interfaces;

public interface FileTransferProgressListener {
}
