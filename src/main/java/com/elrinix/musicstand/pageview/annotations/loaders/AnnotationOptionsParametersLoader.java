/*
 * Background loader that builds an AnnotationOptionsParameters from either a plan item or an
 * attachment. A positive planItemId selects the plan item path and takes precedence over
 * attachmentId; otherwise a non-null attachmentId selects the attachment path. The same choice
 * decides which content URIs are observed, so the watched tables match the tables read. The result
 * is null when neither id is usable or the first lookup finds no row.
 */
package com.elrinix.musicstand.pageview.annotations.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;

import com.elrinix.musicstand.pageview.annotations.AnnotationOptionsParameters;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;

public class AnnotationOptionsParametersLoader extends AsyncTaskLoaderBase<AnnotationOptionsParameters> {

	/**
	 * Values above zero choose the plan item path; zero or a negative value falls through to
	 * attachmentId.
	 */
	private int planItemId;
	private String attachmentId;
	private PlanItemsDataHelper planItemsDataHelper;
	private AttachmentsDataHelper attachmentsDataHelper;
	private ArrangementsDataHelper arrangementsDataHelper;
	private KeysDataHelper keysDataHelper;

	public AnnotationOptionsParametersLoader(Context context, int planItemId, String attachmentId,
											 PlanItemsDataHelper planItemsDataHelper, AttachmentsDataHelper attachmentsDataHelper,
											 ArrangementsDataHelper arrangementsDataHelper, KeysDataHelper keysDataHelper) {
		super(context);
		this.planItemId = planItemId;
		this.attachmentId = attachmentId;
		this.planItemsDataHelper = planItemsDataHelper;
		this.attachmentsDataHelper = attachmentsDataHelper;
		this.arrangementsDataHelper = arrangementsDataHelper;
		this.keysDataHelper = keysDataHelper;
	}

	@Override
	protected void registerContentObserver(ContentObserver observer) {
		// Only plan items are watched here, matching the single table read on this path; true also
		// reports changes under descendant URIs.
		if (planItemId > 0) {
			getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItems.CONTENT_URI,true,observer);
		} else {
			// The attachment path can read attachments, keys and arrangements, so all three are
			// watched; with neither id set nothing is registered.
			if (attachmentId != null) {
				getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI, true, observer);
				getContext().getContentResolver().registerContentObserver(PCOContentProvider.Arrangements.CONTENT_URI, true, observer);
				getContext().getContentResolver().registerContentObserver(PCOContentProvider.Keys.CONTENT_URI, true, observer);
			}
		}
	}

	/**
	 * No cleanup is done for a delivered result.
	 */
	@Override
	protected void releaseResources(AnnotationOptionsParameters annotationOptionsParameters) {
	}

	@Override
	public AnnotationOptionsParameters loadInBackground() {
		// Stays null unless the chosen lookup returns a row, so callers must handle a null result.
		AnnotationOptionsParameters annotationOptionsParameters = null;
		if (planItemId > 0) {
			PlanItem planItem = planItemsDataHelper.getPlanItem(planItemId, getContext());
			if (planItem != null) {
				annotationOptionsParameters = new AnnotationOptionsParameters();
				setAnnotationOptionsParametersForPlanItem(planItem, annotationOptionsParameters);
			}
		} else {
			if (attachmentId != null) {
				Attachment attachment = attachmentsDataHelper.getAttachment(attachmentId, getContext());
				if (attachment != null) {
					annotationOptionsParameters = new AnnotationOptionsParameters();
					setupAnnotationOptionsParametersForAttachment(attachment, annotationOptionsParameters);
				}
			}
		}
		return annotationOptionsParameters;
	}

	private void setAnnotationOptionsParametersForPlanItem(PlanItem planItem, AnnotationOptionsParameters annotationOptionsParameters) {
		// attachmentId is copied on this path too and can be null when only a plan item id was
		// given.
		annotationOptionsParameters.setAttachmentId(attachmentId);
		annotationOptionsParameters.setPlanId(planItem.getPlanId());
		annotationOptionsParameters.setPlanItemId(planItem.getId());
		annotationOptionsParameters.setSongId(planItem.getSongId());
		annotationOptionsParameters.setArrangementId(planItem.getArrangementId());
	}

	private void setupAnnotationOptionsParametersForAttachment(Attachment attachment, AnnotationOptionsParameters annotationOptionsParameters) {
		annotationOptionsParameters.setAttachmentId(this.attachmentId);
		// Arrangement and song ids come from the linked type: Key follows key to arrangement,
		// Arrangement is read directly, Song sets only the song id. Any other type, or a null one,
		// leaves just the attachment id; TextUtils.equals tolerates null.
		if (TextUtils.equals(attachment.getLinkedObjectType(), "Key")) {
			Key key = keysDataHelper.getKey(attachment.getLinkedObjectId(), getContext(), false);
			// A missing key or arrangement leaves both ids unset instead of failing the load.
			if (key != null) {
				Arrangement arrangement = arrangementsDataHelper.getArrangement(key.getArrangementId(), getContext(), false);
				if (arrangement != null) {
					annotationOptionsParameters.setArrangementId(arrangement.getId());
					annotationOptionsParameters.setSongId(arrangement.getSongId());
				}
			}
		} else if (TextUtils.equals(attachment.getLinkedObjectType(), "Arrangement")) {
			Arrangement arrangement = arrangementsDataHelper.getArrangement(attachment.getLinkedObjectId(), getContext(), false);
			if (arrangement != null) {
				annotationOptionsParameters.setArrangementId(arrangement.getId());
				annotationOptionsParameters.setSongId(arrangement.getSongId());
			}
		} else if (TextUtils.equals(attachment.getLinkedObjectType(), "Song")) {
			// The linked id is used as the song id without a lookup, so no arrangement id is set.
			annotationOptionsParameters.setSongId(attachment.getLinkedObjectId());
		}
	}

}
