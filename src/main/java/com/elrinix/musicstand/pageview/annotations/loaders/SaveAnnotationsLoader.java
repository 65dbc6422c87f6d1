/*
 * Background task that saves the current person's attachment annotations and reports success as a
 * Boolean. It first culls drawings for each updated page whose annotation user is the current
 * person or -1, using the stored page number and size. It then saves every annotation owned by the
 * current person locally and through the API helper. Culling changes the map's annotations in
 * place before they are saved. Any exception stops the work and yields FALSE.
 */
package com.elrinix.musicstand.pageview.annotations.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPage;
import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPagesDataHelper;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.AttachmentAnnotationHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SaveAnnotationsLoader extends AsyncTaskLoaderBase<Boolean> {

	private static final String TAG = SaveAnnotationsLoader.class.getSimpleName();

	/**
	 * Keyed by attachment id; each rendering holder finds its annotation through that key.
	 */
	private Map<String, AttachmentAnnotation> annotationsToSave;
	private List<PDFUtils.PdfRenderingInformationHolder> updatedRenderingInformationHolders;

	private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper;
	private AttachmentPagesDataHelper attachmentPagesDataHelper;
	private PeopleDataHelper peopleDataHelper;
	private ApiServiceHelper apiServiceHelper;

	public SaveAnnotationsLoader(Context context, Map<String, AttachmentAnnotation> annotationsToSave,
								 List<PDFUtils.PdfRenderingInformationHolder> updatedRenderingInformationHolders,
								 AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper,
								 AttachmentPagesDataHelper attachmentPagesDataHelper,
								 PeopleDataHelper peopleDataHelper, ApiServiceHelper apiServiceHelper) {
		super(context);
		this.annotationsToSave = annotationsToSave;
		this.updatedRenderingInformationHolders = updatedRenderingInformationHolders;
		this.attachmentAnnotationsDataHelper = attachmentAnnotationsDataHelper;
		this.attachmentPagesDataHelper = attachmentPagesDataHelper;
		this.peopleDataHelper = peopleDataHelper;
		this.apiServiceHelper = apiServiceHelper;
	}

	/**
	 * No content observers are registered for this loader.
	 */
	@Override
	protected void registerContentObserver(ContentObserver observer) {
	}

	@Override
	protected void releaseResources(Boolean annotationOptionsParameters) {
	}

	@Override
	public Boolean loadInBackground() {
		Boolean result = Boolean.FALSE;
		try {
			int currentPersonId = peopleDataHelper.getCurrentPersonId(getContext());
			for (PDFUtils.PdfRenderingInformationHolder holder : updatedRenderingInformationHolders) {
				// Holders for any other user are skipped, so their annotations are not culled
				// here.
				if ((holder.getAnnotationUserId() == currentPersonId) || (holder.getAnnotationUserId() == -1)) {
					AttachmentAnnotation annotationToUpdate = annotationsToSave.get(holder.getAttachmentId());
					if (annotationToUpdate != null) {
						AttachmentPage attachmentPage = attachmentPagesDataHelper.getAttachmentPage(holder.getAttachmentId(), holder.getAttachmentPage(), getContext());
						// Without a stored page record culling is skipped for that holder, but the
						// annotation is still saved below.
						if (attachmentPage != null) {
							AttachmentAnnotationHelper.cullDrawings(annotationToUpdate, attachmentPage.getPage(), attachmentPage.getWidth(), attachmentPage.getHeight());
						}
					}
				}
			}
			Iterator<AttachmentAnnotation> annotationIterator = annotationsToSave.values().iterator();
			while ( annotationIterator.hasNext() ) {
				AttachmentAnnotation attachmentAnnotation = annotationIterator.next();
				// Only annotations whose own user id equals the current person are saved; one
				// culled for a -1 holder is saved only if its user id also matches.
				if (attachmentAnnotation.getUserId() == currentPersonId) {
					attachmentAnnotationsDataHelper.saveAttachmentAnnotation(attachmentAnnotation, true, true, getContext());
					apiServiceHelper.saveAttachmentAnnotations(getContext(), attachmentAnnotation.getAttachmentId(), attachmentAnnotation.getUserId());
				}
			}
			// Reached only when every step finished; an empty map still returns TRUE with nothing
			// saved.
			result = Boolean.TRUE;
		} catch (Exception e) {
			// A null list or map, or a failing helper, lands here and returns FALSE; saves done
			// before the failure are not undone.
			Log.e(TAG, "Error saving attachment annotations: " + e.getMessage());
		}
		return result;
	}

}
