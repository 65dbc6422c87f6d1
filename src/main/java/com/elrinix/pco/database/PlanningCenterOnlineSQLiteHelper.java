/*
 * Holds one shared SQLiteOpenHelper for the app's database and hands the creation, upgrade and
 * view setup to per-table and per-view classes. getInstance builds the helper lazily from the
 * application context. Each getReadableDatabase or getWritableDatabase call bumps a shared counter
 * and each close call lowers it, so the real connection is closed only when the count comes back
 * to zero. onCreate builds the tables group by group and then the views that read them. onUpgrade
 * drops views, then tables in reverse creation order, then rebuilds everything or only the views
 * depending on the old version. onOpen turns on write-ahead logging and, for writable connections,
 * foreign keys.
 */
package com.elrinix.pco.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.content.attachments.tables.AttachmentAnnotationsTable;
import com.elrinix.pco.content.attachments.tables.AttachmentAnnotationsToSaveTable;
import com.elrinix.pco.content.attachments.tables.AttachmentsTable;
import com.elrinix.pco.content.login.tables.SavedLoginsTable;
import com.elrinix.pco.content.media.tables.AudioPlayListItemsTable;
import com.elrinix.pco.content.media.tables.MediaPropertiesTable;
import com.elrinix.pco.content.media.tables.MediasTable;
import com.elrinix.pco.content.organization.tables.CategoryPositionsTable;
import com.elrinix.pco.content.organization.tables.LinkedAccountsTable;
import com.elrinix.pco.content.organization.tables.OrganizationResourceTable;
import com.elrinix.pco.content.organization.tables.OrganizationsTable;
import com.elrinix.pco.content.organization.tables.PlanItemNoteCategoriesTable;
import com.elrinix.pco.content.organization.tables.PlanNoteCategoriesTable;
import com.elrinix.pco.content.organization.tables.PlanPersonCategoriesTable;
import com.elrinix.pco.content.organization.tables.PlanTemplatesTable;
import com.elrinix.pco.content.organization.tables.RegularServiceTimesTable;
import com.elrinix.pco.content.organization.tables.ServiceTypesTable;
import com.elrinix.pco.content.organization.tables.TeamLeadersTable;
import com.elrinix.pco.content.people.tables.AddressesTable;
import com.elrinix.pco.content.people.tables.AvailabilityConflictsTable;
import com.elrinix.pco.content.people.tables.AvailableSignupsTable;
import com.elrinix.pco.content.people.tables.CarriersTable;
import com.elrinix.pco.content.people.tables.CommunicationsTable;
import com.elrinix.pco.content.people.tables.ContactAddressTable;
import com.elrinix.pco.content.people.tables.ContactDataTable;
import com.elrinix.pco.content.people.tables.ContactEmailAddressTable;
import com.elrinix.pco.content.people.tables.ContactPhoneNumberTable;
import com.elrinix.pco.content.people.tables.EmailAddressesTable;
import com.elrinix.pco.content.people.tables.EmailsTable;
import com.elrinix.pco.content.people.tables.FilteredPeopleTable;
import com.elrinix.pco.content.people.tables.PeopleFiltersTable;
import com.elrinix.pco.content.people.tables.PeopleTable;
import com.elrinix.pco.content.people.tables.PersonPlanPersonCategoriesTable;
import com.elrinix.pco.content.people.tables.PersonPropertiesTable;
import com.elrinix.pco.content.people.tables.PhoneNumbersTable;
import com.elrinix.pco.content.people.tables.ReceivedMessagesTable;
import com.elrinix.pco.content.people.tables.SentMessagesTable;
import com.elrinix.pco.content.people.views.PeopleView;
import com.elrinix.pco.content.plans.tables.MediaPlansTable;
import com.elrinix.pco.content.plans.tables.PeoplePlansTable;
import com.elrinix.pco.content.plans.tables.PlanItemAttachmentsTable;
import com.elrinix.pco.content.plans.tables.PlanItemMediasTable;
import com.elrinix.pco.content.plans.tables.PlanItemNotesTable;
import com.elrinix.pco.content.plans.tables.PlanItemTimesTable;
import com.elrinix.pco.content.plans.tables.PlanItemsTable;
import com.elrinix.pco.content.plans.tables.PlanNotesTable;
import com.elrinix.pco.content.plans.tables.PlanPeopleTable;
import com.elrinix.pco.content.plans.tables.PlanPositionsTable;
import com.elrinix.pco.content.plans.tables.PlanSignupSheetCategoriesTable;
import com.elrinix.pco.content.plans.tables.PlanTimeCategoryRemindersTable;
import com.elrinix.pco.content.plans.tables.PlanTimeExcludedCategoriesTable;
import com.elrinix.pco.content.plans.tables.PlanTimeIncludedCategoryIdsTable;
import com.elrinix.pco.content.plans.tables.PlanTimeIncludedRegularServiceTimeIdsTable;
import com.elrinix.pco.content.plans.tables.PlanTimeMinistryTimeSplitTeamsAttributesTable;
import com.elrinix.pco.content.plans.tables.PlanTimesTable;
import com.elrinix.pco.content.plans.tables.PlansTable;
import com.elrinix.pco.content.plans.tables.SavedPlansTable;
import com.elrinix.pco.content.plans.tables.SeriesTable;
import com.elrinix.pco.content.plans.views.PlanItemsView;
import com.elrinix.pco.content.properties.tables.CustomFieldsTable;
import com.elrinix.pco.content.properties.tables.OptionsTable;
import com.elrinix.pco.content.properties.tables.PropertiesTable;
import com.elrinix.pco.content.resources.tables.ResourceStatusTable;
import com.elrinix.pco.content.songs.tables.ArrangementsTable;
import com.elrinix.pco.content.songs.tables.ArrangmentPropertiesTable;
import com.elrinix.pco.content.songs.tables.FilteredSongsTable;
import com.elrinix.pco.content.songs.tables.KeysTable;
import com.elrinix.pco.content.songs.tables.SongPropertiesTable;
import com.elrinix.pco.content.songs.tables.SongScheduledInstancesTable;
import com.elrinix.pco.content.songs.tables.SongsFiltersTable;
import com.elrinix.pco.content.songs.tables.SongsTable;
import com.elrinix.pco.content.songs.views.SongsView;

import java.util.concurrent.atomic.AtomicInteger;

public class PlanningCenterOnlineSQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = PlanningCenterOnlineSQLiteHelper.class.getName();

    /**
     * File name passed to SQLiteOpenHelper; the database lives under this name in the app's
     * database directory.
     */
    private static final String DATABASE_NAME = "planningcenteronline.db";

    // drop and recreate when views change too !!!!!!!!!!!!!!!!!!!!!
    // and table NOT NULL constraints + column name changes!!!!!!
    private static final int DATABASE_VERSION = 83;

    /**
     * Built in the constructor from CacheFactory; its persistent storage is created in onCreate
     * and upgraded in onUpgrade, in the same slots among the media and organization tables.
     */
    private AudioAttachmentCache audioAttachmentCache = null;

    /**
     * Counts get*Database calls not yet matched by close. It is static, but since getInstance
     * hands out one helper it effectively tracks that one connection.
     */
    private static AtomicInteger openCounter = new AtomicInteger();

    /**
     * Set once by getInstance and returned on every later call, whatever Context is passed then.
     */
    public static PlanningCenterOnlineSQLiteHelper mInstance = null;

    /**
     * Passes a null CursorFactory, so cursors use the default factory. The version passed here
     * decides whether SQLiteOpenHelper calls onCreate or onUpgrade.
     */
    protected PlanningCenterOnlineSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        audioAttachmentCache = CacheFactory.getInstance().createAudioAttachmentCache();
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two helpers. Only the
     * application context is kept, so the helper holds no reference to a shorter-lived Context
     * passed in.
     */
    public static synchronized PlanningCenterOnlineSQLiteHelper getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new PlanningCenterOnlineSQLiteHelper(c.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public synchronized void close() {
        // Closes the real connection only when this call brings the count exactly to zero. For
        // example, two getWritableDatabase calls followed by one close leave the count at 1 and
        // the database open; the second close brings it to 0 and closes it.
        if (0 == openCounter.decrementAndGet()) {
            super.close();
        }
    }

    /**
     * Marked for API 11, the level where SQLiteDatabase.enableWriteAheadLogging exists. It is
     * called from onOpen each time a connection opens.
     */
    @TargetApi(11)
    protected void enableWriteAheadLogging(SQLiteDatabase db) {
        db.enableWriteAheadLogging();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Each call counts as one user of the connection and must be paired with exactly one close
        // call.
        openCounter.incrementAndGet();
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Same counting as getReadableDatabase; both share the one counter.
        openCounter.incrementAndGet();
        return super.getWritableDatabase();
    }

    /**
     * SQLiteOpenHelper calls this when the database file has no schema yet, and onUpgrade calls it
     * again for versions older than 80. The order matters because onUpgrade drops these tables in
     * exactly the reverse order.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // account related
        SavedLoginsTable.onCreate(db);
        LinkedAccountsTable.onCreate(db);

        // organization related
        ResourceStatusTable.onCreate(db);
        // Organization-level tables come next and are dropped near the end of onUpgrade, just
        // before the account tables.
        OrganizationResourceTable.onCreate(db);
        CustomFieldsTable.onCreate(db);
        OptionsTable.onCreate(db);
        OrganizationsTable.onCreate(db);
        ServiceTypesTable.onCreate(db);
        RegularServiceTimesTable.onCreate(db);
        PlanPersonCategoriesTable.onCreate(db);
        CategoryPositionsTable.onCreate(db);
        PlanItemNoteCategoriesTable.onCreate(db);
        PlanNoteCategoriesTable.onCreate(db);
        TeamLeadersTable.onCreate(db);
        PlanTemplatesTable.onCreate(db);


        // create attachment audio storage tables
        audioAttachmentCache.onCreatePersistentStorage(db);

        //create media tables
        MediasTable.onCreate(db);
        MediaPropertiesTable.onCreate(db);
        AudioPlayListItemsTable.onCreate(db);

        // plan related
        SeriesTable.onCreate(db);
        // Plan tables start with SeriesTable; onUpgrade drops this block from MediaPlansTable back
        // to SeriesTable.
        PlansTable.onCreate(db);
        PlanItemsTable.onCreate(db);
        PlanPeopleTable.onCreate(db);
        PlanPositionsTable.onCreate(db);
        PlanSignupSheetCategoriesTable.onCreate(db);
        PlanItemNotesTable.onCreate(db);
        PlanItemTimesTable.onCreate(db);
        PlanItemMediasTable.onCreate(db);
        PlanNotesTable.onCreate(db);
        PlanTimesTable.onCreate(db);
        PlanTimeExcludedCategoriesTable.onCreate(db);
        PlanTimeIncludedCategoryIdsTable.onCreate(db);
        PlanTimeCategoryRemindersTable.onCreate(db);
        PlanTimeMinistryTimeSplitTeamsAttributesTable.onCreate(db);
        PlanTimeIncludedRegularServiceTimeIdsTable.onCreate(db);
        MediaPlansTable.onCreate(db);

        // Attachments, properties and people tables follow the plan block, and each is placed
        // after the tables it is created after here; the drop order in onUpgrade mirrors this
        // sequence.
        AttachmentsTable.onCreate(db);
        AttachmentAnnotationsTable.onCreate(db);
        AttachmentAnnotationsToSaveTable.onCreate(db);
        PropertiesTable.onCreate(db);
        PlanItemAttachmentsTable.onCreate(db);
        // The people group includes FilteredPeopleTable and PeopleFiltersTable, the people
        // counterparts of the song filter tables that SongsView reads.
        PeopleTable.onCreate(db);
        FilteredPeopleTable.onCreate(db);
        PeopleFiltersTable.onCreate(db);
        ContactDataTable.onCreate(db);
        AddressesTable.onCreate(db);
        ContactAddressTable.onCreate(db);
        EmailAddressesTable.onCreate(db);
        ContactEmailAddressTable.onCreate(db);
        PhoneNumbersTable.onCreate(db);
        CarriersTable.onCreate(db);
        ContactPhoneNumberTable.onCreate(db);
        CommunicationsTable.onCreate(db);
        EmailsTable.onCreate(db);
        PeoplePlansTable.onCreate(db);
        SavedPlansTable.onCreate(db);
        AvailabilityConflictsTable.onCreate(db);
        AvailableSignupsTable.onCreate(db);
        PersonPropertiesTable.onCreate(db);
        SentMessagesTable.onCreate(db);
        ReceivedMessagesTable.onCreate(db);
        PersonPlanPersonCategoriesTable.onCreate(db);

        // SongsView selects from songs, filtered_songs and songs_filters, so whichever of these
        // calls create those must stay above the view creation.
        SongsTable.onCreate(db);
        FilteredSongsTable.onCreate(db);
        SongsFiltersTable.onCreate(db);
        SongPropertiesTable.onCreate(db);
        ArrangementsTable.onCreate(db);
        ArrangmentPropertiesTable.onCreate(db);
        KeysTable.onCreate(db);
        SongScheduledInstancesTable.onCreate(db);

        // views last, after the tables they select from
        PlanItemsView.onCreate(db);
        // PeopleView and SongsView are created after PlanItemsView and dropped before it in
        // onUpgrade.
        PeopleView.onCreate(db);
        SongsView.onCreate(db);

    }

    /**
     * Runs each time SQLiteOpenHelper opens a connection, after any onCreate or onUpgrade, so
     * these settings apply to fresh and upgraded databases alike.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        enableWriteAheadLogging(db);
        // SQLite keeps the foreign_keys setting per connection, so it is reissued on every open;
        // read-only connections skip it.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is below DATABASE_VERSION, inside its
     * own transaction, before onOpen.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // drop views first, then tables in reverse creation order
        SongsView.onUpgrade(db, oldVersion, newVersion);
        // Views go first so that no view still refers to a table while that table is being dropped
        // or altered below.
        PeopleView.onUpgrade(db, oldVersion, newVersion);
        PlanItemsView.onUpgrade(db, oldVersion, newVersion);

        // Song tables are handled in the reverse of their creation order, ending with SongsTable,
        // which was created first in its group.
        SongScheduledInstancesTable.onUpgrade(db, oldVersion, newVersion);
        KeysTable.onUpgrade(db, oldVersion, newVersion);
        ArrangmentPropertiesTable.onUpgrade(db, oldVersion, newVersion);
        ArrangementsTable.onUpgrade(db, oldVersion, newVersion);
        SongPropertiesTable.onUpgrade(db, oldVersion, newVersion);
        SongsFiltersTable.onUpgrade(db, oldVersion, newVersion);
        FilteredSongsTable.onUpgrade(db, oldVersion, newVersion);
        SongsTable.onUpgrade(db, oldVersion, newVersion);

        // People and contact tables follow in the reverse of their creation order, ending with
        // PeopleTable.
        PersonPlanPersonCategoriesTable.onUpgrade(db, oldVersion, newVersion);
        ReceivedMessagesTable.onUpgrade(db, oldVersion, newVersion);
        SentMessagesTable.onUpgrade(db, oldVersion, newVersion);
        PersonPropertiesTable.onUpgrade(db, oldVersion, newVersion);
        AvailableSignupsTable.onUpgrade(db, oldVersion, newVersion);
        AvailabilityConflictsTable.onUpgrade(db, oldVersion, newVersion);
        SavedPlansTable.onUpgrade(db, oldVersion, newVersion);
        PeoplePlansTable.onUpgrade(db, oldVersion, newVersion);
        EmailsTable.onUpgrade(db, oldVersion, newVersion);
        CommunicationsTable.onUpgrade(db, oldVersion, newVersion);
        ContactPhoneNumberTable.onUpgrade(db, oldVersion, newVersion);
        CarriersTable.onUpgrade(db, oldVersion, newVersion);
        PhoneNumbersTable.onUpgrade(db, oldVersion, newVersion);
        ContactEmailAddressTable.onUpgrade(db, oldVersion, newVersion);
        EmailAddressesTable.onUpgrade(db, oldVersion, newVersion);
        ContactAddressTable.onUpgrade(db, oldVersion, newVersion);
        AddressesTable.onUpgrade(db, oldVersion, newVersion);
        ContactDataTable.onUpgrade(db, oldVersion, newVersion);
        PeopleFiltersTable.onUpgrade(db, oldVersion, newVersion);
        FilteredPeopleTable.onUpgrade(db, oldVersion, newVersion);
        PeopleTable.onUpgrade(db, oldVersion, newVersion);
        // Attachment and property tables, reversed, ending with AttachmentsTable.
        PlanItemAttachmentsTable.onUpgrade(db, oldVersion, newVersion);
        PropertiesTable.onUpgrade(db, oldVersion, newVersion);
        AttachmentAnnotationsToSaveTable.onUpgrade(db, oldVersion, newVersion);
        AttachmentAnnotationsTable.onUpgrade(db, oldVersion, newVersion);
        AttachmentsTable.onUpgrade(db, oldVersion, newVersion);
        // Plan tables, reversed from MediaPlansTable back to SeriesTable.
        MediaPlansTable.onUpgrade(db, oldVersion, newVersion);
        PlanTimeIncludedRegularServiceTimeIdsTable.onUpgrade(db, oldVersion, newVersion);
        PlanTimeMinistryTimeSplitTeamsAttributesTable.onUpgrade(db, oldVersion, newVersion);
        PlanTimeCategoryRemindersTable.onUpgrade(db, oldVersion, newVersion);
        PlanTimeIncludedCategoryIdsTable.onUpgrade(db, oldVersion, newVersion);
        PlanTimeExcludedCategoriesTable.onUpgrade(db, oldVersion, newVersion);
        PlanTimesTable.onUpgrade(db, oldVersion, newVersion);
        PlanNotesTable.onUpgrade(db, oldVersion, newVersion);
        PlanItemMediasTable.onUpgrade(db, oldVersion, newVersion);
        PlanItemTimesTable.onUpgrade(db, oldVersion, newVersion);
        PlanItemNotesTable.onUpgrade(db, oldVersion, newVersion);
        PlanSignupSheetCategoriesTable.onUpgrade(db, oldVersion, newVersion);
        PlanPositionsTable.onUpgrade(db, oldVersion, newVersion);
        PlanPeopleTable.onUpgrade(db, oldVersion, newVersion);
        PlanItemsTable.onUpgrade(db, oldVersion, newVersion);
        PlansTable.onUpgrade(db, oldVersion, newVersion);
        SeriesTable.onUpgrade(db, oldVersion, newVersion);
        // Media tables, reversed, ending with MediasTable.
        AudioPlayListItemsTable.onUpgrade(db, oldVersion, newVersion);
        MediaPropertiesTable.onUpgrade(db, oldVersion, newVersion);
        MediasTable.onUpgrade(db, oldVersion, newVersion);
        // The audio cache storage is upgraded at the same point it was created in onCreate,
        // between the media tables and the organization tables.
        audioAttachmentCache.onUpdatePersistenceStorage(db, oldVersion, newVersion);
        // Organization tables, reversed, from PlanTemplatesTable back to ResourceStatusTable.
        PlanTemplatesTable.onUpgrade(db, oldVersion, newVersion);
        TeamLeadersTable.onUpgrade(db, oldVersion, newVersion);
        PlanNoteCategoriesTable.onUpgrade(db, oldVersion, newVersion);
        PlanItemNoteCategoriesTable.onUpgrade(db, oldVersion, newVersion);
        CategoryPositionsTable.onUpgrade(db, oldVersion, newVersion);
        PlanPersonCategoriesTable.onUpgrade(db, oldVersion, newVersion);
        RegularServiceTimesTable.onUpgrade(db, oldVersion, newVersion);
        ServiceTypesTable.onUpgrade(db, oldVersion, newVersion);
        OrganizationsTable.onUpgrade(db, oldVersion, newVersion);
        OptionsTable.onUpgrade(db, oldVersion, newVersion);
        CustomFieldsTable.onUpgrade(db, oldVersion, newVersion);
        OrganizationResourceTable.onUpgrade(db, oldVersion, newVersion);
        ResourceStatusTable.onUpgrade(db, oldVersion, newVersion);
        LinkedAccountsTable.onUpgrade(db, oldVersion, newVersion);
        // The account tables come last because onCreate creates them first.
        SavedLoginsTable.onUpgrade(db, oldVersion, newVersion);

        // For example, upgrading from version 79 reruns the full onCreate, rebuilding every table
        // and all three views. Upgrading from 82 to 83 leaves the tables as their own onUpgrade
        // calls left them and only rebuilds the views.
        if (oldVersion < 80) {
            // recreate all tables and views
            onCreate(db);
        } else {
            // On this path the three views must be rebuilt here, because the view onUpgrade calls
            // above only dropped them. They are created in the same order as at the end of
            // onCreate.
            PlanItemsView.onCreate(db);
            PeopleView.onCreate(db);
            SongsView.onCreate(db);
        }
    }

}
