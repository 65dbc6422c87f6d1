/*
 * Keeps the local people data in step with the People API. Each repository method queues a task on
 * the executor group named "People". That task downloads through peopleApi and passes the result
 * to the matching data helper, so callers get nothing back and see results only through what the
 * helpers save. Person and combined-availability downloads are wrapped in a resource-status row:
 * it is created before the request, its refreshing and saving flags are updated as the work goes
 * on, and it is deleted at the end. getPerson can also queue the message and availability tasks,
 * and fetches the schedule and available signups in its own task.
 */
package com.elrinix.pco.repositories;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.people.AvailabilityConflictsDataHelper;
import com.elrinix.pco.content.people.AvailableSignupsDataHelper;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public class PeopleRepositoryProcessor implements PeopleRepository {
    /**
     * The executor is the only dependency passed in. The helpers and the API client all come from
     * the factories' getInstance() objects.
     */
    private final ExecutorProvider executorProvider;

    private ResourcesDataHelper resourcesDataHelper;
    private PeopleDataHelper peopleDataHelper;
    private PlansDataHelper plansDataHelper;
    private AvailabilityConflictsDataHelper availabilityConflictsDataHelper;
    private ContactDataHelper contactDataHelper;
    private AvailableSignupsDataHelper availableSignupsDataHelper;
    private MessagesDataHelper messagesDataHelper;
    @SuppressWarnings("unused")
    private PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper;

    private PeopleApi peopleApi;

    /**
     * The executorProvider is stored as given, so a null value fails only later, when the first
     * method calls getProcessingGroupExecutor.
     */
    public PeopleRepositoryProcessor(ExecutorProvider executorProvider) {
        resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
        peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
        plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();
        availabilityConflictsDataHelper = PeopleDataHelperFactory.getInstance().createAvailabilityConflictsDataHelper();
        contactDataHelper = PeopleDataHelperFactory.getInstance().createContactDataHelper();
        availableSignupsDataHelper = PeopleDataHelperFactory.getInstance().createAvailableSignupsDataHelper();
        messagesDataHelper = PeopleDataHelperFactory.getInstance().createMessagesDataHelper();
        personPlanPersonCategoriesDataHelper = PeopleDataHelperFactory.getInstance().createPersonPlanPersonCategoriesDataHelper();

        peopleApi = ApiFactory.getInstance().createPeopleApi();

        this.executorProvider = executorProvider;
    }

    @Override
    public void getAvailableSignups(final int personId, final Context context) {
        // Work runs on the "People" group executor, so the caller returns at once. Any exception
        // from the API or the save is raised on that executor's thread, not to the caller.
        executorProvider.getProcessingGroupExecutor("People").execute(new Runnable() {
            @Override
            public void run() {
                // A personId of -1 means no person, and the task then finishes without a request.
                if (personId != -1) {
                    List<AvailableSignup> availableSignups = peopleApi.getAvailableSignups(context, personId);
                    availableSignupsDataHelper.saveAvailableSignups(availableSignups, context);
                }
            }
        });
    }

    @Override
    public void getCarriers(final boolean mustDownload, final Context context) {
        executorProvider.getProcessingGroupExecutor("People").execute(new Runnable() {
            @Override
            public void run() {
                // Without mustDownload the task does nothing; unlike getPerson, it makes no check
                // of cached rows.
                if (mustDownload) {
                    List<Carrier> carriers = peopleApi.getCarriers(context);
                    contactDataHelper.saveCarriers(carriers, context);
                }
            }
        });
    }

    @Override
    public void getPerson(final boolean mustDownload, final int personId, final int organizationId,
                          final boolean doMessages, final boolean doAvailabilities, final boolean doSchedule,
                          final Context context) {
        executorProvider.getProcessingGroupExecutor("People").execute(new Runnable() {
            @Override
            public void run() {
                // Both ids must be set; if either is -1, nothing is counted, queried or
                // downloaded.
                if (personId != -1 && organizationId != -1) {
                    int personCount = peopleDataHelper.getPersonCount(organizationId, personId, context);
                    // Downloads when forced or when nothing is cached. For example, mustDownload
                    // false with a count of 0 still downloads, while a count of 2 skips all work,
                    // including messages and schedule.
                    if (mustDownload || (personCount == 0)) {
                        // The status row is created before the request, so the finally block below
                        // has a row to delete whichever later step throws.
                        Uri resourcesUri = resourcesDataHelper.insertResourceStatus("person", personId, true, false, context);
                        try {
                            Person person;
                            int currentId = peopleDataHelper.getCurrentPersonId(context);
                            // The signed-in person is fetched through getMe instead of by id, and
                            // currentId is reused below to decide whether signups are fetched.
                            if (personId == currentId) {
                                person = peopleApi.getMe(context);
                            } else {
                                person = peopleApi.getPerson(context, personId);
                            }
                            // The refreshing flag is cleared before the null check, so it is
                            // cleared even when no person came back.
                            resourcesDataHelper.updateRefreshingFromServerResourceStatus(resourcesUri, false, context);
                            // A null person skips the save and every follow-up download, but the
                            // finally still removes the status row.
                            if (person != null) {
                                resourcesDataHelper.updateSavingContentResourceStatus(resourcesUri, true, context);
                                // The saving flag is set only around savePerson; the downloads
                                // after it run with the flag already cleared.
                                peopleDataHelper.savePerson(person, organizationId, false, context);
                                resourcesDataHelper.updateSavingContentResourceStatus(resourcesUri, false, context);
                                // Each of these calls queues a separate task on the same executor,
                                // so that work is not covered by this try/finally and can still be
                                // running after the status row is deleted.
                                if (doMessages) {
                                    getPersonSentMessages(mustDownload, personId, context);
                                    getPersonReceivedMessages(mustDownload, personId, context);
                                }
                                if (doAvailabilities) {
                                    getPersonAvailabilitiesCombined(mustDownload, personId, context);
                                }
                                if (doSchedule) {
                                    // Unlike messages, the schedule is downloaded inside this
                                    // task. It does not check mustDownload, because this point is
                                    // reached only after a person download.
                                    List<Plan> personPlans = peopleApi.getPersonSchedule(context, personId);
                                    if (personId == currentId) {
                                        // Available signups are downloaded only for the signed-in
                                        // person, and are saved before the schedule plans.
                                        List<AvailableSignup> availableSignups = peopleApi.getAvailableSignups(context, personId);
                                        availableSignupsDataHelper.saveAvailableSignups(availableSignups, context);
                                    }
                                    plansDataHelper.savePersonSchedulePlans(personPlans, personId, context);
                                }
                            }
                        } finally {
                            // Runs after success, a null person or an exception, so no status row
                            // for this person outlives the task.
                            resourcesDataHelper.deleteFromResoureStatus("person", personId, context);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void getPersonAvailabilitiesCombined(final boolean mustDownload, final int personId, final Context context) {
        executorProvider.getProcessingGroupExecutor("People").execute(new Runnable() {
            @Override
            public void run() {
                if (personId != -1) {
                    // Downloads only when asked; with mustDownload false the task does nothing,
                    // and there is no cached-count check as in getPerson.
                    if (mustDownload) {
                        // The same key string is used for the insert here and the delete in the
                        // finally; both must match for the row to be removed.
                        Uri resourcesUri = resourcesDataHelper.insertResourceStatus("availabilies_combined", personId, true, false, context);
                        try {
                            List<AvailabilityConflict> availabilityConflicts = peopleApi.getPersonCombinedAvailabilities(context, personId);
                            resourcesDataHelper.updateRefreshingFromServerResourceStatus(resourcesUri, false, context);
                            resourcesDataHelper.updateSavingContentResourceStatus(resourcesUri, true, context);
                            availabilityConflictsDataHelper.saveAvailabilityConflicts(personId, availabilityConflicts, context);
                            resourcesDataHelper.updateSavingContentResourceStatus(resourcesUri, false, context);
                        } finally {
                            resourcesDataHelper.deleteFromResoureStatus("availabilies_combined", personId, context);
                        }
                    }
                }
            }
        });
    }

    public void getPersonReceivedMessages(final boolean mustDownload, final int personId, final Context context) {
        executorProvider.getProcessingGroupExecutor("People").execute(new Runnable() {
            @Override
            public void run() {
                if (personId != -1) {
                    if (mustDownload) {
                        List<Message> receivedMessages = peopleApi.getReceivedMessages(context, personId);
                        messagesDataHelper.saveReceivedMessages(receivedMessages, personId, context);
                    }
                }
            }
        });
    }

    /**
     * Works the same way as getPersonReceivedMessages but for sent messages: it skips a -1 id and
     * does nothing unless mustDownload is true.
     */
    public void getPersonSentMessages(final boolean mustDownload, final int personId, final Context context) {
        executorProvider.getProcessingGroupExecutor("People").execute(new Runnable() {
            @Override
            public void run() {
                if (personId != -1) {
                    if (mustDownload) {
                        List<Message> sentMessages = peopleApi.getSentMessages(context, personId);
                        messagesDataHelper.saveSentMessages(sentMessages, personId, context);
                    }
                }
            }
        });
    }

    @Override
    public void updateLastLogin(final Context context) {
        executorProvider.getProcessingGroupExecutor("People").execute(new Runnable() {
            @Override
            public void run() {
                // Sends the request with no id check and saves nothing locally; it needs only the
                // context.
                peopleApi.updateLastLogin(context);
            }
        });
    }
}
