/*
 * Process-wide factory that lazily creates one instance of each organization-related data helper
 * and returns that same instance on later calls. getInstance returns the single factory held by a
 * nested holder class. Each create method guards its own field with its own lock object. Two
 * threads racing for the same helper get one instance, while requests for different helpers never
 * block each other. The linked-accounts, organization and service-types methods each build their
 * own full dependency graph, so those graphs share no objects.
 */
package com.elrinix.pco.content.organization;

import com.elrinix.pco.content.attachments.ContentProviderAttachmentsDataHelper;

public class OrganizationDataHelperFactory {

    private Object organizationDataHelperLock = new Object();
    private OrganizationDataHelper organizationDataHelper;

    private Object organizationResourceDataHelperLock = new Object();
    private OrganizationResourceDataHelper organizationResourceDataHelper;

    private Object serviceTypesDataHelperLock = new Object();
    private ServiceTypesDataHelper serviceTypesDataHelper;

    private Object regularServiceTimesDataHelperLock = new Object();

    private Object categoryPositionsDataHelperLock = new Object();


    private Object planItemNoteCategoriesDataHelperLock = new Object();
    private PlanItemNoteCategoriesDataHelper planItemNoteCategoriesDataHelper;

    private Object planNoteCategoriesDataHelperLock = new Object();
    private PlanNoteCategoriesDataHelper planNoteCategoriesDataHelper;

    private Object planPersonCategoriesDataHelperLock = new Object();
    private PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper;

    private Object linkedAccountsDataHelperLock = new Object();
    private LinkedAccountsDataHelper linkedAccountsDataHelper;

    private Object pushNotificationsDataHelperLock = new Object();

    private Object teamLeadersDataHelperLock = new Object();
    private TeamLeadersDataHelper teamLeadersDataHelper;

    private Object planTemplatesDataHelperLock = new Object();
    private PlanTemplatesDataHelper planTemplatesDataHelper;


    /**
     * Private, so the holder's instance is the only one.
     */
    private OrganizationDataHelperFactory() {
    }

    /**
     * The JVM initializes the holder class, and so creates the factory, only on the first call.
     * Class initialization makes that creation thread-safe without any locking here.
     */
    public static final OrganizationDataHelperFactory getInstance() {
        return OrganizationDataHelperFactoryHolder.getUniqueInstance();
    }

    public LinkedAccountsDataHelper createLinkedAccountsDataHelper() {
        // Each helper has its own lock, so this check-then-create runs once per factory for linked
        // accounts and does not wait on other helpers.
        synchronized (linkedAccountsDataHelperLock) {
            if (linkedAccountsDataHelper == null) {
                // Builds the whole chain. Category positions feed person categories. Note
                // categories, person categories, attachments and regular service times feed
                // service types. Service types feed the organization helper, and that feeds linked
                // accounts. The organization and service-types objects made here differ from those
                // returned by createOrganizationDataHelper and createServiceTypesDataHelper.
                ContentProviderCategoryPositionsDataHelper categoryPositionsDataHelper = new ContentProviderCategoryPositionsDataHelper();
                ContentProviderPlanNoteCategoriesDataHelper planNoteCategoriesDataHelper = new ContentProviderPlanNoteCategoriesDataHelper();
                ContentProviderPlanPersonCategoriesDataHelper planPersonCategoriesDataHelper = new ContentProviderPlanPersonCategoriesDataHelper(categoryPositionsDataHelper);
                ContentProviderAttachmentsDataHelper attachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
                ContentProviderRegularServiceTimesDataHelper regularServiceTimesDataHelper = new ContentProviderRegularServiceTimesDataHelper();
                ContentProviderServiceTypesDataHelper serviceTypesDataHelper = new ContentProviderServiceTypesDataHelper(planNoteCategoriesDataHelper, planPersonCategoriesDataHelper, attachmentsDataHelper, regularServiceTimesDataHelper);
                ContentProviderOrganizationDataHelper organizationDataHelper = new ContentProviderOrganizationDataHelper(serviceTypesDataHelper);
                linkedAccountsDataHelper = new ContentProviderLinkedAccountsDataHelper(organizationDataHelper);
            }
        }
        // Read after the lock is released. The field is only ever set inside the lock and is never
        // cleared.
        return linkedAccountsDataHelper;
    }

    public OrganizationDataHelper createOrganizationDataHelper() {
        synchronized (organizationDataHelperLock) {
            if (organizationDataHelper == null) {
                // The same chain as for linked accounts, stopping at the organization helper. Its
                // inner service-types helper is not the one that createServiceTypesDataHelper
                // returns.
                ContentProviderCategoryPositionsDataHelper categoryPositionsDataHelper = new ContentProviderCategoryPositionsDataHelper();
                ContentProviderPlanNoteCategoriesDataHelper planNoteCategoriesDataHelper = new ContentProviderPlanNoteCategoriesDataHelper();
                ContentProviderPlanPersonCategoriesDataHelper planPersonCategoriesDataHelper = new ContentProviderPlanPersonCategoriesDataHelper(categoryPositionsDataHelper);
                ContentProviderAttachmentsDataHelper attachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
                ContentProviderRegularServiceTimesDataHelper regularServiceTimesDataHelper = new ContentProviderRegularServiceTimesDataHelper();
                ContentProviderServiceTypesDataHelper serviceTypesDataHelper = new ContentProviderServiceTypesDataHelper(planNoteCategoriesDataHelper, planPersonCategoriesDataHelper, attachmentsDataHelper, regularServiceTimesDataHelper);
                organizationDataHelper = new ContentProviderOrganizationDataHelper(serviceTypesDataHelper);
            }
        }
        return organizationDataHelper;
    }

    public OrganizationResourceDataHelper createOrganizationResourceDataHelper() {
        synchronized (organizationResourceDataHelperLock) {
            if (organizationResourceDataHelper == null) {
                // Needs no collaborators, so one constructor call under the lock suffices.
                organizationResourceDataHelper = new ContentProviderOrganizationResourceDataHelper();
            }
        }
        return organizationResourceDataHelper;
    }

    public PlanItemNoteCategoriesDataHelper createPlanItemNoteCategoriesDataHelper() {
        synchronized (planItemNoteCategoriesDataHelperLock) {
            if (planItemNoteCategoriesDataHelper == null) {
                planItemNoteCategoriesDataHelper = new ContentProviderPlanItemNoteCategoriesDataHelper();
            }
        }
        return planItemNoteCategoriesDataHelper;
    }

    public PlanNoteCategoriesDataHelper createPlanNoteCategoriesDataHelper() {
        synchronized (planNoteCategoriesDataHelperLock) {
            if (planNoteCategoriesDataHelper == null) {
                planNoteCategoriesDataHelper = new ContentProviderPlanNoteCategoriesDataHelper();
            }
        }
        return planNoteCategoriesDataHelper;
    }

    public PlanPersonCategoriesDataHelper createPlanPersonCategoriesDataHelper() {
        synchronized (planPersonCategoriesDataHelperLock) {
            if (planPersonCategoriesDataHelper == null) {
                // Gets its own category positions helper, separate from those built inside the
                // service-type chains.
                ContentProviderCategoryPositionsDataHelper categoryPositionsDataHelper = new ContentProviderCategoryPositionsDataHelper();
                planPersonCategoriesDataHelper = new ContentProviderPlanPersonCategoriesDataHelper(categoryPositionsDataHelper);
            }
        }
        return planPersonCategoriesDataHelper;
    }

    public PlanTemplatesDataHelper createPlanTemplatesDataHelper() {
        synchronized (planTemplatesDataHelperLock) {
            if (planTemplatesDataHelper == null) {
                planTemplatesDataHelper = new ContentProviderPlanTemplatesDataHelper();
            }
        }
        return planTemplatesDataHelper;
    }

    public ServiceTypesDataHelper createServiceTypesDataHelper() {
        synchronized (serviceTypesDataHelperLock) {
            if (serviceTypesDataHelper == null) {
                // Repeats the inner steps of the organization chain and stops at the service-types
                // helper, so calling both methods yields two distinct service-types objects.
                ContentProviderCategoryPositionsDataHelper categoryPositionsDataHelper = new ContentProviderCategoryPositionsDataHelper();
                ContentProviderPlanNoteCategoriesDataHelper planNoteCategoriesDataHelper = new ContentProviderPlanNoteCategoriesDataHelper();
                ContentProviderPlanPersonCategoriesDataHelper planPersonCategoriesDataHelper = new ContentProviderPlanPersonCategoriesDataHelper(categoryPositionsDataHelper);
                ContentProviderAttachmentsDataHelper attachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
                ContentProviderRegularServiceTimesDataHelper regularServiceTimesDataHelper = new ContentProviderRegularServiceTimesDataHelper();
                serviceTypesDataHelper = new ContentProviderServiceTypesDataHelper(planNoteCategoriesDataHelper, planPersonCategoriesDataHelper, attachmentsDataHelper, regularServiceTimesDataHelper);
            }
        }
        return serviceTypesDataHelper;
    }

    public TeamLeadersDataHelper createTeamLeadersDataHelper() {
        synchronized (teamLeadersDataHelperLock) {
            if (teamLeadersDataHelper == null) {
                teamLeadersDataHelper = new ContentProviderTeamLeadersDataHelper();
            }
        }
        return teamLeadersDataHelper;
    }


    /**
     * Kept as a nested class so the factory is created on the first getUniqueInstance call rather
     * than whenever the outer class loads.
     */
    private static class OrganizationDataHelperFactoryHolder {



        private static OrganizationDataHelperFactory uniqueInstance = new OrganizationDataHelperFactory();

        static OrganizationDataHelperFactory getUniqueInstance() {
            return uniqueInstance;
        }
    }
}
