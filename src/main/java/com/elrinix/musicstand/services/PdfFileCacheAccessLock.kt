/*
 * Empty singleton whose instance is the monitor that TrimPdfFileCacheWorker synchronizes on.
 */
package com.elrinix.musicstand.services

object PdfFileCacheAccessLock {

}
