/*
 * Keeps Plan models in step with plan rows in a content provider and turns cursor rows back into
 * Plan objects. Reads run ContentResolver queries, and the cursorTo methods map each row to a
 * Plan. Writes collect ContentProviderOperation entries in a list and send them in one applyBatch
 * call; the list is often passed to the other data helpers so that organizations, service types,
 * series, attachments and plan items are written in the same batch. Whole-list saves first mark
 * the existing rows with deleted_ind 'Y' and then rewrite each incoming plan with 'N', so rows
 * missing from the new list stay marked. Batch failures are logged and never rethrown to the
 * caller.
 */
package com.elrinix.pco.content.plans;

import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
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
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.plans.loaders.PersonSchedulePlansLoader;
import com.elrinix.pco.content.plans.loaders.PlanLoader;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.Series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContentProviderPlansDataHelper extends BaseContentProviderDataHelper implements PlansDataHelper {


    /**
     * Log tag for the failures of applyBatch caught in the save and update methods.
     */
    private static final String TAG = ContentProviderPlansDataHelper.class.getName();

    /**
     * Collaborating data helpers. The save methods pass them the same operation list, so their
     * rows join the plan's batch. The constructor stores them as given, with no null checks.
     */
    private PlanPeopleDataHelper planPeopleDataHelper;
    private PlanPositionsDataHelper planPositionsDataHelper;
    private PlanTimesDataHelper timesDataHelper;
    private PlanNotesDataHelper planNotesDataHelper;
    private SeriesDataHelper seriesDataHelper;
    private AttachmentsDataHelper attachmentsDataHelper;
    private PlanItemsDataHelper planItemsDataHelper;
    private ServiceTypesDataHelper serviceTypesDataHelper;
    private OrganizationDataHelper organizationDataHelper;
    private PeopleDataHelper peopleDataHelper;
    private LinkedAccountsDataHelper linkedAccountsDataHelper;
    private AudioPlayListItemsDataHelper audioPlayListItemsDataHelper;
    private PlanSignupSheetCategoriesDataHelper planSignupSheetCategoriesDataHelper;

    /**
     * Takes every collaborator at construction. The fields are never reassigned, so each instance
     * keeps these helpers for its whole life.
     */
    public ContentProviderPlansDataHelper(PlanPeopleDataHelper planPeopleDataHelper,
                                          PlanPositionsDataHelper planPositionsDataHelper,
                                          PlanItemsDataHelper planItemsDataHelper,
                                          PlanNotesDataHelper planNotesDataHelper,
                                          PlanTimesDataHelper timesDataHelper,
                                          AttachmentsDataHelper attachmentsDataHelper,
                                          SeriesDataHelper seriesDataHelper,
                                          ServiceTypesDataHelper serviceTypesDataHelper,
                                          OrganizationDataHelper organizationDataHelper,
                                          LinkedAccountsDataHelper linkedAccountsDataHelper,
                                          AudioPlayListItemsDataHelper audioPlayListItemsDataHelper,
                                          PeopleDataHelper peopleDataHelper,
                                          PlanSignupSheetCategoriesDataHelper planSignupSheetCategoriesDataHelper) {

        this.planPeopleDataHelper = planPeopleDataHelper;
        this.planPositionsDataHelper = planPositionsDataHelper;
        this.planItemsDataHelper = planItemsDataHelper;
        this.planNotesDataHelper = planNotesDataHelper;
        this.timesDataHelper = timesDataHelper;
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.seriesDataHelper = seriesDataHelper;
        this.serviceTypesDataHelper = serviceTypesDataHelper;
        this.organizationDataHelper = organizationDataHelper;
        this.linkedAccountsDataHelper = linkedAccountsDataHelper;
        this.audioPlayListItemsDataHelper = audioPlayListItemsDataHelper;
        this.peopleDataHelper = peopleDataHelper;
        this.planSignupSheetCategoriesDataHelper = planSignupSheetCategoriesDataHelper;
    }

    /**
     * Sorts one section of playlist entries in place by attachment filename, then numbers them
     * from zero as their section sequence. For example, entries with "b.mp3", "a.mp3" and "c.mp3"
     * end up with sectionSequence 0 for "a.mp3", 1 for "b.mp3" and 2 for "c.mp3".
     */
    private  void orderAudioPlayListItems(List<AudioPlayListItem> audioPlayListItems) {
        Collections.sort(audioPlayListItems, new Comparator<AudioPlayListItem>() {
            @Override
            public int compare(AudioPlayListItem lfs, AudioPlayListItem rfs) {
                int comparison = 0;
                // Any pair where an item, its attachment or either filename is null compares as
                // equal. Such items keep their place relative to each other, because
                // Collections.sort is stable.
                if (lfs != null && rfs != null && lfs.getAttachment() != null && rfs.getAttachment() != null) {
                    String ls = lfs.getAttachment().getFilename();
                    String rs = rfs.getAttachment().getFilename();
                    if (ls != null && rs != null) {
                        comparison = ls.compareTo(rs);
                    }
                }
                return comparison;
            }
        });
        // Numbering runs after sorting, so sectionSequence always matches the final list position.
        // It starts again at zero on each call.
        for (int i = 0; i < audioPlayListItems.size(); i++) {
            audioPlayListItems.get(i).setSectionSequence(i);
        }
    }

    /**
     * Builds the full set of column values for a plan row. addIdsToContentValues controls whether
     * the two key columns, service_type_id and id, go into the values as well as into the
     * selection. The updated-by, created-by and organization columns are written only when those
     * objects exist. On an update, absent objects therefore leave whatever those columns already
     * hold.
     */
    private ContentValues prepareContentValues(Plan plan, boolean addIdsToContentValues) {
        ContentValues values = new ContentValues();

        if (addIdsToContentValues) {
            values.put("service_type_id", plan.getServiceTypeId());
            values.put("id", plan.getId());
        }
        values.put("plan_title", plan.getPlanTitle());
        values.put("series_title", plan.getSeriesTitle());
        values.put("service_type_name", plan.getServiceTypeName());
        values.put("dates", plan.getDates());
        // series_id is cleared explicitly when the plan has no series. An update then drops a
        // series link that an earlier save had stored.
        if (plan.getSeries() != null) {
            values.put("series_id", plan.getSeries().getId());
        } else {
            values.putNull("series_id");
        }
        values.put("public", plan.isPublicFlag());
        values.put("updated_at", plan.getUpdatedAt());
        if (plan.getUpdatedBy() != null) {
            values.put("updated_by_id", plan.getUpdatedBy().getId());
            values.put("updated_by_name", plan.getUpdatedBy().getName());
        }
        values.put("created_at", plan.getCreatedAt());
        if (plan.getCreatedBy() != null) {
            values.put("created_by_id", plan.getCreatedBy().getId());
            values.put("created_by_name", plan.getCreatedBy().getName());
        }
        values.put("type", plan.getType());
        values.put("permissions", plan.getPermissions());
        values.put("scheduled", plan.isScheduled());
        values.put("total_length", plan.getTotalLength());
        values.put("next_plan_id", plan.getNextPlanId());
        values.put("prev_plan_id", plan.getPrevPlanId());
        values.put("total_length_formatted", plan.getTotalLengthFormatted());
        values.put("sort_by", plan.getSortBy());
        values.put("comma_separated_attachment_type_ids",
                plan.getCommaSeparatedAttachmentTypeIds());
        values.put("not_viewable", plan.isNotViewable());
        if (plan.getOrganization() != null) {
            values.put("organization_id", plan.getOrganization().getId());
        }
        values.put("multi_day", plan.isMultiDay());

        values.put("files_expire_at", plan.getFilesExpireAt());


        values.put("items_count", plan.getItemsCount());
        values.put("other_time_count", plan.getOtherTimeCount());
        values.put("plan_notes_count", plan.getPlanNotesCount());
        values.put("rehearsal_time_count", plan.getRehearsalTimeCount());
        values.put("service_time_count", plan.getServiceTimeCount());
        values.put("plan_people_count", plan.getPlanPeopleCount());
        values.put("short_dates", plan.getShortDates());
        values.put("sort_date", plan.getSortDate());
        values.put("last_time_at", plan.getLastTimeAt());
        values.put("needed_positions_count", plan.getNeededPositionsCount());
        values.put("attachments_count", plan.getAttachmentsCount());
        // Writing 'N' brings back a row that a list save had marked 'Y', so a plan saved in full
        // shows again in the non-deleted queries.
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Writes only the key columns, total length and the counters. These are the same fields that
     * savePlanDataCounts compares, plus the row keys and deleted_ind 'N'. An update with these
     * values leaves titles, dates and authorship untouched.
     */
    private ContentValues prepareDataCountsContentValues(Plan plan) {
        ContentValues values = new ContentValues();

        values.put("service_type_id", plan.getServiceTypeId());
        values.put("id", plan.getId());

        values.put("total_length", plan.getTotalLength());
        values.put("total_length_formatted", plan.getTotalLengthFormatted());

        values.put("items_count", plan.getItemsCount());
        values.put("other_time_count", plan.getOtherTimeCount());
        values.put("plan_notes_count", plan.getPlanNotesCount());
        values.put("rehearsal_time_count", plan.getRehearsalTimeCount());
        values.put("service_time_count", plan.getServiceTimeCount());
        values.put("plan_people_count", plan.getPlanPeopleCount());

        values.put("needed_positions_count", plan.getNeededPositionsCount());
        values.put("attachments_count", plan.getAttachmentsCount());

        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Narrow values for a plan seen through a person's schedule: service type name, type,
     * organization, dates, sort date and viewability. Titles, counts and deleted_ind are left out,
     * so an update from a schedule does not overwrite the fuller data written by savePlan.
     */
    private ContentValues preparePersonSchedulePlanContentValues(Plan plan, boolean addIdsToContentValues) {
        ContentValues values = new ContentValues();

        if (addIdsToContentValues) {
            values.put("service_type_id", plan.getServiceTypeId());
            values.put("id", plan.getId());
        }
        values.put("service_type_name", plan.getServiceTypeName());
        values.put("type", plan.getType());

        if (plan.getOrganization() != null) {
            values.put("organization_id", plan.getOrganization().getId());
        }

        values.put("short_dates", plan.getShortDates());
        values.put("dates", plan.getDates());
        values.put("sort_date", plan.getSortDate());
        values.put("not_viewable", plan.isNotViewable());

        return values;
    }

    /**
     * Header values always carry the row keys. They cover title, series, dates, public flag,
     * authorship and type, and set deleted_ind to 'N'. Service type name, permissions and counts
     * are not touched.
     */
    private ContentValues preparePlanHeaderContentValues(Plan plan) {
        ContentValues values = new ContentValues();

        values.put("service_type_id", plan.getServiceTypeId());
        values.put("id", plan.getId());
        values.put("plan_title", plan.getPlanTitle());
        values.put("series_title", plan.getSeriesTitle());
        values.put("dates", plan.getDates());
        if (plan.getSeries() != null) {
            values.put("series_id", plan.getSeries().getId());
        } else {
            values.putNull("series_id");
        }
        values.put("public", plan.isPublicFlag());
        values.put("updated_at", plan.getUpdatedAt());
        if (plan.getUpdatedBy() != null) {
            values.put("updated_by_id", plan.getUpdatedBy().getId());
            values.put("updated_by_name", plan.getUpdatedBy().getName());
        }
        values.put("created_at", plan.getCreatedAt());
        if (plan.getCreatedBy() != null) {
            values.put("created_by_id", plan.getCreatedBy().getId());
            values.put("created_by_name", plan.getCreatedBy().getName());
        }
        values.put("type", plan.getType());

        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * List-row values, as written by savePlans. They hold the header-style fields plus
     * permissions, scheduled and service_time_count, along with the list position.
     */
    private ContentValues preparePlanListContentValues(Plan plan, boolean addIdsToContentValues, int pos) {
        ContentValues values = new ContentValues();

        if (addIdsToContentValues) {
            values.put("service_type_id", plan.getServiceTypeId());
            values.put("id", plan.getId());
        }
        values.put("plan_title", plan.getPlanTitle());
        values.put("series_title", plan.getSeriesTitle());
        values.put("service_type_name", plan.getServiceTypeName());
        values.put("dates", plan.getDates());
        if (plan.getSeries() != null) {
            values.put("series_id", plan.getSeries().getId());
        } else {
            values.putNull("series_id");
        }
        values.put("public", plan.isPublicFlag());
        values.put("updated_at", plan.getUpdatedAt());
        if (plan.getUpdatedBy() != null) {
            values.put("updated_by_id", plan.getUpdatedBy().getId());
            values.put("updated_by_name", plan.getUpdatedBy().getName());
        }
        values.put("created_at", plan.getCreatedAt());
        if (plan.getCreatedBy() != null) {
            values.put("created_by_id", plan.getCreatedBy().getId());
            values.put("created_by_name", plan.getCreatedBy().getName());
        }
        values.put("type", plan.getType());
        values.put("permissions", plan.getPermissions());
        values.put("scheduled", plan.isScheduled());
        values.put("service_time_count", plan.getServiceTimeCount());
        values.put("deleted_ind", "N");
        // pos is the plan's index in the list that savePlans receives. getServiceTypePlans sorts
        // on this column, so the cached list reads back in the order it was saved.
        values.put("order_index", pos);
        return values;
    }

    /**
     * Only the two key columns. This gives a plan row that attachments and plan items can point to
     * before any plan details are known.
     */
    private ContentValues preparePlanSkeletonContentValues(int planId, int serviceTypeId) {
        ContentValues values = new ContentValues();
        values.put("service_type_id", serviceTypeId);
        values.put("id", planId);
        return values;
    }

    /**
     * Drops every plan with a null or empty plan-people list. A null list is left alone. The list
     * must support removal, which is done through the iterator so the loop can keep going after a
     * remove.
     */
    private void removeEmptyPlans(List<Plan> plans) {
        if (plans != null) {
            Iterator<Plan> i = plans.iterator();
            while (i.hasNext()) {
                Plan plan = i.next();
                if (plan.getPlanPeople() == null || plan.getPlanPeople().size() == 0) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Rebuilds the audio playlist of one plan from its audio and YouTube attachments. The sections
     * are added in a fixed order: service type attachments when asked for, then plan attachments
     * when asked for, then attachments on plan items and their media. Each section is sorted and
     * numbered by orderAudioPlayListItems before it is appended. The whole list is then handed to
     * the playlist helper in one call. A null plan saves nothing.
     */
    private void saveAudioPlayListItems(Plan plan,
                                        boolean saveServiceTypeAttachments,
                                        boolean savePlanAttachments,
                                        Context context) {
        if (plan != null) {
            // audioPlayListItemsInSection is a scratch buffer. It is cleared after each section is
            // copied into audioPlayListItems, so the next section is sorted and numbered on its
            // own.
            List<AudioPlayListItem> audioPlayListItems = new ArrayList<>();
            List<AudioPlayListItem> audioPlayListItemsInSection = new ArrayList<>();
            if (saveServiceTypeAttachments) {
                // A service type section is built only when the flag is set and the service type
                // and its attachment list are both present. Without them, no service type entries
                // are added.
                if (plan.getServiceType() != null && plan.getServiceType().getAttachments() != null) {
                    for (Attachment attachment : plan.getServiceType().getAttachments()) {
                        if (attachment.isExpandedAudio() || attachment.isYouTube()) {
                            // The attachment object itself is changed here: its expiry becomes the
                            // plan's files_expire_at. The caller's model sees this change too.
                            attachment.setExpiresAt(plan.getFilesExpireAt());
                            AudioPlayListItem audioPlayListItem = new AudioPlayListItem();
                            audioPlayListItem.setPlayListId(plan.getId());
                            // Service type entries get the same fixed section id and sequence.
                            // That value differs from the Integer.MAX_VALUE used for plan
                            // attachments, so the two groups never share a section.
                            audioPlayListItem.setPlayListSectionId(2147483646);
                            audioPlayListItem.setPlayListSectionName(plan.getServiceTypeName());
                            audioPlayListItem.setSequence(2147483646);
                            audioPlayListItem.setAttachment(attachment);
                            setViewability(audioPlayListItem, plan.getServiceType(),
                                    plan.getCommaSeparatedAttachmentTypeIds());
                            audioPlayListItemsInSection.add(audioPlayListItem);
                        }
                    }
                    orderAudioPlayListItems(audioPlayListItemsInSection);
                    audioPlayListItems.addAll(audioPlayListItemsInSection);
                    audioPlayListItemsInSection.clear();
                }
            }
            if (savePlanAttachments) {
                if (plan.getAttachments() != null) {
                    for (Attachment attachment : plan.getAttachments()) {
                        if (attachment.isExpandedAudio() || attachment.isYouTube()) {
                            attachment.setExpiresAt(plan.getFilesExpireAt());
                            AudioPlayListItem audioPlayListItem = new AudioPlayListItem();
                            audioPlayListItem.setPlayListId(plan.getId());
                            // Every plan-level attachment shares one section id and sequence of
                            // Integer.MAX_VALUE and is named after the plan.
                            audioPlayListItem.setPlayListSectionId(Integer.MAX_VALUE);
                            String sectionName;
                            // A null or whitespace-only title falls back to the literal section
                            // name "Plan". For example, a title of "   " gives "Plan", while
                            // "Easter" stays "Easter".
                            if (plan.getPlanTitle() != null && !plan.getPlanTitle().trim().isEmpty()) {
                                sectionName = plan.getPlanTitle();
                            } else {
                                sectionName = "Plan";
                            }
                            audioPlayListItem.setPlayListSectionName(sectionName);
                            audioPlayListItem.setSequence(Integer.MAX_VALUE);
                            audioPlayListItem.setAttachment(attachment);
                            setViewability(audioPlayListItem, plan.getServiceType(),
                                    plan.getCommaSeparatedAttachmentTypeIds());
                            audioPlayListItemsInSection.add(audioPlayListItem);
                        }
                    }
                    orderAudioPlayListItems(audioPlayListItemsInSection);
                    audioPlayListItems.addAll(audioPlayListItemsInSection);
                    audioPlayListItemsInSection.clear();
                }
            }

            // Plan item attachments and media attachments all collect in one buffer. That buffer
            // is sorted only once, after every plan item, so the filename order and
            // sectionSequence span all plan items together rather than restarting per item.
            if (plan.getPlanItems() != null && plan.getPlanItems().size() > 0) {
                for (PlanItem planItem : plan.getPlanItems()) {
                    if (planItem.getAttachments() != null && planItem.getAttachments().size() > 0) {
                        for (Attachment attachment : planItem.getAttachments()) {
                            if (attachment.isExpandedAudio() || attachment.isYouTube()) {
                                attachment.setExpiresAt(plan.getFilesExpireAt());
                                AudioPlayListItem audioPlayListItem = new AudioPlayListItem();
                                audioPlayListItem.setPlayListId(plan.getId());
                                audioPlayListItem.setPlayListSectionId(planItem.getId());
                                // Entries from an item's own attachments are named with the item
                                // title followed by generateKeyName(). Entries from the item's
                                // media, below, use the bare title.
                                String sectionName =
                                        planItem.getTitle() + planItem.generateKeyName();
                                audioPlayListItem.setPlayListSectionName(sectionName);
                                audioPlayListItem.setSequence(planItem.getSequence());
                                audioPlayListItem.setAttachment(attachment);
                                setViewability(audioPlayListItem, plan.getServiceType(),
                                        plan.getCommaSeparatedAttachmentTypeIds());
                                audioPlayListItemsInSection.add(audioPlayListItem);
                            }
                        }
                    }
                    // Media attachments take their section id and sequence from the plan item that
                    // holds the media, not from the media. They therefore group with that item's
                    // own attachments.
                    if (planItem.getMedias() != null && planItem.getMedias().size() > 0) {
                        for (Media media : planItem.getMedias()) {
                            if (media.getAttachments() != null && media.getAttachments().size() > 0) {
                                for (Attachment attachment : media.getAttachments()) {
                                    if (attachment.isExpandedAudio() || attachment.isYouTube()) {
                                        attachment.setExpiresAt(plan.getFilesExpireAt());
                                        AudioPlayListItem audioPlayListItem = new AudioPlayListItem();
                                        audioPlayListItem.setPlayListId(plan.getId());
                                        audioPlayListItem.setPlayListSectionId(planItem.getId());
                                        audioPlayListItem.setPlayListSectionName(planItem.getTitle());
                                        audioPlayListItem.setSequence(planItem.getSequence());
                                        audioPlayListItem.setAttachment(attachment);
                                        setViewability(audioPlayListItem, plan.getServiceType(),
                                                plan.getCommaSeparatedAttachmentTypeIds());
                                        audioPlayListItemsInSection.add(audioPlayListItem);
                                    }
                                }
                            }
                        }
                    }
                }
                orderAudioPlayListItems(audioPlayListItemsInSection);
                audioPlayListItems.addAll(audioPlayListItemsInSection);
                audioPlayListItemsInSection.clear();
            }
            // The playlist is saved outside any shared batch, through the playlist helper's own
            // call, with the plan id and a -1 argument. An empty list is passed on as is when no
            // audio or YouTube attachments are found.
            audioPlayListItemsDataHelper.saveAudioPlayListItems(audioPlayListItems, plan.getId(), -1, context);
        }
    }

    /**
     * Sets the entry's viewable flag from the attachment's isViewableForUserTypes result. When the
     * service type or the comma-separated type ids are null, the flag is not touched and keeps the
     * value it had.
     */
    private void setViewability(AudioPlayListItem audioPlayListItem, ServiceType serviceType,
                                String commaSeparatedAttachmentTypeIds) {
        if (serviceType != null && commaSeparatedAttachmentTypeIds != null) {
            boolean viewable = audioPlayListItem.getAttachment()
                    .isViewableForUserTypes(serviceType.isAttachmentTypesEnabled(),
                            commaSeparatedAttachmentTypeIds);
            if (viewable) {
                audioPlayListItem.setViewable(true);
            } else {
                audioPlayListItem.setViewable(false);
            }
        }
    }

    /* PlansDataHelper INTERFACE METHODS */

    /**
     * creates a loader to load the {@link Plan} domain objects of a person's schedule,
     * with their plan people set
     */
    @Override
    public Loader<List<Plan>> createPersonSchedulePlansDataLoader(int personId,
                                                                             boolean splitPlansByPerson,
                                                                             boolean orderByStatus,
                                                                             boolean factorInSharedPeople,
                                                                             Context context) {
        // The loader gets this helper, so its loads run through getPersonSchedulePlans with the
        // same flags.
        return new PersonSchedulePlansLoader(context, personId,
                splitPlansByPerson, orderByStatus, factorInSharedPeople, this);
    }

    /**
     * Builds a PlanLoader for one plan id. It is given this helper for plan rows and the series
     * helper for the plan's series.
     */
    @Override
    public Loader<Plan> createPlanDataLoader(int planId, Context context) {
        return new PlanLoader(context, planId, this, seriesDataHelper);
    }

    /**
     * Maps a row of the person-schedule query to a Plan. The cursor must carry plan columns and
     * also a "name" column, which is read as the organization's name. An Organization is always
     * attached here, even though cursorToPlan attaches one only when organization_id is not null.
     * Missing columns throw IllegalArgumentException from getColumnIndexOrThrow.
     */
    public Plan cursorToPersonSchedulePlan(Cursor cursor) {
        Plan plan = new Plan();
        plan.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        plan.setServiceTypeId(
                cursor.getInt(cursor.getColumnIndexOrThrow("service_type_id")));
        plan.setPlanTitle(
                cursor.getString(cursor.getColumnIndexOrThrow("plan_title")));
        plan.setSeriesTitle(
                cursor.getString(cursor.getColumnIndexOrThrow("series_title")));
        plan.setServiceTypeName(cursor.getString(cursor
                .getColumnIndexOrThrow("service_type_name")));
        plan.setDates(
                cursor.getString(cursor.getColumnIndexOrThrow("dates")));
        plan.setShortDates(
                cursor.getString(cursor.getColumnIndexOrThrow("short_dates")));
        plan.setPublicFlag(
                cursor.getInt(cursor.getColumnIndexOrThrow("public")) != 0);
        plan.setUpdatedAt(
                cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));

        if (!cursor.isNull(cursor.getColumnIndexOrThrow("updated_by_id"))) {
            Person updatedBy = new Person();
            updatedBy.setId(
                    cursor.getInt(cursor.getColumnIndexOrThrow("updated_by_id")));
            updatedBy.setName(
                    cursor.getString(cursor.getColumnIndexOrThrow("updated_by_name")));
            plan.setUpdatedBy(updatedBy);
        }

        plan.setCreatedAt(
                cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("created_by_id"))) {
            Person createdBy = new Person();
            createdBy.setId(
                    cursor.getInt(cursor.getColumnIndexOrThrow("created_by_id")));
            createdBy.setName(cursor.getString(
                    cursor.getColumnIndexOrThrow("created_by_name")));
            plan.setCreatedBy(createdBy);
        }
        plan.setType(
                cursor.getString(cursor.getColumnIndexOrThrow("type")));
        plan.setPermissions(
                cursor.getString(cursor.getColumnIndexOrThrow("permissions")));
        plan.setScheduled(
                cursor.getInt(cursor.getColumnIndexOrThrow("scheduled")) != 0);
        plan.setNotViewable(cursor.getInt(
                cursor.getColumnIndexOrThrow("not_viewable")) != 0);

        // The organization is built without an isNull check on organization_id, unlike
        // cursorToPlan.
        Organization organization = new Organization();
        organization.setId(
                cursor.getInt(cursor.getColumnIndexOrThrow("organization_id")));
        organization.setName(
                cursor.getString(cursor.getColumnIndexOrThrow("name")));
        plan.setOrganization(organization);

        return plan;
    }

    /**
     * Maps a full plan row, as selected by PROJECTION_ALL, to a Plan. It is the reverse of
     * prepareContentValues. Booleans are stored as integers and read back as non-zero checks, so
     * for example 1 gives true and 0 gives false.
     */
    public Plan cursorToPlan(Cursor cursor) {
        Plan plan = new Plan();
        plan.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        plan.setPlanTitle(
                cursor.getString(cursor.getColumnIndexOrThrow("plan_title")));
        plan.setSeriesTitle(
                cursor.getString(cursor.getColumnIndexOrThrow("series_title")));
        plan.setServiceTypeId(
                cursor.getInt(cursor.getColumnIndexOrThrow("service_type_id")));
        plan.setServiceTypeName(cursor.getString(cursor
                .getColumnIndexOrThrow("service_type_name")));

        plan.setDates(cursor.getString(cursor.getColumnIndexOrThrow("dates")));
        // Only the series id is restored. The series title comes separately from series_title, and
        // other series details are not loaded here.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("series_id"))) {
            Series series = new Series();
            series.setId(cursor.getInt(cursor.getColumnIndexOrThrow("series_id")));
            plan.setSeries(series);
        }
        plan.setPublicFlag(
                cursor.getInt(cursor.getColumnIndexOrThrow("public")) != 0);
        plan.setUpdatedAt(
                cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));

        if (!cursor.isNull(cursor.getColumnIndexOrThrow("updated_by_id"))) {
            Person updatedBy = new Person();
            updatedBy.setId(
                    cursor.getInt(cursor.getColumnIndexOrThrow("updated_by_id")));
            updatedBy.setName(
                    cursor.getString(cursor.getColumnIndexOrThrow("updated_by_name")));
            plan.setUpdatedBy(updatedBy);
        }

        plan.setCreatedAt(
                cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("created_by_id"))) {
            Person createdBy = new Person();
            createdBy.setId(
                    cursor.getInt(cursor.getColumnIndexOrThrow("created_by_id")));
            createdBy.setName(cursor.getString(
                    cursor.getColumnIndexOrThrow("created_by_name")));
            plan.setCreatedBy(createdBy);
        }
        plan.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
        plan.setPermissions(
                cursor.getString(cursor.getColumnIndexOrThrow("permissions")));
        plan.setScheduled(
                cursor.getInt(cursor.getColumnIndexOrThrow("scheduled")) != 0);
        plan.setTotalLength(
                cursor.getInt(cursor.getColumnIndexOrThrow("total_length")));
        plan.setNextPlanId(
                cursor.getInt(cursor.getColumnIndexOrThrow("next_plan_id")));
        plan.setPrevPlanId(
                cursor.getInt(cursor.getColumnIndexOrThrow("prev_plan_id")));
        plan.setTotalLengthFormatted(cursor.getString(cursor.getColumnIndexOrThrow(
                "total_length_formatted")));
        plan.setSortBy(
                cursor.getString(cursor.getColumnIndexOrThrow("sort_by")));
        plan.setCommaSeparatedAttachmentTypeIds(cursor.getString(
                cursor.getColumnIndexOrThrow("comma_separated_attachment_type_ids")));
        plan.setNotViewable(cursor.getInt(
                cursor.getColumnIndexOrThrow("not_viewable")) != 0);

        // When organization_id is null, the plan is left without an organization, so
        // getOrganization() returns null for such rows.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("organization_id"))) {
            Organization organization = new Organization();
            organization.setId(
                    cursor.getInt(cursor.getColumnIndexOrThrow("organization_id")));
            plan.setOrganization(organization);
        }

        plan.setMultiDay(
                cursor.getInt(cursor.getColumnIndexOrThrow("multi_day")) != 0);

        plan.setFilesExpireAt(
                cursor.getString(cursor.getColumnIndexOrThrow("files_expire_at")));

        plan.setItemsCount(
                cursor.getInt(cursor.getColumnIndexOrThrow("items_count")));
        plan.setOtherTimeCount(
                cursor.getInt(cursor.getColumnIndexOrThrow("other_time_count")));

        plan.setPlanNotesCount(cursor.getInt(cursor.getColumnIndexOrThrow(
                "plan_notes_count")));
        plan.setRehearsalTimeCount(cursor.getInt(
                cursor.getColumnIndexOrThrow("rehearsal_time_count")));
        plan.setServiceTimeCount(cursor.getInt(
                cursor.getColumnIndexOrThrow("service_time_count")));
        plan.setPlanPeopleCount(
                cursor.getInt(cursor.getColumnIndexOrThrow("plan_people_count")));
        plan.setShortDates(
                cursor.getString(cursor.getColumnIndexOrThrow("short_dates")));
        plan.setSortDate(cursor.getString(cursor.getColumnIndexOrThrow("sort_date")));
        plan.setLastTimeAt(
                cursor.getString(cursor.getColumnIndexOrThrow("last_time_at")));
        plan.setNeededPositionsCount(cursor.getInt(
                cursor.getColumnIndexOrThrow("needed_positions_count")));
        plan.setAttachmentsCount(cursor.getInt(
                cursor.getColumnIndexOrThrow("attachments_count")));
        return plan;
    }

    /**
     * Maps a row of the PROJECTION_PLAN_LIST query. It reads the same columns that
     * preparePlanListContentValues writes, except order_index, which only drives the query's sort
     * order.
     */
    public Plan cursorToServiceTypePlanListPlan(Cursor cursor) {
        Plan plan = new Plan();
        plan.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        plan.setServiceTypeId(
                cursor.getInt(cursor.getColumnIndexOrThrow("service_type_id")));
        plan.setPlanTitle(
                cursor.getString(cursor.getColumnIndexOrThrow("plan_title")));
        plan.setSeriesTitle(
                cursor.getString(cursor.getColumnIndexOrThrow("series_title")));
        plan.setServiceTypeName(cursor.getString(cursor
                .getColumnIndexOrThrow("service_type_name")));

        plan.setDates(cursor.getString(cursor.getColumnIndexOrThrow("dates")));
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("series_id"))) {
            Series series = new Series();
            series.setId(cursor.getInt(cursor.getColumnIndexOrThrow("series_id")));
            plan.setSeries(series);
        }
        plan.setPublicFlag(
                cursor.getInt(cursor.getColumnIndexOrThrow("public")) != 0);
        plan.setUpdatedAt(
                cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));

        if (!cursor.isNull(cursor.getColumnIndexOrThrow("updated_by_id"))) {
            Person updatedBy = new Person();
            updatedBy.setId(
                    cursor.getInt(cursor.getColumnIndexOrThrow("updated_by_id")));
            updatedBy.setName(
                    cursor.getString(cursor.getColumnIndexOrThrow("updated_by_name")));
            plan.setUpdatedBy(updatedBy);
        }

        plan.setCreatedAt(
                cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("created_by_id"))) {
            Person createdBy = new Person();
            createdBy.setId(
                    cursor.getInt(cursor.getColumnIndexOrThrow("created_by_id")));
            createdBy.setName(cursor.getString(
                    cursor.getColumnIndexOrThrow("created_by_name")));
            plan.setCreatedBy(createdBy);
        }
        plan.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
        plan.setPermissions(
                cursor.getString(cursor.getColumnIndexOrThrow("permissions")));
        plan.setScheduled(
                cursor.getInt(cursor.getColumnIndexOrThrow("scheduled")) != 0);
        plan.setServiceTimeCount(cursor.getInt(cursor
                .getColumnIndexOrThrow("service_time_count")));
        return plan;
    }

    /**
     * Builds the schedule plans of a person, each with its plan people attached and a combined
     * status. It starts from the cached schedule or, when originalRequestPlan is given, from that
     * single plan only. If splitPlansByPerson is set, a plan with several matching plan people
     * becomes one plan per person. Plans left with nobody are removed at the end. The result is
     * null when no cached schedule rows exist and no request plan is passed.
     */
    @Override
    public List<Plan> getPersonSchedulePlans(int personId,
                                        boolean splitPlansByPerson,
                                        boolean orderByStatus,
                                        boolean factorInSharedPeople,
                                        Plan originalRequestPlan,
                                        Context context) {

        List<Plan> plans;
        // The private overload returns null when the person has no cached rows. The null is
        // carried through to the return value.
        if (originalRequestPlan == null) {
            plans = getPersonSchedulePlans(personId, context);
        } else {
            plans = new ArrayList<>();
            plans.add(originalRequestPlan);
        }

        // The person ids limit which plan people getPlanPeopleForSchedule returns for each plan.
        List<Integer> personIds = null;
        // with shared people the linked account ids are used, falling back to the person alone
        if (!factorInSharedPeople) {
            personIds = new ArrayList<>();
            personIds.add(personId);
        } else {
            personIds = linkedAccountsDataHelper.getLinkedAccountIds(context);
            if (personIds == null) {
                personIds = new ArrayList<>();
                personIds.add(personId);
            }
        }

        if (plans != null) {
            if (!splitPlansByPerson) {
                // one plan holding all of its plan people, unconfirmed if any of them is
                for (Plan plan : plans) {
                    // The status starts at "C" and becomes "U" once any plan person has status
                    // "U". For example, people with statuses C, U and C give "U". A plan with no
                    // plan people keeps "C" and is dropped later by removeEmptyPlans.
                    String overallStatus = "C";
                    List<PlanPerson> planPeople =
                            planPeopleDataHelper.getPlanPeopleForSchedule(plan.getId(), personIds, context);
                    if (planPeople != null) {
                        for (PlanPerson planPerson : planPeople) {
                            plan.addPlanPerson(planPerson);
                            if (planPerson.getStatus().equals("U")) {
                                overallStatus = "U";
                            }
                        }
                    }
                    plan.setCombinedStatus(overallStatus);
                }
            } else {
                // personPlans replaces the input list, so a plan for which the helper returns
                // null, or an empty list, does not appear in the result.
                List<Plan> personPlans = new ArrayList<>();
                for (Plan plan : plans) {
                    List<PlanPerson> planPeople =
                            planPeopleDataHelper.getPlanPeopleForSchedule(plan.getId(), personIds, context);
                    if (planPeople != null) {
                        List<Plan> splitPlans = new ArrayList<>();
                        // With more than one plan person, each person gets a copy of the plan,
                        // made without plan people, holding only that person and using that
                        // person's status. For example, one plan with "Drums" and "Vocals" entries
                        // becomes two plans.
                        if (planPeople.size() > 1) {
                            for (PlanPerson planPerson : planPeople) {
                                Plan personPlan = plan.cloneExcludePlanPeople();
                                personPlan.addPlanPerson(planPerson);
                                personPlan.setCombinedStatus(planPerson.getStatus());
                                splitPlans.add(personPlan);
                            }
                        } else if (planPeople.size() == 1) {
                            // A single plan person is attached to the original plan object, with
                            // no copy made.
                            plan.addPlanPerson(planPeople.get(0));
                            plan.setCombinedStatus(planPeople.get(0).getStatus());
                            splitPlans.add(plan);
                        }

                        // orders the split plans by the position of their plan person
                        Collections.sort(splitPlans, new Comparator<Plan>() {
                            // Compares positions of the first plan person in each split plan. A
                            // null position on the left-hand plan would throw NullPointerException
                            // here.
                            @Override
                            public int compare(Plan lfs, Plan rfs) {
                                return lfs.getPlanPeople().get(0).getPosition().compareTo(
                                        (rfs.getPlanPeople().get(0).getPosition()));
                            }
                        });
                        // Split plans of one source plan stay together, in position order, and
                        // follow the order of their source plans.
                        personPlans.addAll(splitPlans);

                    }
                }


                // This orders first unconfirmed, then confirmed
                if (orderByStatus) {
                    Collections.sort(personPlans, new Comparator<Plan>() {
                        @Override
                        public int compare(Plan lfs, Plan rfs) {
                            // Sorts descending by status string, so compare("U" plan, "C" plan) is
                            // "C".compareTo("U"), which is negative, and the "U" plan goes first.
                            // The sort is stable, so plans with the same status keep their earlier
                            // order. When the left status is null, 0 is returned.
                            if (lfs != null && rfs != null) {
                                String l = lfs.getCombinedStatus();
                                String r = rfs.getCombinedStatus();
                                if (l != null) {
                                    return r.compareTo(l);
                                }
                            }
                            return 0;
                        }
                    });
                }
                // From here on, the split list stands for the result in place of the source plans.
                plans = personPlans;
            }
        }
        // removes person plans without anybody in them
        removeEmptyPlans(plans);
        return plans;
    }

    /**
     * Reads one full plan row by id only, ignoring service_type_id and deleted_ind. It returns
     * null when no row matches.
     */
    @Override
    public Plan getPlan(int planId, Context context) {
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Plans.CONTENT_URI,
                PCOContentProvider.Plans.PROJECTION_ALL,
                "id=?",
                new String[]{Integer.toString(planId)},
                null);

        Plan plan = null;
        // When several rows share the id, only the first one the cursor returns is mapped.
        if (safeMoveToFirst(cursor)) {
            plan = cursorToPlan(cursor);
        }
        safeClose(cursor);
        return plan;
    }

    /**
     * Counts the plan rows with this id, whatever their deleted_ind. It returns 0 when the cursor
     * is null or empty.
     */
    @Override
    public int getPlanCount(int planId, Context context) {
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Plans.CONTENT_URI,
                new String[]{"count(*) AS count"},
                "id=?",
                new String[]{Integer.toString(planId)},
                null);

        int count = 0;
        if (safeMoveToFirst(cursor)) {
            count = cursor.getInt(0);
        }
        safeClose(cursor);
        return count;
    }

    /**
     * Reads the PDF download progress from its own provider URI. It returns 0 when no row is
     * found.
     */
    @Override
    public int getPlanPdfDownloadingProgress(int planId, Context context) {
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Plans.CONTENT_URI_PDF_FILE_PROGRESS,
                PCOContentProvider.Plans.PROJECTION_ALL,
                "id=?",
                new String[]{Integer.toString(planId)},
                null);

        int downloadingPercent = 0;
        if (safeMoveToFirst(cursor)) {
            downloadingPercent = cursor.getInt(cursor.getColumnIndexOrThrow(
                    "downloading_pdf_files_progress"));
        }
        safeClose(cursor);
        return downloadingPercent;
    }

    /**
     * Reads the PDF downloading flag from its own provider URI. A value of 1 means downloading.
     * Any other value, or no row, gives false.
     */
    @Override
    public boolean getPlanPdfDownloadingStatus(int planId, Context context) {
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Plans.CONTENT_URI_DOWNLOADING_PDF_FILES,
                PCOContentProvider.Plans.PROJECTION_ALL,
                "id=?",
                new String[]{Integer.toString(planId)},
                null);

        boolean downloading = false;
        if (safeMoveToFirst(cursor)) {
            downloading = cursor.getInt(cursor.getColumnIndexOrThrow(
                    "downloading_pdf_files")) == 1;
        }
        safeClose(cursor);
        return downloading;
    }

    /**
     * Lists the non-deleted plans of a service type in saved list order. It returns an empty list,
     * never null, when nothing matches.
     */
    @Override
    public List<Plan> getServiceTypePlans(int serviceTypeId, Context context) {
        List<Plan> plans = new ArrayList<>();

        // Plans marked 'Y' by a later savePlans that no longer included them are filtered out by
        // the deleted_ind condition.
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Plans.CONTENT_URI,
                PCOContentProvider.Plans.PROJECTION_PLAN_LIST,
                "service_type_id=? AND deleted_ind='N'",
                new String[]{Integer.toString(serviceTypeId)},
                "order_index ASC");

        if (safeMoveToFirst(cursor)) {
            while (!cursor.isAfterLast()) {
                plans.add(cursorToServiceTypePlanListPlan(cursor));
                cursor.moveToNext();
            }
        }
        safeClose(cursor);
        return plans;
    }

    /**
     * Replaces the cached schedule of a person in one batch. First every people_plans row of the
     * person is marked 'Y'. Then each plan, together with its organization and service type, is
     * upserted, and its people_plans row is rewritten with 'N' and its list index. The plan people
     * are added to the same batch. A null list does nothing, while an empty list leaves all of the
     * person's rows marked 'Y'.
     */
    @Override
    public void savePersonSchedulePlans(List<Plan> plans, int personId, Context context) {

        if (plans != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // logically delete existing people plans for person
            // they'll be undone as needs be below
            ContentValues values = new ContentValues();
            // The operations apply in list order, so this marking runs before any of the per-plan
            // rewrites below.
            values.put("deleted_ind", "Y");
            addNewUpdateOperation(ops,
                    PCOContentProvider.PeoplePlans.CONTENT_URI,
                    "person_id=? AND deleted_ind='N'",
                    new String[]{Integer.toString(personId)},
                    values);

            // orderInx records each plan's position in the incoming list and is stored as the
            // people_plans order_index.
            int orderInx = 0;
            Iterator<Plan> iterator = plans.iterator();
            while (iterator.hasNext()) {
                Plan plan = iterator.next();

                // The organization is saved first, and the service type is saved only when an
                // organization exists. That is because the service type is stored under the
                // organization's id.
                if (plan.getOrganization() != null) {
                    organizationDataHelper.savePlanOrganization(plan.getOrganization(), ops, context);
                    if (plan.getServiceType() != null) {
                        serviceTypesDataHelper.savePersonSchedulePlanServiceType(
                                plan.getServiceType(), plan.getOrganization().getId(), ops, context);
                    }
                }

                // The plan row is upserted with the narrow schedule values, keyed by both
                // service_type_id and id.
                values = preparePersonSchedulePlanContentValues(plan, true);
                values.put("plans.insert_if_needed_key", true);
                addNewUpdateOperation(ops,
                        PCOContentProvider.Plans.CONTENT_URI,
                        "service_type_id=? AND id=?",
                        new String[]{Integer.toString(plan.getServiceTypeId()), Integer.toString(plan.getId())},
                        values);

                // Writing deleted_ind 'N' restores this person's link to the plan that the first
                // operation marked 'Y'.
                values = new ContentValues();
                values.put("person_id", personId);
                values.put("plan_id", plan.getId());
                values.put("order_index", orderInx);
                values.put("deleted_ind", "N");
                values.put("people_plans.insert_if_needed_key", true);

                addNewUpdateOperation(ops,
                        PCOContentProvider.PeoplePlans.CONTENT_URI,
                        "person_id=? AND plan_id=?",
                        new String[]{Integer.toString(personId), Integer.toString(plan.getId())},
                        values);

                // Added inside the loop, so the batch holds one such delete per plan. Each removes
                // the person's rows that still carry 'Y' at that point in the batch.
                addNewDeleteOperation(ops,
                        PCOContentProvider.PeoplePlans.CONTENT_URI,
                        "person_id=? AND deleted_ind='Y'",
                        new String[]{Integer.toString(personId)});

                // The plan people go into the same batch, after the plan and its link rows.
                planPeopleDataHelper.savePlanPeopleForPersonSchedulePlans(plan.getPlanPeople(),
                        plan.getId(), ops, context);

                orderInx++;
            }

            // When the batch fails, the error is only logged. The caller gets no sign of it.
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving person schedule plans", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving person schedule plans", e);
            }

        }

    }

    @Override
    public void savePlan(Plan plan, int organizationId, Context context) {
        // The organization and the service type are added first, so that the plan row, which
        // references its service type, can be inserted after them in the same batch; the series
        // follows. The service type is saved under the organizationId argument, not under the
        // plan's organization.
        if (plan != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            try {
                if (plan.getOrganization() != null) {
                    organizationDataHelper.savePlanOrganization(plan.getOrganization(), ops, context);
                }
                if (plan.getServiceType() != null) {
                    serviceTypesDataHelper.savePlanServiceType(plan.getServiceType(),
                            organizationId, ops, context);
                }
                // Full plan values with the key columns included, so an insert produces a complete
                // row.
                ContentValues values = prepareContentValues(plan, true);
                values.put("plans.insert_if_needed_key", true);
                // determines if plan row should be inserted or updated
                addNewUpdateOperation(ops,
                        PCOContentProvider.Plans.CONTENT_URI,
                        "service_type_id=? AND id=?",
                        new String[]{Integer.toString(plan.getServiceTypeId()), Integer.toString(plan.getId())},
                        values);
                // The series operation is added after the plan row in the same batch.
                seriesDataHelper.saveSeries(plan.getSeries(), ops, context);

                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan", e);
            }
        }
    }

    /**
     * Rebuilds the attachment data of a plan in one batch. Skeleton rows are created for the
     * service type and the plan. Their attachments are deleted and saved again, then plan items
     * and their song info are saved. After the batch succeeds, the audio playlist is rebuilt from
     * the same plan object. An exception in the batch jumps to the logging catch, so the playlist
     * is not rebuilt in that case.
     */
    @Override
    public void savePlanAttachmentInfo(Plan plan, int organizationId, Context context) {
        if (plan != null) {
            try {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                // The skeleton makes sure a service type row exists under organizationId before
                // attachments and plan items that refer to it are written.
                serviceTypesDataHelper.saveServiceTypeSkeleton(plan.getServiceTypeId(), organizationId, ops, context);

                // The old service type attachments are deleted first. When the plan has no service
                // type, they are only deleted, not replaced.
                attachmentsDataHelper.deleteAttachments(plan.getServiceTypeId(), "ServiceType", ops, context);
                if (plan.getServiceType() != null) {
                    attachmentsDataHelper.saveAttachments(plan.getServiceType().getAttachments(),ops,context);
                }
                savePlanSkeleton(plan.getId(), plan.getServiceTypeId(), ops, context);

                // The plan's old attachments are removed before the current list is saved, so
                // attachments dropped from the plan do not remain.
                attachmentsDataHelper.deleteAttachments(plan.getId(), "Plan", ops, context);
                if (plan.getAttachments() != null && plan.getAttachments().size() > 0) {
                    for (Attachment attachment : plan.getAttachments()) {
                        // attachments without an id fall back to their url
                        if (attachment.getId() == null) {
                            // For example, an attachment with a null id and some url gets that url
                            // string as its id.
                            attachment.setId(attachment.getUrl());
                        }
                        // Attachments with no linked type are tied to this plan. Attachments that
                        // already name a linked type keep their own type and id.
                        if (attachment.getLinkedObjectType() == null) {
                            attachment.setLinkedObjectType("Plan");
                            attachment.setLinkedObjectId(plan.getId());
                        }
                    }
                }
                // The full attachment list is passed on, whether or not it is null or empty.
                attachmentsDataHelper.saveAttachments(plan.getAttachments(), ops, context);

                // Plan items are written into the same batch under the plan, its service type and
                // organizationId. This helper itself is passed along as the plans data helper.
                planItemsDataHelper.savePlanItems(plan.getPlanItems(), plan.getId(), plan.getServiceTypeId(), organizationId,
                        ops, serviceTypesDataHelper, this, true, false, false, false, context);

                planItemsDataHelper.savePlanItemsSongInfo(plan.getPlanItems(), organizationId, ops, context);
                // The batch applies every operation collected above in order. The playlist is
                // written afterwards, by a separate call.
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);

                // Both the service type and plan attachment sections are included. This reuses the
                // expiry and ids set on the attachment objects above.
                saveAudioPlayListItems(plan, true, true, context);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan", e);
            }
        }
    }

    /**
     * Writes the plan's length and counters only when they differ from the cached row, or when no
     * row exists yet. Otherwise no batch is sent. For example, a cached items_count of 5 against
     * an incoming 6 causes a write, while identical values on every compared field skip it.
     */
    @Override
    public void savePlanDataCounts(Plan plan, Context context) {
        if (plan != null) {

            // The cached row is read by plan id alone. If no row is found, the comparison is
            // skipped and a write follows.
            Plan cachedPlan = getPlan(plan.getId(), context);

            // cachedPlan == null short-circuits the chain of ||, so no getter is called on a
            // missing plan.
            boolean hasChangeToPlan = cachedPlan == null;
            hasChangeToPlan = hasChangeToPlan ||
                    (cachedPlan.getTotalLength() != plan.getTotalLength()
                            || !TextUtils.equals(cachedPlan.getTotalLengthFormatted(),
                            plan.getTotalLengthFormatted()))
                    || (cachedPlan.getItemsCount() != plan.getItemsCount()
                        || cachedPlan.getOtherTimeCount() != plan.getOtherTimeCount()
                        || cachedPlan.getPlanNotesCount() != plan.getPlanNotesCount()
                        || cachedPlan.getRehearsalTimeCount() != plan.getRehearsalTimeCount()
                        || cachedPlan.getServiceTimeCount() != plan.getServiceTimeCount()
                        || cachedPlan.getPlanPeopleCount() != plan.getPlanPeopleCount())
                        || cachedPlan.getNeededPositionsCount() != plan.getNeededPositionsCount()
                        || cachedPlan.getAttachmentsCount() != plan.getAttachmentsCount();

            if (hasChangeToPlan) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                ContentValues values = prepareDataCountsContentValues(plan);
                values.put("plans.insert_if_needed_key", true);

                // determines if plan row should be inserted or updated
                addNewUpdateOperation(ops,
                        PCOContentProvider.Plans.CONTENT_URI,
                        "service_type_id=? AND id=?",
                        new String[]{Integer.toString(plan.getServiceTypeId()), Integer.toString(plan.getId())},
                        values);

                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving plan header", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving plan header", e);
                }
            }
        }
    }


    /**
     * Upserts the header fields of a plan, keyed by service_type_id and id, in a batch of its own.
     * A null plan does nothing.
     */
    @Override
    public void savePlanHeader(Plan plan, Context context) {
        if (plan != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ContentValues values = preparePlanHeaderContentValues(plan);
            values.put("plans.insert_if_needed_key", true);

            // determines if plan row should be inserted or updated
            addNewUpdateOperation(ops,
                    PCOContentProvider.Plans.CONTENT_URI,
                    "service_type_id=? AND id=?",
                    new String[]{Integer.toString(plan.getServiceTypeId()), Integer.toString(plan.getId())},
                    values);

            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan header", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan header", e);
            }
        }
    }

    /**
     * Upserts a row that holds only the plan's keys. When ops is null, the method builds and
     * applies its own one-operation batch. Otherwise it only appends the operation, and the caller
     * must apply the list, as savePlanAttachmentInfo does.
     */
    @Override
    public void savePlanSkeleton(int planId, int serviceTypeId, ArrayList<ContentProviderOperation> ops, Context context) {
        boolean contextProvidedOps = true;
        if (ops == null) {
            contextProvidedOps = false;
            ops = new ArrayList<>();
        }

        ContentValues values = preparePlanSkeletonContentValues(planId, serviceTypeId);

        values.put("plans.insert_if_needed_key", true);

        // determines if plan row should be inserted or updated
        addNewUpdateOperation(ops,
                PCOContentProvider.Plans.CONTENT_URI,
                "service_type_id=? AND id=?",
                new String[]{Integer.toString(serviceTypeId), Integer.toString(planId)},
                values);

        // A caller-supplied list is never applied here, so the operation takes effect only when
        // the caller applies the whole list.
        if (!contextProvidedOps) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan skeleton", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan skeleton", e);
            }
        }
    }

    /**
     * Replaces the cached plan list of a service type. Existing rows of serviceTypeId are marked
     * 'Y', and each incoming plan is then upserted with 'N' and its list position. The distinct
     * series of the plans are saved in the same batch. Rows of plans missing from the list stay
     * 'Y' and drop out of getServiceTypePlans. A null list sends an empty batch.
     */
    @Override
    public void savePlans(List<Plan> plans, int serviceTypeId, Context context) {

        // Holds one series per series id. When several plans share a series, the series object of
        // the first such plan is kept.
        Map<Integer, Series> planSeries = new HashMap<>();

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        if (plans != null) {

            // logically delete existing plans for service type
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            addNewUpdateOperation(ops,
                    PCOContentProvider.Plans.CONTENT_URI,
                    "service_type_id=? AND deleted_ind='N'",
                    new String[]{Integer.toString(serviceTypeId)},
                    values);

            Iterator<Plan> iterator = plans.iterator();
            int posInc = 0;
            while (iterator.hasNext()) {
                Plan plan = iterator.next();
                // The upsert is keyed by the plan's own service type id, not by the serviceTypeId
                // argument used for the marking above.
                values = preparePlanListContentValues(plan, true, posInc);
                values.put("plans.insert_if_needed_key", true);
                addNewUpdateOperation(ops,
                        PCOContentProvider.Plans.CONTENT_URI,
                        "service_type_id=? AND id=?",
                        new String[]{Integer.toString(plan.getServiceTypeId()), Integer.toString(plan.getId())},
                        values);

                posInc++;

                // Series are gathered here and saved after the loop, so each shared series gets
                // one set of operations.
                if (plan.getSeries() != null) {
                    if (planSeries.get(plan.getSeries().getId()) == null) {
                        planSeries.put(plan.getSeries().getId(), plan.getSeries());
                    }
                }
            }
        }

        // Series operations follow all plan operations in the batch.
        try {
            for (Series series : planSeries.values()) {
                seriesDataHelper.saveSeries(series, ops, context);
            }

            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            Log.e(TAG, "Error saving plans", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error saving plans", e);
        }

    }

    /**
     * Saves the sequence value of plan items
     */
    @Override
    public void updatePlanItemOrder(int planId,
                                    ArrayList<Integer> itemIds,
                                    ArrayList<Integer> sequenceValues,
                                    Context context) {
        // For each item id, writes the sequence value at the same index. sequenceValues must hold
        // at least as many entries as itemIds; otherwise get throws IndexOutOfBoundsException
        // before any batch is sent. Rows are matched by item id alone, and planId is not used in
        // the selection.
        if (itemIds != null && itemIds.size() > 0) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            Iterator<Integer> iterator = itemIds.iterator();
            int seqInc = 0;
            while (iterator.hasNext()) {
                Integer itemId = iterator.next();
                ContentValues values = new ContentValues();
                values.put("sequence", sequenceValues.get(seqInc));
                addNewUpdateOperation(ops,
                        PCOContentProvider.PlanItems.CONTENT_URI,
                        "id=?",
                        new String[]{Integer.toString(itemId)},
                        values);
                seqInc++;
            }

            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan item order", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan item order", e);
            }
        }
    }

    /**
     * Updates only the progress value through the PDF-progress URI. This is the URI
     * getPlanPdfDownloadingProgress reads from.
     */
    @Override
    public void updatePlanPdfDownloadingProgress(int planId, int progress, Context context) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentValues values = new ContentValues();
        values.put("downloading_pdf_files_progress", progress);
        addNewUpdateOperation(ops,
                PCOContentProvider.Plans.CONTENT_URI_PDF_FILE_PROGRESS,
                "id=?",
                new String[]{Integer.toString(planId)},
                values);

        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            Log.e(TAG, "Error updating plan PDF file progress", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error updating plan PDF file progress", e);
        }
    }

    /**
     * Stores the downloading flag through its own URI. getPlanPdfDownloadingStatus reads it back
     * and treats 1 as true.
     */
    @Override
    public void updatePlanPdfDownloadingStatus(int planId, boolean downloading, Context context) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentValues values = new ContentValues();
        values.put("downloading_pdf_files", downloading);
        addNewUpdateOperation(ops,
                PCOContentProvider.Plans.CONTENT_URI_DOWNLOADING_PDF_FILES,
                "id=?",
                new String[]{Integer.toString(planId)},
                values);

        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            Log.e(TAG, "Error updating plan PDF downloading status", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error updating plan PDF downloading status", e);
        }
    }

    /* PRIVATE METHODS */

    /**
     * gets the plans from the PeoplePlans content provider for an individual person id
     * <p/>
     * no child objects are loaded into the returned {@link Plan} objects
     */
    private List<Plan> getPersonSchedulePlans(int personId, Context context) {
        // Stays null when the cursor is null or empty, so callers can get null rather than an
        // empty list.
        List<Plan> people = null;

        // Only the person id is passed, as a selection argument, with a null projection, selection
        // and sort order. Filtering and ordering are left to the provider behind
        // PeoplePlans.CONTENT_URI.
        Cursor cursor =
                context.getContentResolver().query(PCOContentProvider.PeoplePlans.CONTENT_URI, null, null,
                        new String[]{Integer.toString(personId)}, null);

        // Each row is mapped by cursorToPersonSchedulePlan, so the rows must carry the
        // organization "name" column that the method reads.
        if (safeMoveToFirst(cursor)) {
            people = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                people.add(cursorToPersonSchedulePlan(cursor));
                cursor.moveToNext();
            }
        }
        safeClose(cursor);
        return people;
    }

}
