/*
 * Loads one AttachmentAnnotation on a background thread by passing the stored attachment id, user
 * id and drawings flag to the data helper. It also registers for changes on the attachment
 * annotations content URI so the base loader can hear of updates.
 */
package com.elrinix.pco.content.attachments.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;

/**
 * Loader for an AttachmentAnnotation
 */
public class AttachmentAnnotationLoader extends AsyncTaskLoaderBase<AttachmentAnnotation> {

  private String attachmentId;
  private int userId;
  private boolean includeDrawings;
  private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper;

  public AttachmentAnnotationLoader(Context context, String attachmentId, int userId, boolean includeDrawings, AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper) {
    super(context);
    this.attachmentId = attachmentId;
    this.userId = userId;
    this.includeDrawings = includeDrawings;
    this.attachmentAnnotationsDataHelper = attachmentAnnotationsDataHelper;
  }

  @Override
  protected void registerContentObserver(ContentObserver observer) {
    // The true argument also matches descendant URIs, so a change to a single annotation row under
    // this URI notifies the observer, not only changes to the collection URI.
    getContext().getContentResolver().registerContentObserver(PCOContentProvider.AttachmentAnnotations.CONTENT_URI, true, observer);
  }

  @Override
  protected void releaseResources(AttachmentAnnotation object) {

  }

  @Override
  public AttachmentAnnotation loadInBackground() {
    // The helper's result is returned unchanged; this loader does no filtering or caching of its
    // own.
    return attachmentAnnotationsDataHelper.getAttachmentAnnotation(this.attachmentId, this.userId, this.includeDrawings, getContext());
  }
}
