/*
 * A plain holder for annotation details: a file name, a flag and a user name.
 */
package com.elrinix.musicstand.pageview.pdfoptions.models;

public class AnnotationInfo {

    public String annotationFilename;

    public boolean annotationAttachmentSameAsAttachment;

    public String annotationUserName;
}
