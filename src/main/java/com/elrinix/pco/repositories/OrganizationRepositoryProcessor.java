/*
 * Sets up an organization session on background threads and keeps the organization, linked
 * accounts, current person and saved logins in local storage. Each public method queues its work
 * on the "Organization" processing-group executor and returns at once. Results are written through
 * the data helpers rather than returned to the caller. A static flag guarded by a static lock
 * allows only one getOrganization task to be pending across all instances. initializeApp runs its
 * network calls and saves in a fixed order, and only then starts the follow-up fetches, including
 * calls into the passed PeopleRepository.
 */
package com.elrinix.pco.repositories;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationResourceDataHelper;
import com.elrinix.pco.content.organization.PlanItemNoteCategoriesDataHelper;
import com.elrinix.pco.content.organization.PlanNoteCategoriesDataHelper;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.organization.PlanTemplatesDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.organization.TeamLeadersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelperFactory;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.SavedLogin;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Data helpers and API clients are created once in the constructor and reused by every queued
 * task, so tasks running at the same time share these instances.
 */
public class OrganizationRepositoryProcessor implements OrganizationRepository {

    private SavedLoginsDataHelper savedLoginsDataHelper;
    private ResourcesDataHelper resourcesDataHelper;
    private OrganizationResourceDataHelper organizationResourceDataHelper;
    private OrganizationDataHelper organizationDataHelper;
    private ServiceTypesDataHelper serviceTypesDataHelper;
    private PlanItemNoteCategoriesDataHelper planItemNoteCategoriesDataHelper;
    private PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper;
    private PeopleDataHelper peopleDataHelper;
    private PlansDataHelper plansDataHelper;
    private LinkedAccountsDataHelper linkedAccountsDataHelper;
    private PlanTemplatesDataHelper planTemplatesDataHelper;
    private PlanNoteCategoriesDataHelper planNoteCategoriesDataHelper;
    private OrganizationApi organizationApi;
    private PeopleApi peopleApi;
    private CustomFieldsDataHelper customFieldsDataHelper;
    private TeamLeadersDataHelper teamLeadersDataHelper;
    /**
     * Looked up by group name "Organization" in every method, so all of this class's work goes to
     * that group's executor.
     */
    private final ExecutorProvider executorProvider;

    /**
     * Static, so a pending getOrganization request on one instance also blocks requests made
     * through any other instance.
     */
    private final static Object getOrganizationRequestLock = new Object();
    private static boolean getOrganizationRequestPending = false;

    /**
     * Only gathers collaborators from the singleton factories; no data is read or fetched until a
     * method is called.
     */
    public OrganizationRepositoryProcessor(ExecutorProvider executorProvider) {
        savedLoginsDataHelper = SharedDataHelperFactory.getInstance().createSavedLoginsDataHelper();
        resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
        organizationResourceDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationResourceDataHelper();
        organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();
        serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper();
        planItemNoteCategoriesDataHelper = OrganizationDataHelperFactory.getInstance().createPlanItemNoteCategoriesDataHelper();
        planPersonCategoriesDataHelper = OrganizationDataHelperFactory.getInstance().createPlanPersonCategoriesDataHelper();
        peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
        plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();
        linkedAccountsDataHelper = OrganizationDataHelperFactory.getInstance().createLinkedAccountsDataHelper();
        planTemplatesDataHelper = OrganizationDataHelperFactory.getInstance().createPlanTemplatesDataHelper();
        planNoteCategoriesDataHelper = OrganizationDataHelperFactory.getInstance().createPlanNoteCategoriesDataHelper();
        organizationApi = ApiFactory.getInstance().createOrganizationApi();
        peopleApi = ApiFactory.getInstance().createPeopleApi();
        customFieldsDataHelper = PropertiesDataHelperFactory.getInstance().createCustomFieldsDataHelper();
        teamLeadersDataHelper = OrganizationDataHelperFactory.getInstance().createTeamLeadersDataHelper();
        this.executorProvider = executorProvider;
    }

    @Override
    public void clearSavedLogins(final Context context) {
        // The call returns before the logins are cleared, so a caller that reads saved logins
        // right after may still see them.
        ExecutorService processingExecutor = executorProvider.getProcessingGroupExecutor("Organization");
        processingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                savedLoginsDataHelper.clearSavedLogins(context);
            }
        });
    }

    @Override
    public void getLinkedAccounts(final int personId, final boolean shouldFetch, final Context context) {
        ExecutorService processingExecutor = executorProvider.getProcessingGroupExecutor("Organization");
        processingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // If shouldFetch is false or personId is -1, the task does nothing; no cached data
                // is read or written here.
                if (shouldFetch && personId != -1) {
                    List<LinkedAccount> linkedAccounts = organizationApi.getLinkedAccounts(context, personId);
                    // The current login is appended after the fetch and before the save, so the
                    // stored list holds the current account together with the linked ones.
                    addCurrentLinkedAccount(linkedAccounts, peopleDataHelper, organizationDataHelper, context);
                    linkedAccountsDataHelper.savedLinkedAccounts(linkedAccounts, context);
                }

            }
        });
    }

    private void addCurrentLinkedAccount(List<LinkedAccount> linkedAccounts, PeopleDataHelper peopleDataHelper, OrganizationDataHelper organizationDataHelper, Context context) {
        // The current account is added only when at least one linked account came back; an empty
        // list is saved empty and a null list is passed on as null.
        if (linkedAccounts != null && linkedAccounts.size() > 0) {
            LinkedAccount curLinkedAccount = new LinkedAccount();
            curLinkedAccount.setId(peopleDataHelper.getCurrentPersonId(context));
            curLinkedAccount.setName(peopleDataHelper.getCurrentPersonName(context));
            curLinkedAccount.setOrganizationId(organizationDataHelper.getCurrentOrganizationId(context));
            curLinkedAccount.setOrganizationName(organizationDataHelper.getCurrentOrganizationName(context));
            // Adds to the list it is given, so the list returned by the API must be mutable.
            linkedAccounts.add(curLinkedAccount);
        }
    }

    @Override
    public void getOrganization(final boolean shouldFetch, final boolean forceFullSync, final Context context) {
        // The check and the set happen inside one lock, so two calls arriving together cannot both
        // queue a task. A call made while a task is pending is dropped, not deferred, even if it
        // asks for forceFullSync.
        synchronized (getOrganizationRequestLock) {
            if(getOrganizationRequestPending) {
                return;
            } else {
                getOrganizationRequestPending = true;
            }
        }
        ExecutorService processingExecutor = executorProvider.getProcessingGroupExecutor("Organization");
        processingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (shouldFetch) {
                        // The status row records the phases in order: refreshing from the server,
                        // then saving content, each flag set and then cleared as its step ends.
                        Uri resourceStatusUri = resourcesDataHelper.insertResourceStatus("organization", 0, true, false, context);
                        try {
                            Organization organization = organizationApi.getOrganization(context, forceFullSync);
                            resourcesDataHelper.updateRefreshingFromServerResourceStatus(resourceStatusUri, false, context);
                            resourcesDataHelper.updateSavingContentResourceStatus(resourceStatusUri, true, context);
                            organizationDataHelper.saveOrganization(organization, forceFullSync, context);
                            resourcesDataHelper.updateSavingContentResourceStatus(resourceStatusUri, false, context);
                        } finally {
                            // Runs even if the fetch or the save throws, so the status row never
                            // outlives the request. The row is deleted by name "organization" and
                            // 0, not by the returned Uri.
                            resourcesDataHelper.deleteFromResoureStatus("organization", 0, context);
                        }
                    }
                } finally {
                    // Clears the flag on every path, including shouldFetch false and exceptions;
                    // without this, every later getOrganization call would return early forever.
                    setGetOrganizationRequestPending(false);
                }
            }
        });
    }

    /**
     * Writes under the same lock that getOrganization reads under, so the next caller sees the
     * cleared flag.
     */
    private static void setGetOrganizationRequestPending(boolean pending) {
        synchronized (getOrganizationRequestLock) {
            getOrganizationRequestPending = pending;
        }
    }


    @Override
    public void initializeApp(final PeopleRepository peopleRepository, final Context context) {
        ExecutorService processingExecutor = executorProvider.getProcessingGroupExecutor("Organization");
        processingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Wipes every resource status first, so no stale "refreshing" or "saving" state
                // from an earlier session survives startup.
                resourcesDataHelper.clearAllResourceStatuses(context);

                // Always requests a full sync (true), unlike getOrganization, where the caller
                // chooses.
                Organization organization = organizationApi.getOrganization(context, true);
                // If either the organization or the current person comes back null, nothing is
                // saved and no follow-up fetch is started.
                if(organization != null) {
                    Person currentPerson = peopleApi.getMe(context);
                    if (currentPerson != null) {
                        peopleDataHelper.saveCurrentPerson(context, currentPerson);
                        organizationDataHelper.saveOrganization(organization, true, context);
                        // Saved after the organization itself, so the stored organization row
                        // exists before its id is marked as logged in.
                        organizationResourceDataHelper.saveLoggedInOrganizationId(organization.getId(), context);

                        // Fetched inline within this task, so the list is stored before the
                        // schedule is fetched. The call at 200 later queues a separate
                        // linked-accounts task.
                        List<LinkedAccount> linkedAccounts = organizationApi.getLinkedAccounts(context, currentPerson.getId());
                        addCurrentLinkedAccount(linkedAccounts, peopleDataHelper, organizationDataHelper, context);
                        linkedAccountsDataHelper.savedLinkedAccounts(linkedAccounts, context);

                        // The current person is saved here both as the current person and as a
                        // person of the organization.
                        peopleDataHelper.savePerson(currentPerson, organization.getId(), false, context);

                        List<Plan> plans = peopleApi.getPersonSchedule(context, currentPerson.getId());
                        plansDataHelper.savePersonSchedulePlans(plans, currentPerson.getId(), context);

                        // Looked up by person id and organization id. Only an existing saved login
                        // is refreshed; none is created here when the lookup returns null.
                        SavedLogin savedLogin = savedLoginsDataHelper.getSavedLogin(currentPerson.getId(), organization.getId(), context);
                        if (savedLogin != null) {
                            savedLogin.setPersonName(currentPerson.getName());
                            savedLogin.setPersonId(currentPerson.getId());
                            savedLogin.setOrganizationName(organization.getName());
                            savedLogin.setOrganizationId(organization.getId());
                            // Copies the current OAuth token, secret and raw response into the
                            // saved login so that this session can be restored from it later.
                            savedLogin.setOauthToken(ApiUtils.getInstance().getOAuthToken(context));
                            savedLogin.setOauthTokenSecret(ApiUtils.getInstance().getOAuthTokenSecret(context));
                            savedLogin.setOauthTokenRawResponse(ApiUtils.getInstance().getOAuthTokenRawResponse(context));
                            savedLogin.setPreviousSessionDate(ApiDateUtils.generateSavedLoginLastSessionDate());
                            savedLoginsDataHelper.saveSavedLogin(savedLogin, context);
                        }

                        // These run only after the organization, person, schedule and saved login
                        // above are stored; getLinkedAccounts queues a new task instead of running
                        // inline.
                        getLinkedAccounts(currentPerson.getId(), true, context);
                        peopleRepository.getCarriers(true, context);
                        peopleRepository.getAvailableSignups(currentPerson.getId(), context);
                        peopleRepository.getPersonAvailabilitiesCombined(true, currentPerson.getId(), context);
                    }
                }
            }
        });
    }
}
