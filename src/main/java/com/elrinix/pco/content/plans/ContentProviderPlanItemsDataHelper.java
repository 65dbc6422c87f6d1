/*
 * Maps plan item rows between the content provider and PlanItem objects, reading both the plain
 * table and a detail view and writing through batches of ContentProviderOperation. Reads build
 * items from cursors with cursorToPlanItem or detailCursorToPlanItem, then optionally add notes,
 * attachments and a selected attachment through the injected helpers. Writes share one pattern:
 * when the caller passes a null operation list, the method builds its own batch and applies it at
 * the end; otherwise it only appends and leaves applying to the caller. Saving or deleting a
 * single item also queues sequence updates for the item's siblings. Bulk saves first mark a plan's
 * current rows with deleted_ind Y, then revive or create each incoming item.
 */
package com.elrinix.pco.content.plans;

import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.loaders.PlanItemWithDetailLoader;
import com.elrinix.pco.content.plans.loaders.PlanItemsWithDetailLoader;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-call state; the helpers it delegates to are fixed at construction, and only the
 * static lock is shared across instances.
 */
public class ContentProviderPlanItemsDataHelper extends BaseContentProviderDataHelper implements PlanItemsDataHelper {

	private static final String TAG = ContentProviderPlanItemsDataHelper.class.getSimpleName();

	private KeysDataHelper keysDataHelper;
	private ArrangementsDataHelper arrangementsDataHelper;
	private SongsDataHelper songsDataHelper;
	private PlanItemNotesDataHelper planItemNotesDataHelper;
	private PlanItemTimesDataHelper planItemTimesDataHelper;
	private PlanItemMediasDataHelper planItemMediasDataHelper;
	private MediasDataHelper mediasDataHelper;
	private AttachmentsDataHelper attachmentsDataHelper;

	/**
	 * Static, so every instance runs savePlanItem through one monitor: the existence check, the
	 * sibling queries and, for an owned batch, the applyBatch run as one unit. Operations appended
	 * to a caller's list are applied after the lock is released, and the queries here see only
	 * rows that are already applied.
	 */
	private static final Object savePlanItemLock = new Object();

	/**
	 * Keeps the helpers for related tables (keys, arrangements, songs, notes, times, medias,
	 * attachments); each is used by the read or save paths for that kind of data.
	 */
	public ContentProviderPlanItemsDataHelper(KeysDataHelper keysDataHelper,
											  ArrangementsDataHelper arrangementsDataHelper,
											  SongsDataHelper songsDataHelper,
											  PlanItemNotesDataHelper planItemNotesDataHelper,
											  PlanItemTimesDataHelper planItemTimesDataHelper,
											  PlanItemMediasDataHelper planItemMediasDataHelper,
											  MediasDataHelper mediasDataHelper,
											  AttachmentsDataHelper attachmentsDataHelper) {
		super();
		this.keysDataHelper = keysDataHelper;
		this.arrangementsDataHelper = arrangementsDataHelper;
		this.songsDataHelper = songsDataHelper;
		this.planItemNotesDataHelper = planItemNotesDataHelper;
		this.planItemTimesDataHelper = planItemTimesDataHelper;
		this.planItemMediasDataHelper = planItemMediasDataHelper;
		this.mediasDataHelper = mediasDataHelper;
		this.attachmentsDataHelper = attachmentsDataHelper;
	}

	@Override
	public Loader<PlanItem> createPlanItemWithDetailDataLoader(final int planId,
																   final int id,
																   final boolean includeNotes,
																   final boolean includeAttachments,
																   final boolean includeSelectedAttachment,
																   Context context) {
		// Passes this helper to the loader along with the flags; no query runs here.
		return new PlanItemWithDetailLoader(context, planId, id, includeNotes, includeAttachments,
				includeSelectedAttachment, this);
	}

	@Override
	public Loader<List<PlanItem>> createPlanItemsWithDetailDataLoader(final int planId,
																		  final boolean includeNotes,
																		  final boolean includeAttachments,
																		  final boolean includeSelectedAttachment,
																		  Context context) {
		return new PlanItemsWithDetailLoader(context, planId, includeNotes, includeAttachments,
				includeSelectedAttachment, this);
	}

	/**
	 * Maps the current row of a PlanItems cursor without moving it. Flag columns are stored as
	 * integers and read as true for any nonzero value, so 2 maps to true just as 1 does. A missing
	 * column makes getColumnIndexOrThrow throw IllegalArgumentException, so the projection must
	 * include every name read here.
	 */
	public PlanItem cursorToPlanItem(Cursor c) {
		PlanItem planItem = new PlanItem();
		planItem.setId(c.getInt(c.getColumnIndexOrThrow("id")));
		planItem.setPlanId(c.getInt(c.getColumnIndexOrThrow("plan_id")));
		planItem.setLengthFormatted(c.getString(c.getColumnIndexOrThrow("length_formatted")));
		planItem.setItemType(c.getString(c.getColumnIndexOrThrow("item_type")));
		planItem.setKeyName(c.getString(c.getColumnIndexOrThrow("key_name")));
		planItem.setSequence(c.getInt(c.getColumnIndexOrThrow("sequence")));
		planItem.setArrangmentSequenceToS(c.getString(c.getColumnIndexOrThrow("arrangement_sequence_to_s")));
		planItem.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
		planItem.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
		planItem.setMusicStandAttachmentId(c.getString(c.getColumnIndexOrThrow("music_stand_attachment_id")));
		planItem.setSongId(c.getInt(c.getColumnIndexOrThrow("song_id")));
		planItem.setArrangementId(c.getInt(c.getColumnIndexOrThrow("arrangement_id")));
		planItem.setPostService(c.getInt(c.getColumnIndexOrThrow("is_post_service")) == 0 ? false : true);
		planItem.setCommentsCount(c.getInt(c.getColumnIndexOrThrow("comments_count")));
		planItem.setHeader(c.getInt(c.getColumnIndexOrThrow("is_header")) == 0 ? false : true);
		planItem.setKeyId(c.getInt(c.getColumnIndexOrThrow("key_id")));
		planItem.setCcliRecorded(c.getInt(c.getColumnIndexOrThrow("ccli_recorded")));
		planItem.setLength(c.getInt(c.getColumnIndexOrThrow("length")));
		planItem.setCcliPrintSingle(c.getInt(c.getColumnIndexOrThrow("ccli_print_single")));
		planItem.setCcliPrintCollected(c.getInt(c.getColumnIndexOrThrow("ccli_print_collected")));
		planItem.setPreservice(c.getInt(c.getColumnIndexOrThrow("is_preservice")) == 0 ? false : true);
		planItem.setDetail(c.getString(c.getColumnIndexOrThrow("detail")));
		planItem.setCcliScreen(c.getInt(c.getColumnIndexOrThrow("ccli_screen")));
		planItem.setCcliCustomArrangement(c.getInt(c.getColumnIndexOrThrow("ccli_custom_arrangement")));
		planItem.setDomId(c.getString(c.getColumnIndexOrThrow("dom_id")));
		planItem.setSelectedLayoutId(c.getString(c.getColumnIndexOrThrow("selected_layout_id")));
		return planItem;
	}

	@Override
	public void deletePlanItem(int planId, int planItemId,
							   Context context) {
		ArrayList<ContentProviderOperation> cpops = new ArrayList<ContentProviderOperation>();
		boolean needSequences = false;
		String where = "plan_id=? AND id=?";
		// The delete is limited to the given plan as well as the id.
		String whereArgs[] = { Integer.toString(planId), Integer.toString(planItemId) };
		addNewDeleteOperation(cpops, PCOContentProvider.PlanItems.CONTENT_URI, where, whereArgs);
		// The delete is only queued at this point and nothing is applied until applyBatch, so this
		// count still sees the row. The count matches on id alone, across all plans and regardless
		// of deleted_ind.
		if(getPlanItemCountForPlanItemId(planItemId, context) > 0) {
			needSequences = true;
		}
		if(needSequences) {
			// Renumbers the plan's other live items from 1 in their current order; these updates
			// follow the delete in the batch. Example: remaining sequences 1, 3, 4 after removing
			// the item at 2 become 1, 2, 3.
			refreshPlanItemSequenceValues(planId, planItemId, cpops, context);
		}
		// apply immediately (no async)
		try {
			ContentResolver resolver = context.getContentResolver();
			// Errors are logged and swallowed, so callers get no signal that the delete failed.
			resolver.applyBatch(PCOContentProvider.AUTHORITY, cpops);
		} catch(RemoteException re) {
			Log.e(TAG, "Error deleting plan item", re);
		} catch(OperationApplicationException oae) {
			Log.e(TAG, "Error deleting plan item", oae);
		}
	}

	/**
	 * Maps a PlanItemsWithDetail row, which carries joined arrangement and key columns. The item's
	 * own key name comes from plan_item_key_name, while key_name fills the nested Key, so the two
	 * names can differ. The nested Arrangement and Key are always created, and take their ids from
	 * the item's arrangement_id and key_id.
	 */
	public PlanItem detailCursorToPlanItem(Cursor c) {
		PlanItem planItem = new PlanItem();
		planItem.setId(c.getInt(c.getColumnIndexOrThrow("id")));
		planItem.setPlanId(c.getInt(c.getColumnIndexOrThrow("plan_id")));
		planItem.setLengthFormatted(c.getString(c.getColumnIndexOrThrow("length_formatted")));
		planItem.setItemType(c.getString(c.getColumnIndexOrThrow("item_type")));
		planItem.setKeyName(c.getString(c.getColumnIndexOrThrow("plan_item_key_name")));
		planItem.setSequence(c.getInt(c.getColumnIndexOrThrow("sequence")));
		planItem.setArrangmentSequenceToS(c.getString(c.getColumnIndexOrThrow("arrangement_sequence_to_s")));
		planItem.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
		planItem.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
		planItem.setMusicStandAttachmentId(c.getString(c.getColumnIndexOrThrow("music_stand_attachment_id")));
		planItem.setSongId(c.getInt(c.getColumnIndexOrThrow("song_id")));
		planItem.setArrangementId(c.getInt(c.getColumnIndexOrThrow("arrangement_id")));
		Arrangement tempArr = new Arrangement();
		tempArr.setId(c.getInt(c.getColumnIndexOrThrow("arrangement_id")));
		tempArr.setName(c.getString(c.getColumnIndexOrThrow("arrangement_name")));
		tempArr.setBpm(c.getFloat(c.getColumnIndexOrThrow("arrangement_bpm")));
		tempArr.setLength(c.getInt(c.getColumnIndexOrThrow("arrangement_length")));
		tempArr.setMeter(c.getString(c.getColumnIndexOrThrow("arrangement_meter")));
		planItem.setArrangement(tempArr);
		planItem.setPostService(c.getInt(c.getColumnIndexOrThrow("is_post_service")) == 0 ? false : true);
		planItem.setCommentsCount(c.getInt(c.getColumnIndexOrThrow("comments_count")));
		planItem.setHeader(c.getInt(c.getColumnIndexOrThrow("is_header")) == 0 ? false : true);
		planItem.setKeyId(c.getInt(c.getColumnIndexOrThrow("key_id")));
		Key tempKey = new Key();
		tempKey.setId(c.getInt(c.getColumnIndexOrThrow("key_id")));
		tempKey.setStarting(c.getString(c.getColumnIndexOrThrow("key_starting")));
		tempKey.setEnding(c.getString(c.getColumnIndexOrThrow("key_ending")));
		tempKey.setName(c.getString(c.getColumnIndexOrThrow("key_name")));
		planItem.setKey(tempKey);
		planItem.setCcliRecorded(c.getInt(c.getColumnIndexOrThrow("ccli_recorded")));
		planItem.setLength(c.getInt(c.getColumnIndexOrThrow("length")));
		planItem.setCcliPrintSingle(c.getInt(c.getColumnIndexOrThrow("ccli_print_single")));
		planItem.setCcliPrintCollected(c.getInt(c.getColumnIndexOrThrow("ccli_print_collected")));
		planItem.setPreservice(c.getInt(c.getColumnIndexOrThrow("is_preservice")) == 0 ? false : true);
		planItem.setDetail(c.getString(c.getColumnIndexOrThrow("detail")));
		planItem.setCcliScreen(c.getInt(c.getColumnIndexOrThrow("ccli_screen")));
		planItem.setCcliCustomArrangement(c.getInt(c.getColumnIndexOrThrow("ccli_custom_arrangement")));
		planItem.setDomId(c.getString(c.getColumnIndexOrThrow("dom_id")));
		return planItem;
	}

	@Override
	public PlanItem getPlanItem(int planItemId, Context context) {
		PlanItem returnVal = null;
		Cursor c = null;
		String where = "id=?";
		String[] whereArgs = new String[] { Integer.toString(planItemId) };
		// Id is the only filter, so a row with deleted_ind Y is still returned; the sequence order
		// only decides which row comes first if several rows share the id.
		c = context.getContentResolver().query(PCOContentProvider.PlanItems.CONTENT_URI,
				PCOContentProvider.PlanItems.PROJECTION_ALL, where, whereArgs, "sequence ASC");
		if(safeMoveToFirst(c)) {
			returnVal = cursorToPlanItem(c);
		}
		safeClose(c);
		// Null when no row matches.
		return returnVal;
	}

	@Override
	public int getPlanItemCountForPlanItemId(int planItemId, Context context) {
		// Counts rows with this id in any plan and in any deleted state; savePlanItem and
		// deletePlanItem treat a nonzero count as meaning the row exists.
		int count = 0;
		// The single computed column is read back by index 0.
		String[] COUNT_PROJECTION = new String[] { "count(*) AS count" };
		String where = "id=?";
		String[] whereArgs = new String[] {Integer.toString(planItemId)};
		Cursor c = context.getContentResolver().query(PCOContentProvider.PlanItems.CONTENT_URI, COUNT_PROJECTION,
				where, whereArgs, null);
		if (safeMoveToFirst(c)) {
			count = c.getInt(0);
		}
		safeClose(c);
		return count;
	}

	@Override
	public PlanItem getPlanItemWithDetail(int planId, int planItemId,  boolean getNotes, boolean getAttachments,
			boolean setSelectedAttachment, Context context) {
		PlanItem retVal = null;
		// Only live rows (deleted_ind N) of the given plan are matched.
		String where = "plan_id=? AND id=? AND deleted_ind='N'";
		String[] whereArgs = new String[] { Integer.toString(planId), Integer.toString(planItemId) };
		Cursor c = context.getContentResolver().query(PCOContentProvider.PlanItemsWithDetail.CONTENT_URI,
				PCOContentProvider.PlanItemsWithDetail.PROJECTION_ALL, where, whereArgs, "sequence ASC");
		if(c != null && c.moveToFirst()) {
			retVal = detailCursorToPlanItem(c);
			if(getNotes) {
				// Notes come from a separate query through the notes helper.
				retVal.setPlanItemNotes(planItemNotesDataHelper.getPlanItemNotes(retVal.getId(), context));
			}
		}
		if (c != null) {
			c.close();
		}
		// Runs even when no row was found; getPlanItemAttachments ignores a null item.
		if(getAttachments) {
			getPlanItemAttachments(retVal, context);
		}
		// The attachment is fetched by its id and set directly, unlike the list method, which
		// clones from a shared map.
		if(setSelectedAttachment && retVal != null && !TextUtils.isEmpty(retVal.getMusicStandAttachmentId())) {
			retVal.setSelectedAttachment(attachmentsDataHelper.getAttachment(retVal.getMusicStandAttachmentId(), context));
		}
		return retVal;
	}

	/**
	 * Gathers the attachments fetched for the item under the Item type, then those linked to it
	 * from other objects, and adds each one to the item in that order. Attachments that are PDFs
	 * and have a filename are also added to the PDF song list, so they appear in both lists.
	 */
	private void getPlanItemAttachments(PlanItem planItem, Context context) {
		if(planItem != null) {
			List<Attachment> attachments = new ArrayList<Attachment>();
			List<Attachment> itemAttachments = attachmentsDataHelper.getAttachments(planItem.getId(),
					"Item", context);
			if(itemAttachments != null && itemAttachments.size() > 0) {
				attachments.addAll(itemAttachments);
			}
			List<Attachment> linkedAttachments = attachmentsDataHelper.getPlanItemLinkedAttachments(planItem.getId(), context);
			if(linkedAttachments != null && linkedAttachments.size() > 0) {
				attachments.addAll(linkedAttachments);
			}
			for (Attachment attachment : attachments) {
				if (attachment.getFilename() != null && attachment.isPdf()) {
					planItem.addPdfSongAttachment(attachment);
				}
				planItem.addAttachment(attachment);
			}
		}
	}

	@Override
	public List<PlanItem> getPlanItems(int planId, Context context) {
		// Stays null, not an empty list, when the plan has no live items.
		List<PlanItem> returnVal = null;
		Cursor c = null;
		String where = "plan_id=? AND deleted_ind='N'";
		String[] whereArgs = new String[] { Integer.toString(planId) };
		c = context.getContentResolver().query(PCOContentProvider.PlanItems.CONTENT_URI,
				PCOContentProvider.PlanItems.PROJECTION_ALL, where, whereArgs, "sequence ASC");
		if(safeMoveToFirst(c)) {
			returnVal = new ArrayList<PlanItem>();
			// Walks every matched row in ascending sequence order.
			while(!c.isAfterLast()) {
				PlanItem nextPlanItem = cursorToPlanItem(c);
				returnVal.add(nextPlanItem);
				c.moveToNext();
			}
		}
		safeClose(c);
		return returnVal;
	}

	@Override
	public List<PlanItem> getPlanItemsWithDetail(int planId, boolean getNotes, boolean getAttachments,
			boolean setSelectedAttachment, Context context) {
		List<PlanItem> retVal = null;
		String where = "plan_id=? AND deleted_ind='N'";
		String[] whereArgs = new String[] { Integer.toString(planId) };
		Cursor c = context.getContentResolver().query(PCOContentProvider.PlanItemsWithDetail.CONTENT_URI,
				PCOContentProvider.PlanItemsWithDetail.PROJECTION_ALL, where, whereArgs, "sequence ASC");
		// Same filter as getPlanItems but against the detail view, so items come back with their
		// nested arrangement and key.
		if (c != null && c.moveToFirst()) {
			retVal = new ArrayList<PlanItem>();
			while (!c.isAfterLast()) {
				PlanItem nextPlanItem = detailCursorToPlanItem(c);
				if(getNotes) {
					// One notes query per item, run while the cursor is still open.
					nextPlanItem.setPlanItemNotes(planItemNotesDataHelper.getPlanItemNotes(nextPlanItem.getId(), context));
				}
				retVal.add(nextPlanItem);
				c.moveToNext();
			}
		}
		if (c != null) {
			c.close();
		}
		// Attachments are loaded after the cursor is closed, one item at a time.
		if(getAttachments && retVal != null) {
			for(PlanItem planItem : retVal) {
				getPlanItemAttachments(planItem, context);
			}
		}
		if(setSelectedAttachment && retVal != null && retVal.size() > 0) {
			// Looks up all selected attachments in one call instead of one per item.
			Map<String, Attachment> selectedAttachments = getSelectedAttachments(retVal, context);
			if(!selectedAttachments.isEmpty()) {
				for(PlanItem planItem : retVal) {
					if(!TextUtils.isEmpty(planItem.getMusicStandAttachmentId())) {
						Attachment selectedAttachment = selectedAttachments.get(planItem.getMusicStandAttachmentId());
						if(selectedAttachment != null) {
							// Each item gets a clone of the map entry rather than the entry
							// itself, because items with the same music stand attachment id would
							// otherwise share one object.
							planItem.setSelectedAttachment(selectedAttachment.clone());
						}
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Builds the column values for a plan item write. initialValueSet adds plan_id and id. With
	 * saveSelectedAttachment false, music_stand_attachment_id is left out, so an update keeps the
	 * stored value. deleted_ind is always N, which revives a row that savePlanItems has just
	 * marked Y in the same batch.
	 */
	private ContentValues prepareContentValues(PlanItem planItem, boolean initialValueSet, boolean saveSelectedAttachment) {
		ContentValues values = new ContentValues();
		if(initialValueSet) {
			values.put("plan_id", planItem.getPlanId());
			values.put("id", planItem.getId());
		}
		values.put("length_formatted", planItem.getLengthFormatted());
		values.put("item_type", planItem.getItemType());
		values.put("key_name", planItem.getKeyName());
		values.put("sequence", planItem.getSequence());
		values.put("arrangement_sequence_to_s", planItem.getArrangmentSequenceToS());
		values.put("description", planItem.getDescription());
		values.put("title", planItem.getTitle());
		if(saveSelectedAttachment) {
			values.put("music_stand_attachment_id", planItem.getMusicStandAttachmentId());
		}
		values.put("song_id", planItem.getSongId());
		values.put("arrangement_id", planItem.getArrangementId());
		values.put("is_post_service", planItem.isPostService());
		values.put("comments_count", planItem.getCommentsCount());
		values.put("is_header", planItem.isHeader());
		values.put("key_id", planItem.getKeyId());
		values.put("ccli_recorded", planItem.getCcliRecorded());
		values.put("length", planItem.getLength());
		values.put("ccli_print_single", planItem.getCcliPrintSingle());
		values.put("ccli_print_collected", planItem.getCcliPrintCollected());
		values.put("is_preservice", planItem.isPreservice());
		values.put("detail", planItem.getDetail());
		values.put("ccli_screen", planItem.getCcliScreen());
		values.put("ccli_custom_arrangement", planItem.getCcliCustomArrangement());
		values.put("dom_id", planItem.getDomId());
		values.put("selected_layout_id", planItem.getSelectedLayoutId());
		values.put("deleted_ind", "N");
		return values;
	}

	@Override
	public void savePlanItem(PlanItem planItem, int serviceTypeId,
							 ArrayList<ContentProviderOperation> cpops, Context context) {
		boolean executeImmediately = false;
		// A null list means this call owns the batch and applies it before returning; a
		// caller-supplied list is only appended to.
		if (cpops == null) {
			cpops = new ArrayList<ContentProviderOperation>();
			executeImmediately = true;
		}
		// The sibling shifts are queued before the item's own update, so applyBatch moves the
		// siblings before the item takes its sequence. Example for a new item at 3 with siblings
		// at 3 and 5: the siblings become 4 and 5.
		synchronized(savePlanItemLock) {
			// shift sequence values of other plan items, if necessary
			if (getPlanItemCountForPlanItemId(planItem.getId(), context) == 0) {
				// planItem doesn't exist yet - increment sequence of all plan items with same and larger sequence
				incrementPlanItemSequenceValues(planItem.getPlanId(), planItem.getSequence(), cpops, context);
			} else {
				// planItem already exists - shift other plan items with same and larger sequence, if one shares its sequence
				if (getPlanItemCountForSequence(planItem.getPlanId(), planItem.getSequence(), context) > 0) {
					// The count includes the item itself if it is already stored at this sequence,
					// so re-saving an item without moving it still shifts its siblings. Example:
					// an item at 3 with siblings at 4 and 5 that is re-saved at 3 leaves them at 4
					// and 5, because renumbering starts at sequence + 1.
					incrementOtherPlanItemSequenceValues(planItem.getPlanId(), planItem.getSequence(), planItem.getId(),
							cpops, context);
				}
			}
			// save planItem item data
			ContentValues values = prepareContentValues(planItem, true, true);
			// This key goes to the provider with the values. No insert operation is queued, even
			// when the count above found no row.
			values.put("plan_items.insert_if_needed_key", Boolean.TRUE);
			String where = "plan_id=? AND id=?";
			String[] whereArgs = new String[] { Integer.toString(planItem.getPlanId()), Integer.toString(planItem.getId()) };
			addNewUpdateOperation(cpops, PCOContentProvider.PlanItems.CONTENT_URI, where, whereArgs, values);
			// Attachments and sub-entities are always written here, unlike savePlanItems, where
			// flags control them.
			savePlanItemAttachments(planItem, cpops, context);
			savePlanItemSubEntities(planItem, serviceTypeId, cpops, context);
			if (executeImmediately) {
				try {
					ContentResolver resolver = context.getContentResolver();
					resolver.applyBatch(PCOContentProvider.AUTHORITY, cpops);
				} catch(RemoteException re) {
					Log.e(TAG, "Error saving plan item", re);
				} catch(OperationApplicationException oae) {
					Log.e(TAG, "Error saving plan item", oae);
				}
			}
		}
	}

	@Override
	public void savePlanItems(List<PlanItem> plan, int planId, int serviceTypeId, int organizationId,
							  ArrayList<ContentProviderOperation> cpops,
							  ServiceTypesDataHelper serviceTypesDataHelper,
							  PlansDataHelper plansDataHelper,
							  boolean saveAttachments,
							  boolean saveSubEntities,
							  boolean saveSelectedAttachment,
							  boolean setupDownloadingStatusForAttachments,
							  Context context) {
		boolean executeImmediately = false;
		if (cpops == null) {
			cpops = new ArrayList<ContentProviderOperation>();
			executeImmediately = true;
		}
		if(plan != null) {
			// add skeleton service type and plan records, if necessary
			serviceTypesDataHelper.saveServiceTypeSkeleton(serviceTypeId, organizationId, cpops, context);
			// Both skeletons are queued ahead of the items, so their service type and plan rows
			// come first in the batch.
			plansDataHelper.savePlanSkeleton(planId, serviceTypeId, cpops, context);
			// mark all current plan items as deleted
			String where = "plan_id=? AND deleted_ind='N'";
			String[] whereArgs = new String[] { Integer.toString(planId) };
			ContentValues values = new ContentValues();
			values.put("deleted_ind", "Y");
			// This blanket update comes before the per-item updates in the batch, so any stored
			// item missing from the list stays marked Y. Example: stored items 1, 2, 3 and an
			// incoming list of 1 and 3 leave item 2 marked deleted.
			addNewUpdateOperation(cpops, PCOContentProvider.PlanItems.CONTENT_URI, where, whereArgs, values);
			for(PlanItem planItem : plan) {
				values = prepareContentValues(planItem, true, saveSelectedAttachment);
				values.put("plan_items.insert_if_needed_key", Boolean.TRUE);
				where = "plan_id=? AND id=?";
				// Matches on each item's own plan id, not on the planId argument.
				whereArgs = new String[] {Integer.toString(planItem.getPlanId()), Integer.toString(planItem.getId())};
				addNewUpdateOperation(cpops, PCOContentProvider.PlanItems.CONTENT_URI, where, whereArgs, values);
				if(saveAttachments) {
					savePlanItemAttachments(planItem, cpops, context);
				}
				if(saveSubEntities) {
					savePlanItemSubEntities(planItem, organizationId, cpops, context);
				}
				if(saveSelectedAttachment) {
					// saveSelectedAttachments and setupSelectedAttachmentsForDownload take the
					// whole plan list, not just this item.
					saveSelectedAttachments(plan, cpops, context);
					if(setupDownloadingStatusForAttachments) {
						setupSelectedAttachmentsForDownload(plan, cpops, context);
					}
				}
			}
		}
		// With a null plan, the owned batch is still applied, and it is empty.
		if(executeImmediately) {
			try {
				ContentResolver resolver = context.getContentResolver();
				resolver.applyBatch(PCOContentProvider.AUTHORITY, cpops);
			} catch(RemoteException re) {
				Log.e(TAG, "Error saving plan items", re);
			} catch(OperationApplicationException oae) {
				Log.e(TAG, "Error saving plan items", oae);
			}
		}
	}

	/**
	 * Writes only the song and arrangement of each item, passing pId as the song helper's second
	 * argument; the plan item rows themselves are not touched.
	 */
	@Override
	public void savePlanItemsSongInfo(List<PlanItem> plan, int pId,
			ArrayList<ContentProviderOperation> cpops, Context context) {
		boolean executeImmediately = false;
		if (cpops == null) {
			cpops = new ArrayList<ContentProviderOperation>();
			executeImmediately = true;
		}
		if(plan != null) {
			for(PlanItem planItem : plan) {
				songsDataHelper.savePlanItemSong(planItem.getSong(), pId, cpops, context);
				arrangementsDataHelper.savePlanItemArrangement(planItem.getArrangement(), cpops, context);
			}
		}
		if(executeImmediately) {
			try {
				ContentResolver resolver = context.getContentResolver();
				resolver.applyBatch(PCOContentProvider.AUTHORITY, cpops);
			} catch(RemoteException re) {
				Log.e(TAG, "Error saving plan items song info", re);
			} catch(OperationApplicationException oae) {
				Log.e(TAG, "Error saving plan items song info", oae);
			}
		}
	}

	@Override
	public void updateMusicStandAttachmentId(int planId, int id, String musicStandId,
			Context context) {
		// Builds and applies its own one-operation batch; failures are logged, not thrown.
		ArrayList<ContentProviderOperation> cpops = new ArrayList<ContentProviderOperation>();
		String where = "plan_id=? AND id=?";
		String[] whereArgs = new String[] { Integer.toString(planId), Integer.toString(id) };
		ContentValues values = new ContentValues();
		values.put("music_stand_attachment_id", musicStandId);
		addNewUpdateOperation(cpops, PCOContentProvider.PlanItems.CONTENT_URI, where, whereArgs, values);
		// apply immediately (no async)
		try {
			ContentResolver resolver = context.getContentResolver();
			resolver.applyBatch(PCOContentProvider.AUTHORITY, cpops);
		} catch(RemoteException re) {
			Log.e(TAG, "Error updating music stand attachment id", re);
		} catch(OperationApplicationException oae) {
			Log.e(TAG, "Error updating music stand attachment id", oae);
		}
	}

	/**
	 * Counts live items of the plan at exactly this sequence, including the item being saved if it
	 * is stored there.
	 */
	private int getPlanItemCountForSequence(int pId, int sequence, Context context) {
		int count = 0;
		String[] COUNT_PROJECTION = new String[] { "count(*) AS count" };
		String where = "plan_id=? AND sequence=? AND deleted_ind='N'";
		String[] whereArgs = new String[] { Integer.toString(pId), Integer.toString(sequence) };
		Cursor c = context.getContentResolver().query(PCOContentProvider.PlanItems.CONTENT_URI, COUNT_PROJECTION,
				where, whereArgs, null);
		if (safeMoveToFirst(c)) {
			count = c.getInt(0);
		}
		safeClose(c);
		return count;
	}

	// creates operations to make room for planItems being added with same or larger sequence numbers
	private int incrementPlanItemSequenceValues(int pId, int planItemSequence,
												ArrayList<ContentProviderOperation> cpops, Context context) {
		int count = 0;
		String where = "plan_id=? AND sequence>=? AND deleted_ind='N'";
		String[] whereArgs = new String[] { Integer.toString(pId), Integer.toString(planItemSequence) };
		Cursor c = context.getContentResolver().query(PCOContentProvider.PlanItems.CONTENT_URI,
				PCOContentProvider.PlanItems.PROJECTION_ALL, where, whereArgs, "sequence ASC");
		if (safeMoveToFirst(c)) {
			count = c.getCount();
			// Renumbers consecutively from sequence + 1 in ascending order instead of adding 1 to
			// each, so gaps at or above the sequence close up. Example: inserting at 3 with
			// siblings at 3, 5 and 9 gives them 4, 5 and 6.
			int newSequence = planItemSequence + 1;
			for (; !c.isAfterLast(); newSequence++) {
				PlanItem nextPlanItem = cursorToPlanItem(c);
				String itemWhere = "id=?";
				String[] itemWhereArgs = new String[] { Integer.toString(nextPlanItem.getId()) };
				ContentValues values = new ContentValues();
				values.put("sequence", newSequence);
				// Each shifted sibling gets its own update, matched by id only.
				addNewUpdateOperation(cpops, PCOContentProvider.PlanItems.CONTENT_URI, itemWhere, itemWhereArgs, values);
				c.moveToNext();
			}
		}
		safeClose(c);
		// Returns the number of rows shifted; savePlanItem ignores it.
		return count;
	}

	// creates operations to make room for plan items having sequence values reflecting an updated position
	private int incrementOtherPlanItemSequenceValues(int pId, int planItemSequence, int id,
													 ArrayList<ContentProviderOperation> cpops, Context context) {
		int count = 0;
		// id!= keeps the item being moved out of the shifted set, so it keeps the sequence it
		// asked for.
		String where = "plan_id=? AND sequence>=? AND id!=? AND deleted_ind='N'";
		String[] whereArgs = new String[] { Integer.toString(pId), Integer.toString(planItemSequence),
				Integer.toString(id) };
		Cursor c = context.getContentResolver().query(PCOContentProvider.PlanItems.CONTENT_URI,
				PCOContentProvider.PlanItems.PROJECTION_ALL, where, whereArgs, "sequence ASC");
		if (safeMoveToFirst(c)) {
			count = c.getCount();
			int newSequence = planItemSequence + 1;
			for (; !c.isAfterLast(); newSequence++) {
				PlanItem nextPlanItem = cursorToPlanItem(c);
				String itemWhere = "id=?";
				String[] itemWhereArgs = new String[] { Integer.toString(nextPlanItem.getId()) };
				ContentValues values = new ContentValues();
				values.put("sequence", newSequence);
				addNewUpdateOperation(cpops, PCOContentProvider.PlanItems.CONTENT_URI, itemWhere, itemWhereArgs, values);
				c.moveToNext();
			}
		}
		safeClose(c);
		return count;
	}

	// creates operations to renumber the remaining plan items from 1, skipping the given plan item
	private int refreshPlanItemSequenceValues(int pId, int id,
											  ArrayList<ContentProviderOperation> cpops, Context context) {
		int count = 0;
		// The given item is left out, and numbering restarts at 1 whatever the lowest current
		// sequence was.
		String where = "plan_id=? AND id!=? AND deleted_ind='N'";
		String[] whereArgs = new String[] { Integer.toString(pId), Integer.toString(id) };
		Cursor c = context.getContentResolver().query(PCOContentProvider.PlanItems.CONTENT_URI,
				PCOContentProvider.PlanItems.PROJECTION_ALL, where, whereArgs, "sequence ASC");
		if (safeMoveToFirst(c)) {
			count = c.getCount();
			int newSequence = 1;
			for (; !c.isAfterLast(); newSequence++) {
				PlanItem nextPlanItem = cursorToPlanItem(c);
				String itemWhere = "id=?";
				String[] itemWhereArgs = new String[] { Integer.toString(nextPlanItem.getId()) };
				ContentValues values = new ContentValues();
				values.put("sequence", newSequence);
				addNewUpdateOperation(cpops, PCOContentProvider.PlanItems.CONTENT_URI, itemWhere, itemWhereArgs, values);
				c.moveToNext();
			}
		}
		safeClose(c);
		return count;
	}

	/**
	 * Collects the item's own attachments plus those of each of its medias, then queues
	 * deleteAttachments for the item under the Item type before saveAttachments, so the delete is
	 * applied first.
	 */
	private void savePlanItemAttachments(PlanItem planItem, ArrayList<ContentProviderOperation> cpops, Context context) {
		// save planItem attachments
		List<Attachment> attachments = new ArrayList<Attachment>();
		// getAttachments and getMedias must not return null, or addAll and the loop below throw.
		attachments.addAll(planItem.getAttachments());
		List<Media> medias = planItem.getMedias();
		for(Media media : medias) {
			attachments.addAll(media.getAttachments());
		}
		attachmentsDataHelper.deleteAttachments(planItem.getId(),
				"Item", cpops, context);
		attachmentsDataHelper.saveAttachments(attachments, cpops,
				context);
		// save mapping for attachments linked from other objects
		savePlanItemLinkedAttachments(attachments, planItem.getId(), cpops, context);
	}

	/**
	 * Writes the item's song, arrangement, key, notes, times and medias through their helpers;
	 * serviceTypeId goes to the song and medias helpers.
	 */
	private void savePlanItemSubEntities(PlanItem planItem, int serviceTypeId, ArrayList<ContentProviderOperation> cpops, Context context) {
		// save planItem sub-entities
		songsDataHelper.savePlanItemSong(planItem.getSong(),
				serviceTypeId, cpops, context);
		arrangementsDataHelper.savePlanItemArrangement(planItem.getArrangement(), cpops, context);
		keysDataHelper.savePlanItemKey(planItem.getKey(), cpops, context);
		planItemNotesDataHelper.savePlanItemNotes(planItem.getPlanItemNotes(), planItem.getId(), cpops, context);
		planItemTimesDataHelper.savePlanItemTimes(planItem.getPlanItemTimes(), planItem.getId(), cpops, context);
		planItemMediasDataHelper.savePlanItemMedias(planItem.getMedias(), planItem.getId(),
				serviceTypeId, cpops, context);
	}

	private void savePlanItemLinkedAttachments(List<Attachment> planItemAttachments, int planItemId,
											   ArrayList<ContentProviderOperation> cpops, Context context) {
		String where = "plan_item_id=?";
		String[] whereArgs = new String[] { Integer.toString(planItemId) };
		// All existing links for the item are deleted first, so the inserts below leave only the
		// current set of links.
		addNewDeleteOperation(cpops, PCOContentProvider.PlanItemAttachments.CONTENT_URI, where, whereArgs);
		if(planItemAttachments != null && planItemAttachments.size() > 0) {
			for(Attachment attachment : planItemAttachments) {
				// Attachments typed Item get no link row here; only attachments from other object
				// types are linked to the item through this table.
				if(!attachment.getLinkedObjectType().equals("Item")) {
					ContentValues values = new ContentValues();
					values.put("plan_item_id", planItemId);
					values.put("attachment_id", attachment.getId());
					addNewInsertOperation(cpops, PCOContentProvider.PlanItemAttachments.CONTENT_URI, values);
				}
			}
		}
	}

	/**
	 * Gathers every non-null selected attachment in the plan and saves them in one call. With a
	 * null list it owns and applies its own batch, though savePlanItems always passes one.
	 */
	private void saveSelectedAttachments(List<PlanItem> plan, ArrayList<ContentProviderOperation> cpops, Context context) {
		boolean executeImmediately = false;
		if(cpops == null) {
			cpops = new ArrayList<ContentProviderOperation>();
			executeImmediately = true;
		}
		// make sure the currently selected attachments are up to date
		if(plan != null && plan.size() > 0) {
			List<Attachment> selectedAttachments = new ArrayList<Attachment>();
			for(PlanItem planItem : plan) {
				if(planItem.getSelectedAttachment() != null) {
					selectedAttachments.add(planItem.getSelectedAttachment());
				}
			}
			if(selectedAttachments.size() > 0) {
				attachmentsDataHelper.saveAttachments(selectedAttachments, cpops, context);
			}
		}
		if(executeImmediately) {
			try {
				ContentResolver resolver = context.getContentResolver();
				resolver.applyBatch(PCOContentProvider.AUTHORITY, cpops);
			} catch(RemoteException re) {
				Log.e(TAG, "Error saving selected attachments", re);
			} catch(OperationApplicationException oae) {
				Log.e(TAG, "Error saving selected attachments", oae);
			}
		}
	}

	/**
	 * Marks the same selected attachments as downloading (true) through the attachments helper,
	 * inside the caller's batch.
	 */
	private void setupSelectedAttachmentsForDownload(List<PlanItem> plan, ArrayList<ContentProviderOperation> cpops, Context context) {
		if(plan != null && plan.size() > 0) {
			List<Attachment> selectedAttachments = new ArrayList<Attachment>();
			for(PlanItem planItem : plan) {
				if(planItem.getSelectedAttachment() != null) {
					selectedAttachments.add(planItem.getSelectedAttachment());
				}
			}
			if(selectedAttachments.size() > 0) {
				attachmentsDataHelper.updateAttachmentsDownloadingStatus(selectedAttachments, true, cpops, context);
			}
		}
	}

	/**
	 * Collects the distinct non-empty music stand attachment ids, fetches them in one query and
	 * keys the results by attachment id. Returns an empty map, never null, when nothing matches.
	 * Example: ids a, b, a lead to a query for a and b.
	 */
	private Map<String, Attachment> getSelectedAttachments(List<PlanItem> plan, Context context) {
		Map<String, Attachment> attachmentsMap = new HashMap<String, Attachment>();
		if(plan != null && plan.size() > 0) {
			List<String> selectedAttachmentIds = new ArrayList<String>();
			for(PlanItem planItem : plan) {
				if(!TextUtils.isEmpty(planItem.getMusicStandAttachmentId())
					&& !selectedAttachmentIds.contains(planItem.getMusicStandAttachmentId())) {
					selectedAttachmentIds.add(planItem.getMusicStandAttachmentId());
				}
			}
			List<Attachment> attachments = attachmentsDataHelper.getAttachments(selectedAttachmentIds, context);
			if(attachments != null && attachments.size() > 0) {
				for(Attachment attachment : attachments) {
					attachmentsMap.put(attachment.getId(), attachment);
				}
			}
		}
		return attachmentsMap;
	}

}
