/*
 * Routes ContentResolver calls to SQL. table(uri) maps the first path segment through TABLES, and
 * where and whereArgs add an _id=? clause when a second segment is present. query uses a fixed
 * join from JOIN_QUERIES for id-less URIs. insert, update and delete run plain table operations
 * and call notifyChange only when rows actually changed. applyBatch wraps the inherited
 * per-operation dispatch in a transaction and sets a thread-local set that notifyChange fills in
 * place of notifying at once. The nested classes publish the URIs and projections that callers
 * use.
 */
package com.elrinix.pco.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.elrinix.content.ContentProviderAuthority;
import com.elrinix.pco.content.attachments.tables.AttachmentAnnotationsTable;
import com.elrinix.pco.content.attachments.tables.AttachmentAnnotationsToSaveTable;
import com.elrinix.pco.content.attachments.tables.AttachmentsTable;
import com.elrinix.pco.content.login.tables.SavedLoginsTable;
import com.elrinix.pco.content.media.tables.AudioPlayListItemsTable;
import com.elrinix.pco.content.organization.tables.LinkedAccountsTable;
import com.elrinix.pco.content.organization.tables.OrganizationsTable;
import com.elrinix.pco.content.organization.tables.ServiceTypesTable;
import com.elrinix.pco.content.plans.tables.PlanItemNotesTable;
import com.elrinix.pco.content.plans.tables.PlanItemsTable;
import com.elrinix.pco.content.plans.tables.PlanPeopleTable;
import com.elrinix.pco.content.plans.tables.PlansTable;
import com.elrinix.pco.content.plans.tables.SavedPlansTable;
import com.elrinix.pco.content.plans.tables.SeriesTable;
import com.elrinix.pco.content.plans.views.PlanItemsView;
import com.elrinix.pco.content.resources.tables.ResourceStatusTable;
import com.elrinix.pco.content.songs.tables.ArrangementsTable;
import com.elrinix.pco.content.songs.tables.KeysTable;
import com.elrinix.pco.content.songs.tables.SongsTable;
import com.elrinix.pco.database.PlanningCenterOnlineSQLiteHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's content provider over the PlanningCenterOnlineSQLiteHelper database. The first path
 * segment of a URI picks the table or view; a second, numeric segment picks the row with that
 * _id. Every write notifies the URI it was made on, and a write to a table under plan_items_view
 * notifies the view as well.
 */
public class PCOContentProvider extends ContentProvider {

    /**
     * Every CONTENT_URI in the nested classes is built from this authority through uri(), so they
     * all share one authority and differ only by path.
     */
    public static final String AUTHORITY = ContentProviderAuthority.AUTHORITY;

    /**
     * Table or view behind each path. Base URIs use the table or view name as their path. The
     * variant paths read and write their base table and exist so that observers can follow only
     * those changes (download progress, for example) without reloading on every write.
     */
    private static final Map<String, String> TABLES = new HashMap<>();

    /**
     * Paths whose query is a fixed join. The caller passes no projection or selection, only the
     * person or plan item id as the single selection argument.
     */
    private static final Map<String, String> JOIN_QUERIES = new HashMap<>();

    static {
        // Each name here maps to itself, so the path is also the SQL table or view name. A first
        // segment found neither here nor among the variants below makes table() throw
        // IllegalArgumentException, which fails the whole call.
        for (String table : new String[]{"addresses", "arrangements", "attachment_annotations",
                "attachment_annotations_to_save", "attachments", "audio_playlist_items",
                "availability_conflicts", "available_signups", "carriers", "contact_data",
                "contact_data_addresses", "contact_data_email_addresses", "contact_data_phone_numbers",
                "email_addresses", "keys", "linked_accounts", "medias", "organization_resource",
                "organizations", "people", "people_plans", "phone_numbers", "plan_item_medias",
                "plan_item_notes", "plan_item_times", "plan_items", "plan_items_attachments",
                "plan_items_view", "plan_notes", "plan_people", "plan_positions",
                "plan_time_category_reminders", "plan_time_included_regular_service_time_ids",
                "plan_time_ministry_time_split_teams_attributes", "plan_times",
                "plan_times_excluded_categories", "plan_times_included_category_ids", "plans",
                "properties", "received_messages", "regular_service_times", "resource_status",
                "saved_logins", "saved_plans", "sent_messages", "series", "service_types",
                "song_scheduled_instances", "songs", "songs_view"}) {
            TABLES.put(table, table);
        }
        // The attachments variants read and write the attachments table, but notifyChange posts
        // the variant URI itself. Observers of the base attachments URI therefore do not hear
        // about these writes, and observers of a variant do not hear about writes made through the
        // base URI.
        TABLES.put("attachments_downloaded", "attachments");
        TABLES.put("attachments_downloaded_at", "attachments");
        TABLES.put("attachments_downloading", "attachments");
        TABLES.put("attachments_downloading_progress", "attachments");
        TABLES.put("attachments_download_status", "attachments");
        // Plans follows the same pattern: the PDF download paths read and write the plans table
        // but notify only their own URIs.
        TABLES.put("plans_downloading_pdf_files", "plans");
        TABLES.put("plans_pdf_file_progress", "plans");
        // saved_plans_count has no JOIN_QUERIES entry, because the join lookup uses the path
        // segment and not the table. A query here therefore reads the saved_plans rows with the
        // caller's projection and selection, not the joined plan list.
        TABLES.put("saved_plans_count", "saved_plans");

        // A person's schedule in schedule order, with the organization name.
        JOIN_QUERIES.put("people_plans", "SELECT plans.*, organizations.name AS name FROM people_plans"
                + " JOIN plans ON plans.id=people_plans.plan_id"
                + " LEFT JOIN organizations ON organizations.id=plans.organization_id"
                + " WHERE people_plans.person_id=? AND people_plans.deleted_ind='N'"
                + " ORDER BY people_plans.order_index ASC");
        // A person's saved plans, most recently saved first, with the organization name.
        JOIN_QUERIES.put("saved_plans", "SELECT plans.*, organizations.name AS name FROM saved_plans"
                + " JOIN plans ON plans.id=saved_plans.plan_id"
                + " LEFT JOIN organizations ON organizations.id=plans.organization_id"
                + " WHERE saved_plans.person_id=? AND saved_plans.deleted_ind='N'"
                + " ORDER BY saved_plans.last_saved_timestamp DESC");
        // Attachments linked to a plan item from other objects (songs, arrangements, medias).
        JOIN_QUERIES.put("plan_items_attachments", "SELECT attachments.* FROM plan_items_attachments"
                + " JOIN attachments ON attachments.id=plan_items_attachments.attachment_id"
                + " WHERE plan_items_attachments.plan_item_id=? AND attachments.deleted_ind='N'"
                + " ORDER BY LOWER(attachments.filename) ASC");
    }

    /**
     * Tables read by plan_items_view. Writes go to the tables, never to the view, so a write to
     * one of these also notifies the view's URI for the observers of the view.
     */
    private static final Set<String> PLAN_ITEMS_VIEW_TABLES = new HashSet<>(
            Arrays.asList("plan_items", "arrangements", "keys"));

    /**
     * URIs changed by the batch running on this thread, notified once it has committed.
     */
    private final ThreadLocal<Set<Uri>> batchChanges = new ThreadLocal<>();

    /**
     * Set once by getDatabase and reused for every later call; it stays null until the first query
     * or write.
     */
    private SQLiteDatabase database;

    private static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    /**
     * Returns without opening the database, which leaves the disk work to the first getDatabase
     * call made by a query or write.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Opened on first use and never closed: cursors returned by query read from the database after
     * query returns. The helper counts opens, so this one open keeps the shared connection open
     * for the provider's lifetime while other users open and close around it.
     */
    private synchronized SQLiteDatabase getDatabase() {
        // The method is synchronized, so concurrent first calls from different binder threads open
        // the helper's database only once.
        if (database == null) {
            database = PlanningCenterOnlineSQLiteHelper.getInstance(getContext()).getWritableDatabase();
        }
        return database;
    }

    private static String table(Uri uri) {
        // Only the first segment is looked up, so .../attachments_downloaded/5 resolves to the
        // attachments table and hasId adds row 5. A URI with no path segments fails here with
        // IndexOutOfBoundsException, not with the IllegalArgumentException below.
        String table = TABLES.get(uri.getPathSegments().get(0));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /**
     * Any second segment counts, numeric or not. whereArgs then reads it with ContentUris.parseId,
     * which parses the last segment and throws NumberFormatException if that segment is not a
     * number.
     */
    private static boolean hasId(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private static String where(Uri uri, String selection) {
        // DatabaseUtils.concatenateWhere wraps the two parts in parentheses and joins them with
        // AND. For example, selection "deleted_ind=?" on .../plans/7 becomes "(deleted_ind=?) AND
        // (_id=?)", while a null or empty selection yields just "_id=?".
        return hasId(uri) ? DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + "=?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        // The id goes after the caller's arguments to match the placeholder order that where()
        // produces: args {"N"} on .../plans/7 become {"N", "7"}. A null selectionArgs yields just
        // {"7"}.
        return hasId(uri)
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{Long.toString(ContentUris.parseId(uri))})
                : selectionArgs;
    }

    private void notifyChange(Uri uri) {
        // A non-null set means applyBatch is running on this thread, so the URI is only recorded.
        // The LinkedHashSet drops repeats and keeps first-seen order. Outside a batch, each write
        // notifies at once.
        Set<Uri> changes = batchChanges.get();
        if (changes != null) {
            changes.add(uri);
        } else {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        // The view notification recurses through this same method, so it is also deferred inside a
        // batch. Recursion stops after one level, because table(plan_items_view) is the view
        // itself and the view is not in PLAN_ITEMS_VIEW_TABLES.
        if (PLAN_ITEMS_VIEW_TABLES.contains(table(uri))) {
            notifyChange(PlanItemsWithDetail.CONTENT_URI);
        }
        // The download status path also writes the downloaded flag that the downloaded path's
        // observers follow.
        if (uri.getPathSegments().get(0).equals("attachments_download_status")) {
            // The downloaded path maps to attachments and is not the status path, so this
            // recursive call triggers nothing further.
            notifyChange(Attachments.CONTENT_URI_DOWNLOADED);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An id segment turns off the join even on join paths, so .../saved_plans/3 reads
        // saved_plans row 3 directly. On a join path, projection, selection and sortOrder are
        // ignored, and selectionArgs must supply exactly one value for the join's single ?
        // placeholder.
        String joinQuery = hasId(uri) ? null : JOIN_QUERIES.get(uri.getPathSegments().get(0));
        Cursor cursor;
        if (joinQuery != null) {
            cursor = getDatabase().rawQuery(joinQuery, selectionArgs);
        } else {
            cursor = getDatabase().query(table(uri), projection, where(uri, selection),
                    whereArgs(uri, selectionArgs), null, null, sortOrder);
        }
        // The cursor registers for this exact query URI. A later notifyChange on that URI, from a
        // write through the same path, tells the cursor's observers to reload. Writes through a
        // different variant path of the same table do not reach it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI, row URIs included.
        return null;
    }

    /**
     * Returns the new row's URI even when the insert fails (row id -1), so that one failed insert,
     * such as a row whose unique id is already stored, does not fail a whole batch.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any id segment is ignored, and the insert targets the table as a whole.
        long rowId = getDatabase().insert(table(uri), null, values);
        // A rejected insert (rowId -1) wakes no observers.
        if (rowId != -1) {
            notifyChange(uri);
        }
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Values holding "<table>.insert_if_needed_key" make this an upsert: the key is dropped, and
     * when the update matches no row the values are inserted as a new row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        // The marker key is named after the resolved table. On every plans-backed path, variants
        // included, it is therefore "plans.insert_if_needed_key".
        String insertIfNeededKey = table + ".insert_if_needed_key";
        boolean insertIfNeeded = values.containsKey(insertIfNeededKey);
        if (insertIfNeeded) {
            // The marker is removed from a copy, so the caller's ContentValues still hold it after
            // this call and can be reused.
            values = new ContentValues(values);
            values.remove(insertIfNeededKey);
        }
        SQLiteDatabase db = getDatabase();
        // Only the marker's presence matters; its value is never read. The update still honours
        // both the URI's id and the caller's selection.
        int count = db.update(table, values, where(uri, selection), whereArgs(uri, selectionArgs));
        // The fallback insert uses the values without the marker and does not add the URI's _id.
        // If that insert is also rejected, count stays 0 and no one is notified. For example, an
        // update that matches no plan row, with the marker set, inserts one row and returns 1.
        if (count == 0 && insertIfNeeded && db.insert(table, null, values) != -1) {
            count = 1;
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With no id segment and a null selection, where() passes null through, so every row of
        // the table is deleted.
        int count = getDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Runs the whole batch in one transaction. Observers are notified after the commit, once per
     * changed URI, so they never reload while the batch is half written.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The database is opened before the thread-local is set, so a failure to open leaves no
        // batch state behind.
        SQLiteDatabase db = getDatabase();
        Set<Uri> changes = new LinkedHashSet<>();
        ContentProviderResult[] results;
        // The set is installed before the transaction and removed in finally, so later calls on
        // this thread notify directly again even if the batch throws.
        batchChanges.set(changes);
        db.beginTransaction();
        try {
            // The inherited applyBatch calls this provider's insert, update or delete for each
            // operation, so their notifyChange calls land in changes. An operation whose expected
            // count does not match throws OperationApplicationException, and the transaction rolls
            // back.
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran. Otherwise the writes
            // roll back and the exception skips the notify loop below, so a failed batch notifies
            // no one.
            db.endTransaction();
            batchChanges.remove();
        }
        for (Uri uri : changes) {
            // Each changed URI is notified once, in the order it was first written, and only after
            // the commit is visible to readers.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return results;
    }

    public static final class Addresses {
        public static final Uri CONTENT_URI = uri("addresses");
    }

    public static final class Arrangements {
        public static final Uri CONTENT_URI = uri("arrangements");
        /**
         * PROJECTION_ALL comes from the table class's column list, so it follows the table
         * definition; the abbreviated list names its columns by hand.
         */
        public static final String[] PROJECTION_ALL = ArrangementsTable.columns;
        public static final String[] PROJECTION_ABBREVIATED = {"_id", "id", "name", "bpm", "length", "sequence", "meter"};
    }

    public static final class AttachmentAnnotations {
        public static final Uri CONTENT_URI = uri("attachment_annotations");
        public static final String[] PROJECTION_ALL = AttachmentAnnotationsTable.columns;
    }

    public static final class AttachmentAnnotationsToSave {
        public static final Uri CONTENT_URI = uri("attachment_annotations_to_save");
        public static final String[] PROJECTION_ALL = AttachmentAnnotationsToSaveTable.columns;
    }

    public static final class Attachments {
        public static final Uri CONTENT_URI = uri("attachments");
        public static final Uri CONTENT_URI_DOWNLOADED = uri("attachments_downloaded");
        public static final Uri CONTENT_URI_DOWNLOADED_AT = uri("attachments_downloaded_at");
        public static final Uri CONTENT_URI_DOWNLOADING = uri("attachments_downloading");
        public static final Uri CONTENT_URI_DOWNLOADING_PROGRESS = uri("attachments_downloading_progress");
        public static final Uri CONTENT_URI_DOWNLOAD_STATUS = uri("attachments_download_status");
        public static final String[] PROJECTION_ALL = AttachmentsTable.columns;
        /**
         * The columns a download-status reader needs, without the rest of the attachment row.
         */
        public static final String[] PROJECTION_DOWNLOAD_STATUS = {"_id", "id", "downloading",
                "downloading_progress", "downloaded", "download_failed", "downloaded_at"};
    }

    public static final class AudioPlayListItems {
        public static final Uri CONTENT_URI = uri("audio_playlist_items");
        public static final String[] PROJECTION_ALL = AudioPlayListItemsTable.columns;
        /**
         * Only the row's _id and the columns that tie it to a play list and to an attachment.
         */
        public static final String[] PROJECTION_ID_INFO = {BaseColumns._ID,
                AudioPlayListItemsTable.COLUMN_PLAYLIST_ID, AudioPlayListItemsTable.COLUMN_PLAYLIST_SECTION_ID,
                AudioPlayListItemsTable.COLUMN_PLAYLIST_OWNER_ID, AudioPlayListItemsTable.COLUMN_ATTACHMENT_ID};
    }

    public static final class AvailabilityConflicts {
        public static final Uri CONTENT_URI = uri("availability_conflicts");
    }

    public static final class AvailableSignups {
        public static final Uri CONTENT_URI = uri("available_signups");
    }

    public static final class Carriers {
        public static final Uri CONTENT_URI = uri("carriers");
    }

    public static final class ContactData {
        public static final Uri CONTENT_URI = uri("contact_data");
    }

    public static final class EmailAddresses {
        public static final Uri CONTENT_URI = uri("email_addresses");
    }

    public static final class Keys {
        public static final Uri CONTENT_URI = uri("keys");
        public static final String[] PROJECTION_ALL = KeysTable.columns;
        public static final String[] PROJECTION_ABBREVIATED = {"_id", "id", "starting", "ending", "name"};
    }

    public static final class LinkedAccounts {
        public static final Uri CONTENT_URI = uri("linked_accounts");
        public static final String[] PROJECTION_ALL = LinkedAccountsTable.columns;
        public static final String[] PROJECTION_ID = {"_id", "id"};
    }

    public static final class Medias {
        public static final Uri MEDIAS_CONTENT_URI = uri("medias");
    }

    public static final class OrganizationResource {
        public static final Uri CONTENT_URI = uri("organization_resource");
    }

    public static final class Organizations {
        public static final Uri CONTENT_URI = uri("organizations");
        public static final String[] PROJECTION_ALL = OrganizationsTable.columns;
    }

    public static final class People {
        public static final Uri CONTENT_URI = uri("people");
    }

    public static final class PeopleContactAddresses {
        public static final Uri CONTENT_URI = uri("contact_data_addresses");
    }

    public static final class PeopleContactEmailAddresses {
        public static final Uri CONTENT_URI = uri("contact_data_email_addresses");
    }

    public static final class PeopleContactPhoneNumbers {
        public static final Uri CONTENT_URI = uri("contact_data_phone_numbers");
    }

    /**
     * Writes go to people_plans; a query returns the person's plans (see JOIN_QUERIES).
     */
    public static final class PeoplePlans {
        public static final Uri CONTENT_URI = uri("people_plans");
    }

    public static final class PhoneNumbers {
        public static final Uri CONTENT_URI = uri("phone_numbers");
    }

    /**
     * Writes go to plan_items_attachments; a query returns the linked attachments (see
     * JOIN_QUERIES).
     */
    public static final class PlanItemAttachments {
        public static final Uri CONTENT_URI = uri("plan_items_attachments");
    }

    public static final class PlanItemMedias {
        public static final Uri CONTENT_URI = uri("plan_item_medias");
    }

    public static final class PlanItemNotes {
        public static final Uri CONTENT_URI = uri("plan_item_notes");
        public static final String[] PROJECTION_ALL = PlanItemNotesTable.columns;
    }

    public static final class PlanItemTimes {
        public static final Uri CONTENT_URI = uri("plan_item_times");
    }

    public static final class PlanItems {
        public static final Uri CONTENT_URI = uri("plan_items");
        public static final String[] PROJECTION_ALL = PlanItemsTable.columns;
    }

    public static final class PlanItemsWithDetail {
        /**
         * Observers of this URI are notified after writes to plan_items, arrangements or keys, as
         * well as after any write made through this path.
         */
        public static final Uri CONTENT_URI = uri("plan_items_view");
        public static final String[] PROJECTION_ALL = PlanItemsView.columns;
    }

    public static final class PlanNotes {
        public static final Uri CONTENT_URI = uri("plan_notes");
    }

    public static final class PlanPeople {
        public static final Uri CONTENT_URI = uri("plan_people");
        public static final String[] PROJECTION_ALL = PlanPeopleTable.columns;
    }

    public static final class PlanPositions {
        public static final Uri CONTENT_URI = uri("plan_positions");
    }

    public static final class PlanTimeCategoryReminders {
        public static final Uri CONTENT_URI = uri("plan_time_category_reminders");
    }

    public static final class PlanTimeExcludedCategories {
        public static final Uri CONTENT_URI = uri("plan_times_excluded_categories");
    }

    public static final class PlanTimeIncludedCategoryIds {
        public static final Uri CONTENT_URI = uri("plan_times_included_category_ids");
    }

    public static final class PlanTimeIncludedRegularServiceTimeIds {
        public static final Uri CONTENT_URI = uri("plan_time_included_regular_service_time_ids");
    }

    public static final class PlanTimeMinistryTimeSplitTeamsAttributes {
        public static final Uri CONTENT_URI = uri("plan_time_ministry_time_split_teams_attributes");
    }

    public static final class PlanTimes {
        public static final Uri CONTENT_URI = uri("plan_times");
    }

    public static final class Plans {
        public static final Uri CONTENT_URI = uri("plans");
        /**
         * Both PDF URIs read and write plans but notify apart from CONTENT_URI, so a progress
         * update does not wake observers of the base plans URI.
         */
        public static final Uri CONTENT_URI_DOWNLOADING_PDF_FILES = uri("plans_downloading_pdf_files");
        public static final Uri CONTENT_URI_PDF_FILE_PROGRESS = uri("plans_pdf_file_progress");
        public static final String[] PROJECTION_ALL = PlansTable.columns;
        /**
         * The columns a service type's plan list writes and reads.
         */
        public static final String[] PROJECTION_PLAN_LIST = {"_id", "id", "service_type_id", "plan_title",
                "series_title", "service_type_name", "dates", "series_id", "public", "updated_at",
                "updated_by_id", "updated_by_name", "created_at", "created_by_id", "created_by_name", "type",
                "permissions", "scheduled", "service_time_count", "deleted_ind", "order_index"};
    }

    public static final class Properties {
        public static final Uri CONTENT_URI = uri("properties");
    }

    public static final class ReceivedMessages {
        public static final Uri CONTENT_URI = uri("received_messages");
    }

    public static final class RegularServiceTimes {
        public static final Uri CONTENT_URI = uri("regular_service_times");
    }

    public static final class ResourceStatus {
        public static final Uri CONTENT_URI = uri("resource_status");
        public static final String[] PROJECTION_ALL = ResourceStatusTable.columns;
    }

    public static final class SavedLogins {
        public static final Uri CONTENT_URI = uri("saved_logins");
        public static final String[] PROJECTION_ALL = SavedLoginsTable.columns;
    }

    /**
     * Writes go to saved_plans; a query on CONTENT_URI returns the person's saved plans (see
     * JOIN_QUERIES), while CONTENT_URI_COUNT queries the saved_plans rows themselves.
     */
    public static final class SavedPlans {
        public static final Uri CONTENT_URI = uri("saved_plans");
        public static final Uri CONTENT_URI_COUNT = uri("saved_plans_count");
        public static final String[] PROJECTION_ALL = SavedPlansTable.columns;
    }

    public static final class SentMessages {
        public static final Uri CONTENT_URI = uri("sent_messages");
    }

    public static final class Series {
        public static final Uri CONTENT_URI = uri("series");
        public static final String[] PROJECTION_ALL = SeriesTable.columns;
    }

    public static final class ServiceTypes {
        public static final Uri CONTENT_URI = uri("service_types");
        public static final String[] PROJECTION_ALL = ServiceTypesTable.columns;
    }

    public static final class SongScheduledInstances {
        public static final Uri CONTENT_URI = uri("song_scheduled_instances");
    }

    public static final class Songs {
        public static final Uri CONTENT_URI = uri("songs");
        public static final String[] PROJECTION_ALL = SongsTable.columns;
        public static final String[] PROJECTION_ABBREVIATED = {"_id", "id", "title", "last_scheduled_at",
                "last_scheduled_short_dates"};
    }

    /**
     * Songs left visible by the organization's song filter (songs_view).
     */
    public static final class SongsWithFiltering {
        public static final Uri CONTENT_URI = uri("songs_view");
        /**
         * Reuses the Songs list, so the same abbreviated columns are read from songs_view as from
         * songs.
         */
        public static final String[] PROJECTION_ABBREVIATED = Songs.PROJECTION_ABBREVIATED;
    }
}
