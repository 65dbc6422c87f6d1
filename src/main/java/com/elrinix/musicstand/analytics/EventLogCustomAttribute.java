/*
 * Declares an empty class whose instances carry no data; EventLogUtils.logCustomEvent accepts them
 * as varargs.
 */
package com.elrinix.musicstand.analytics;

public class EventLogCustomAttribute {

}
