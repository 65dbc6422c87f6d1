/*
 * Builds a copy of an attachment on a background thread whose URL may first be rewritten through
 * the attachment API and then signed. The URL is set on the object returned by attachment.clone(),
 * not on the passed attachment. No content observer is registered, so the result changes only when
 * the loader is run again.
 */
package com.elrinix.pco.content.attachments.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.Attachment;

public class AttachmentUrlConversionLoader extends AsyncTaskLoaderBase<Attachment> {

  private AttachmentApi attachmentApi;
  private RequestSigner requestSigner;

  private Attachment attachment;
  private boolean convertUrl;
  private boolean signUrl;

  public AttachmentUrlConversionLoader(
          Context context,
          RequestSigner requestSigner,
          Attachment attachment,
          boolean convertUrl,
          boolean signUrl) {
    super(context);
    // The API client is created once, at construction, and reused by every load of this loader.
    attachmentApi = ApiFactory.getInstance().createAttachmentApi();
    this.requestSigner = requestSigner;
    this.attachment = attachment;
    this.convertUrl = convertUrl;
    this.signUrl = signUrl;
  }

  @Override
  protected void registerContentObserver(ContentObserver observer) {
    // No canonical source
  }

  @Override
  protected void releaseResources(Attachment object) {
    // no-op
  }

  @Override
  public Attachment loadInBackground() {
    Attachment updatedAttachment = attachment.clone();

    try {
      String url = updatedAttachment.getUrl();

      if (convertUrl) {
        // Conversion reads the original attachment, not the clone, and replaces the URL taken from
        // the clone; signing then applies to whichever URL is current, so with both flags set it
        // is the converted URL that gets signed.
        url = ApiUtils.getInstance().getAttachmentUrl(attachment, attachmentApi, getContext());
      }

      if (signUrl) {
        url = requestSigner.signURL(url, getContext());
      }

      // If conversion or signing throws, this line is skipped and the clone keeps its original
      // URL; for example, a successful conversion followed by a failed signing still returns the
      // original URL.
      updatedAttachment.setUrl(url);

    } catch (Exception e) {
      // Nothing to do ...
    }

    return updatedAttachment;
  }
}
