/*
 * Holds the authority string used to address the app's content provider.
 */
package com.elrinix.content;

public class ContentProviderAuthority {

    public static final String AUTHORITY = "com.elrinix.content.musicstand.provider.authority";

}
