/*
 * Provides one shared factory that builds and caches the plan data helpers, returning each under
 * its interface type with a ContentProvider-based implementation. The singleton comes from a
 * nested holder class. Each create method builds its helper lazily under its own lock object, so
 * racing first calls construct at most one instance per cached field. Composite helpers are wired
 * by hand, with each dependency created before anything that takes it in its constructor. The
 * plans helper graph is the largest, and it also draws helpers from the media and people factories
 * and from this factory's own signup sheet getter.
 */
package com.elrinix.pco.content.plans;

import com.elrinix.pco.content.attachments.ContentProviderAttachmentsDataHelper;
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.media.ContentProviderMediasDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.organization.ContentProviderCategoryPositionsDataHelper;
import com.elrinix.pco.content.organization.ContentProviderLinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.ContentProviderOrganizationDataHelper;
import com.elrinix.pco.content.organization.ContentProviderPlanNoteCategoriesDataHelper;
import com.elrinix.pco.content.organization.ContentProviderPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.organization.ContentProviderRegularServiceTimesDataHelper;
import com.elrinix.pco.content.organization.ContentProviderServiceTypesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.properties.ContentProviderCustomFieldsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderOptionsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderPropertiesDataHelper;
import com.elrinix.pco.content.songs.ContentProviderArrangementsDataHelper;
import com.elrinix.pco.content.songs.ContentProviderKeysDataHelper;
import com.elrinix.pco.content.songs.ContentProviderSongsDataHelper;

/**
 * Nothing else can construct it, since the constructor is private. Callers go through getInstance,
 * and the create methods may be called in any order because each builds what it needs itself or
 * gets it through another getter.
 */
public class PlanDataHelperFactory {

    /**
     * Cached results, one per create method. Each stays null until that method first runs, is then
     * reused for all later calls, and is written only inside the matching synchronized block.
     */
    private PlanItemTimesDataHelper planItemTimesDataHelper;
    private PlanItemsDataHelper planItemsDataHelper;
    private PlanNotesDataHelper planNotesDataHelper;
    private PlanPeopleDataHelper planPeopleDataHelper;
    private PlanPositionsDataHelper planPositionsDataHelper;
    private PlanSignupSheetCategoriesDataHelper planSignupSheetCategoriesDataHelper;
    private PlanTimesDataHelper planTimesDataHelper;
    private PlansDataHelper plansDataHelper;
    private SavedPlansDataHelper savedPlansDataHelper;

    /**
     * Separate lock objects let different create methods run at the same time, so a slow first
     * build of the plans graph does not block a caller asking for plan notes.
     */
    private Object planItemNotesDataHelperLock = new Object();
    private Object planItemsDataHelperLock = new Object();
    private Object planNotesDataHelperLock = new Object();
    private Object planPeopleDataHelperLock = new Object();
    private Object planPositionsDataHelperLock = new Object();
    private Object seriesDataHelperLock = new Object();
    private Object plansDataHelperLock = new Object();
    private Object planTimesDataHelperLock = new Object();
    private Object ministryTimeSplitTeamsAttributesDataHelperLock = new Object();
    private Object planItemMediasDataHelperLock = new Object();
    private Object planItemTimesDataHelperLock = new Object();
    private Object planSignupSheetCategoriesDataHelperLock = new Object();
    private Object savedPlansDataHelperLock = new Object();

    /**
     * @return singleton instance
     */
    public static final PlanDataHelperFactory getInstance() {
        // The JVM initializes the holder class, and with it the factory, on the first call here.
        // Class initialization is thread-safe, so the singleton needs no lock of its own.
        return PlanDataHelperFactoryHolder.getUniqueInstance();
    }

    /**
     * Builds a plan item times helper with no dependencies on first use and returns that same
     * instance afterwards.
     */
    public PlanItemTimesDataHelper createPlanItemTimesDataHelper() {
        // The null check and the assignment share one lock, so two threads racing on the first
        // call cannot both construct. If the constructor throws, the field stays null and the next
        // call tries again. The other create methods follow the same pattern.
        synchronized (planItemTimesDataHelperLock) {
            if (planItemTimesDataHelper == null) {
                planItemTimesDataHelper = new ContentProviderPlanItemTimesDataHelper();
            }
        }
        return planItemTimesDataHelper;
    }

    /**
     * Builds the plan items helper with a private graph of attachment, key, property, custom
     * field, arrangement, song, note, time and media helpers. Those dependencies are not shared
     * with other create methods: the times helper made here, for example, is a different object
     * from the one createPlanItemTimesDataHelper caches.
     */
    public PlanItemsDataHelper createPlanItemsDataHelper() {
        synchronized (planItemsDataHelperLock) {
            if (planItemsDataHelper == null) {
                // This single attachments instance is handed to keys, arrangements, songs, medias
                // and the plan items helper, so all of them in this graph share it.
                final ContentProviderAttachmentsDataHelper attachmentsDataHelper = new
                        ContentProviderAttachmentsDataHelper();
                final ContentProviderKeysDataHelper keysDataHelper = new ContentProviderKeysDataHelper(attachmentsDataHelper);
                final ContentProviderPropertiesDataHelper propertiesDataHelper =
                        new ContentProviderPropertiesDataHelper();

                // CUSTOM FIELDS
                final ContentProviderOptionsDataHelper optionsDataHelper = new ContentProviderOptionsDataHelper();
                // The custom fields helper wraps the options helper and is then passed to
                // arrangements, songs and medias.
                final ContentProviderCustomFieldsDataHelper customFieldsDataHelper
                        = new ContentProviderCustomFieldsDataHelper(optionsDataHelper);

                // Arrangements take the keys helper and songs take arrangements, which fixes the
                // construction order: attachments, keys, arrangements, songs.
                final ContentProviderArrangementsDataHelper arrangementsDataHelper = new
                        ContentProviderArrangementsDataHelper(attachmentsDataHelper,
                        propertiesDataHelper, keysDataHelper, customFieldsDataHelper);

                final ContentProviderSongsDataHelper songsDataHelper = new ContentProviderSongsDataHelper(attachmentsDataHelper,
                        propertiesDataHelper,
                        arrangementsDataHelper, customFieldsDataHelper);

                final ContentProviderPlanItemNotesDataHelper planItemNotesDataHelper = new
                        ContentProviderPlanItemNotesDataHelper();

                final ContentProviderPlanItemTimesDataHelper planItemTimesDataHelper = new
                        ContentProviderPlanItemTimesDataHelper();

                final ContentProviderMediasDataHelper mediasDataHelper = new
                        ContentProviderMediasDataHelper(attachmentsDataHelper, propertiesDataHelper, customFieldsDataHelper);

                // Wraps the same medias helper that is also passed directly to the plan items
                // constructor below.
                final ContentProviderPlanItemMediasDataHelper planItemMediasDataHelper = new
                        ContentProviderPlanItemMediasDataHelper(mediasDataHelper);

                // Only this final object is stored in the field; the factory does not cache the
                // locals above.
                planItemsDataHelper = new ContentProviderPlanItemsDataHelper(keysDataHelper,
                        arrangementsDataHelper,
                        songsDataHelper,
                        planItemNotesDataHelper,
                        planItemTimesDataHelper,
                        planItemMediasDataHelper,
                        mediasDataHelper,
                        attachmentsDataHelper);
            }
        }
        return planItemsDataHelper;
    }

    public PlanNotesDataHelper createPlanNotesDataHelper() {
        synchronized (planNotesDataHelperLock) {
            if (planNotesDataHelper == null) {
                planNotesDataHelper = new ContentProviderPlanNotesDataHelper();
            }
        }
        return planNotesDataHelper;
    }

    /**
     * Builds the plan people helper with its own category, position and time helpers, none of
     * which are the instances cached by the other create methods.
     */
    public PlanPeopleDataHelper createPlanPeopleDataHelper() {
        synchronized (planPeopleDataHelperLock) {
            if (planPeopleDataHelper == null) {
                // One category positions instance feeds both the person categories helper and the
                // plan people helper directly.
                final ContentProviderCategoryPositionsDataHelper categoryPositionsDataHelper =
                        new ContentProviderCategoryPositionsDataHelper();

                final ContentProviderPlanPersonCategoriesDataHelper planPersonCategoriesDataHelper =
                        new
                                ContentProviderPlanPersonCategoriesDataHelper(categoryPositionsDataHelper);

                final ContentProviderPlanPositionsDataHelper planPositionsDataHelper = new ContentProviderPlanPositionsDataHelper();

                final ContentProviderMinistryTimeSplitTeamsAttributesDataHelper ministryTimeSplitTeamsAttributesDataHelper = new
                        ContentProviderMinistryTimeSplitTeamsAttributesDataHelper();

                final ContentProviderRegularServiceTimesDataHelper regularServiceTimesDataHelper = new
                        ContentProviderRegularServiceTimesDataHelper();

                // Takes the person categories helper created above, so the plan times and plan
                // people helpers in this graph share it.
                final ContentProviderPlanTimesDataHelper planTimesDataHelper = new
                        ContentProviderPlanTimesDataHelper(planPersonCategoriesDataHelper,
                        ministryTimeSplitTeamsAttributesDataHelper,
                        regularServiceTimesDataHelper);

                planPeopleDataHelper = new
                        ContentProviderPlanPeopleDataHelper(planPersonCategoriesDataHelper,
                        planPositionsDataHelper, categoryPositionsDataHelper, planTimesDataHelper);
            }
        }
        return planPeopleDataHelper;
    }

    public PlanPositionsDataHelper createPlanPositionsDataHelper() {
        synchronized (planPositionsDataHelperLock) {
            if (planPositionsDataHelper == null) {
                planPositionsDataHelper = new ContentProviderPlanPositionsDataHelper();
            }
        }
        return planPositionsDataHelper;
    }

    public PlanSignupSheetCategoriesDataHelper createPlanSignupSheetCategoriesDataHelper() {
        synchronized (planSignupSheetCategoriesDataHelperLock) {
            if (planSignupSheetCategoriesDataHelper == null) {
                planSignupSheetCategoriesDataHelper = new ContentProviderPlanSignupSheetCategoriesDataHelper();
            }
        }
        return planSignupSheetCategoriesDataHelper;
    }

    /**
     * Repeats the times sub-graph from createPlanPeopleDataHelper, with fresh category positions,
     * person categories, ministry time split teams attributes and regular service times helpers
     * for this cached instance.
     */
    public PlanTimesDataHelper createPlanTimesDataHelper() {
        synchronized (planTimesDataHelperLock) {
            if (planTimesDataHelper == null) {
                final ContentProviderCategoryPositionsDataHelper categoryPositionsDataHelper =
                        new ContentProviderCategoryPositionsDataHelper();

                final ContentProviderPlanPersonCategoriesDataHelper planPersonCategoriesDataHelper =
                        new
                                ContentProviderPlanPersonCategoriesDataHelper(categoryPositionsDataHelper);

                final ContentProviderMinistryTimeSplitTeamsAttributesDataHelper ministryTimeSplitTeamsAttributesDataHelper = new
                        ContentProviderMinistryTimeSplitTeamsAttributesDataHelper();

                final ContentProviderRegularServiceTimesDataHelper regularServiceTimesDataHelper = new
                        ContentProviderRegularServiceTimesDataHelper();

                planTimesDataHelper = new
                        ContentProviderPlanTimesDataHelper(planPersonCategoriesDataHelper,
                        ministryTimeSplitTeamsAttributesDataHelper,
                        regularServiceTimesDataHelper);
            }
        }
        return planTimesDataHelper;
    }

    /**
     * Builds the plans helper from the widest graph: plan item, note, series, people, time,
     * position, service type, organization and linked account helpers made locally, plus three
     * helpers fetched from other getters. It holds plansDataHelperLock while calling
     * createPlanSignupSheetCategoriesDataHelper, which takes
     * planSignupSheetCategoriesDataHelperLock. Within this class that nesting only runs in this
     * direction, since the signup sheet method takes no other lock.
     */
    public PlansDataHelper createPlansDataHelper() {
        synchronized (plansDataHelperLock) {
            if (plansDataHelper == null) {
                // Made first because keys, arrangements, songs, medias, plan items, service types
                // and the final plans helper all take this one instance.
                final ContentProviderAttachmentsDataHelper attachmentsDataHelper = new
                        ContentProviderAttachmentsDataHelper();
                final ContentProviderKeysDataHelper keysDataHelper =
                        new ContentProviderKeysDataHelper(attachmentsDataHelper);

                final ContentProviderPropertiesDataHelper propertiesDataHelper =
                        new ContentProviderPropertiesDataHelper();

                // CUSTOM FIELDS
                final ContentProviderOptionsDataHelper optionsDataHelper = new ContentProviderOptionsDataHelper();
                final ContentProviderCustomFieldsDataHelper customFieldsDataHelper
                        = new ContentProviderCustomFieldsDataHelper(optionsDataHelper);

                final ContentProviderArrangementsDataHelper arrangementsDataHelper = new
                        ContentProviderArrangementsDataHelper(attachmentsDataHelper,
                        propertiesDataHelper, keysDataHelper,
                        customFieldsDataHelper);

                final ContentProviderSongsDataHelper songsDataHelper = new
                        ContentProviderSongsDataHelper(attachmentsDataHelper, propertiesDataHelper,
                        arrangementsDataHelper, customFieldsDataHelper);

                final ContentProviderPlanItemNotesDataHelper planItemNotesDataHelper = new
                        ContentProviderPlanItemNotesDataHelper();

                final ContentProviderPlanItemTimesDataHelper planItemTimesDataHelper = new
                        ContentProviderPlanItemTimesDataHelper();

                final ContentProviderMediasDataHelper mediasDataHelper = new
                        ContentProviderMediasDataHelper(attachmentsDataHelper, propertiesDataHelper, customFieldsDataHelper);

                final ContentProviderPlanItemMediasDataHelper planItemMediasDataHelper = new
                        ContentProviderPlanItemMediasDataHelper(mediasDataHelper);

                // This local shadows the field of the same name, as do the plan item times local
                // above and the notes, times, positions and people locals below. So this method
                // fills none of those cached fields, and their own create methods still build
                // separate instances.
                final ContentProviderPlanItemsDataHelper planItemsDataHelper = new
                        ContentProviderPlanItemsDataHelper(keysDataHelper, arrangementsDataHelper,
                        songsDataHelper, planItemNotesDataHelper, planItemTimesDataHelper,
                        planItemMediasDataHelper, mediasDataHelper,
                        attachmentsDataHelper);

                final ContentProviderPlanNotesDataHelper planNotesDataHelper = new ContentProviderPlanNotesDataHelper();

                ContentProviderSeriesDataHelper seriesDataHelper = new ContentProviderSeriesDataHelper();

                final ContentProviderPlanNoteCategoriesDataHelper planNoteCategoriesDataHelper =
                        new ContentProviderPlanNoteCategoriesDataHelper();

                final ContentProviderCategoryPositionsDataHelper categoryPositionsDataHelper =
                        new ContentProviderCategoryPositionsDataHelper();

                // Shared by the plan times, plan people and service types helpers built below, as
                // is the regular service times helper.
                final ContentProviderPlanPersonCategoriesDataHelper planPersonCategoriesDataHelper =
                        new
                                ContentProviderPlanPersonCategoriesDataHelper(categoryPositionsDataHelper);

                final ContentProviderMinistryTimeSplitTeamsAttributesDataHelper ministryTimeSplitTeamsAttributesDataHelper = new
                        ContentProviderMinistryTimeSplitTeamsAttributesDataHelper();

                final ContentProviderRegularServiceTimesDataHelper regularServiceTimesDataHelper = new
                        ContentProviderRegularServiceTimesDataHelper();

                final ContentProviderPlanTimesDataHelper planTimesDataHelper = new
                        ContentProviderPlanTimesDataHelper(planPersonCategoriesDataHelper,
                        ministryTimeSplitTeamsAttributesDataHelper,
                        regularServiceTimesDataHelper);

                final ContentProviderPlanPositionsDataHelper planPositionsDataHelper = new
                        ContentProviderPlanPositionsDataHelper();

                final ContentProviderPlanPeopleDataHelper planPeopleDataHelper = new
                        ContentProviderPlanPeopleDataHelper(
                        planPersonCategoriesDataHelper,
                        planPositionsDataHelper,
                        categoryPositionsDataHelper,
                        planTimesDataHelper);

                // Service types take note categories, person categories, attachments and regular
                // service times. The organization helper takes service types, and the linked
                // accounts helper takes the organization helper, so these three must be built in
                // this order.
                final ContentProviderServiceTypesDataHelper serviceTypesDataHelper = new
                        ContentProviderServiceTypesDataHelper(
                        planNoteCategoriesDataHelper,
                        planPersonCategoriesDataHelper,
                        attachmentsDataHelper,
                        regularServiceTimesDataHelper);

                final ContentProviderOrganizationDataHelper organizationDataHelper = new
                        ContentProviderOrganizationDataHelper(
                        serviceTypesDataHelper);

                final ContentProviderLinkedAccountsDataHelper linkedAccountsDataHelper = new
                        ContentProviderLinkedAccountsDataHelper(organizationDataHelper);

                // These two come from the media and people factories' getInstance methods rather
                // than being built here, so the plans helper receives whatever those factories
                // return.
                final AudioPlayListItemsDataHelper audioPlayListItemsDataHelper =
                        MediasDataHelperFactory.getInstance().createAudioPlayListItemsDataHelper();

                final PeopleDataHelper peopleDataHelper =
                        PeopleDataHelperFactory.getInstance().createPeopleDataHelper();

                // Goes through this factory's own getter, so the plans helper gets the cached
                // signup sheet categories instance that every other caller also sees, unlike the
                // locally built helpers above.
                final PlanSignupSheetCategoriesDataHelper planSignupSheetCategoriesDataHelper =
                        PlanDataHelperFactory.getInstance().createPlanSignupSheetCategoriesDataHelper();

                // Thirteen dependencies are passed; only this final object is stored in the field.
                plansDataHelper = new ContentProviderPlansDataHelper(
                        planPeopleDataHelper,
                        planPositionsDataHelper,
                        planItemsDataHelper,
                        planNotesDataHelper,
                        planTimesDataHelper,
                        attachmentsDataHelper,
                        seriesDataHelper,
                        serviceTypesDataHelper,
                        organizationDataHelper,
                        linkedAccountsDataHelper,
                        audioPlayListItemsDataHelper,
                        peopleDataHelper,
                        planSignupSheetCategoriesDataHelper
                );
            }
        }
        return plansDataHelper;
    }

    /**
     * Builds a saved plans helper with no dependencies on first use and returns that instance
     * afterwards.
     */
    public SavedPlansDataHelper createSavedPlansDataHelper() {
        synchronized (savedPlansDataHelperLock) {
            if (savedPlansDataHelper == null) {
                savedPlansDataHelper = new ContentProviderSavedPlansDataHelper();
            }
        }
        return savedPlansDataHelper;
    }

    /**
     * Private, so the instance held by the holder is the only one and the cached fields are shared
     * by every caller of getInstance.
     */
    private PlanDataHelperFactory() {

    }

    private static class PlanDataHelperFactoryHolder {

        /**
         * Assigned when the holder class is initialized, which happens on its first use in
         * getInstance rather than when the outer class loads.
         */
        private static PlanDataHelperFactory uniqueInstance = new PlanDataHelperFactory();

        static PlanDataHelperFactory getUniqueInstance() {
            return uniqueInstance;
        }

    }

}
