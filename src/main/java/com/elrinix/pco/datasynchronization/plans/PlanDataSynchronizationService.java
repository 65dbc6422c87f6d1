/*
 * Keeps the local plan data in step with live events from the server. A producer places each raw
 * event string on the static queue that matches its kind, then calls enqueueWork with an intent
 * whose action names that kind. onHandleWork picks the handler from the action, and the handler
 * polls exactly one string from its queue, not from the intent. Most handlers parse the event,
 * check that the parent plan or service type is already stored locally, fetch the current record
 * from the API, write it through a data helper and often refresh the plan's data counts. Failures
 * in any step are caught and logged, so one bad event never stops the service.
 */
package com.elrinix.pco.datasynchronization.plans;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.AvailableSignupsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemTimesDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlanNotesDataHelper;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanPositionsDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.plans.ItemAttachmentLiveEvent;
import com.elrinix.pco.models.plans.NeededPositionLiveEvent;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanContributionsUpdatedLiveEvent;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemLiveEvent;
import com.elrinix.pco.models.plans.PlanItemReorderLiveEvent;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanItemTimeLiveEvent;
import com.elrinix.pco.models.plans.PlanLiveEvent;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.models.plans.PlanNoteLiveEvent;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPersonLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonStatusLiveEvent;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimeLiveEvent;
import com.elrinix.pco.parsing.ApiParserFactory;
import com.elrinix.pco.parsing.plans.PlanLiveEventsParser;
import com.elrinix.pco.utils.JobIdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * JobIntentService for processing incoming live events for plans module
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class PlanDataSynchronizationService extends JobIntentService {

    // Log tag shared by every handler's catch block; it is the fully qualified class name.
    private static String TAG = PlanDataSynchronizationService.class.getName();

    // Each action constant is paired with the queue below it, and the two must be used together:
    // the producer offers the payload to the paired queue before enqueueing an intent with that
    // action. If the order is reversed or the queue is left empty, poll returns null and the
    // handler does nothing.
    public static final String UPDATE_PLANS = "UPDATE_PLANS";
    // Static so the producer and the service instance share it; ConcurrentLinkedQueue lets
    // producers offer from any thread while the worker thread polls.
    public static final ConcurrentLinkedQueue<String> updatePlansWorkQueue = new ConcurrentLinkedQueue<>();
    public static final String UPDATE_PLAN_ITEMS = "UPDATE_PLAN_ITEMS";
    // Holds plan item event strings; a handler takes whichever string is at the head, so order is
    // FIFO across intents, not tied to a particular intent.
    public static final ConcurrentLinkedQueue<String> updatePlanItemsWorkQueue = new ConcurrentLinkedQueue<>();
    public static final String REORDER_PLAN_ITEMS = "REORDER_PLAN_ITEMS";
    public static final ConcurrentLinkedQueue<String> reorderPlanItemsWorkQueue = new ConcurrentLinkedQueue<>();
    public static final String UPDATE_PLAN_ITEM_TIMES = "UPDATE_PLAN_ITEM_TIMES";
    public static final ConcurrentLinkedQueue<String> updatePlanItemTimesWorkQueue = new ConcurrentLinkedQueue<>();
    public static final String UPDATE_PLAN_TIMES = "UPDATE_PLAN_TIMES";
    public static final ConcurrentLinkedQueue<String> updatePlanTimesWorkQueue = new ConcurrentLinkedQueue<>();
    public static final String UPDATE_PLAN_PEOPLE= "UPDATE_PLAN_PEOPLE";
    public static final ConcurrentLinkedQueue<String> updatePlanPeopleWorkQueue = new ConcurrentLinkedQueue<>();
    public static final String UPDATE_NEEDED_POSITIONS= "UPDATE_NEEDED_POSITIONS";
    public static final ConcurrentLinkedQueue<String> updateNeededPositionsWorkQueue = new ConcurrentLinkedQueue<>();
    public static final String UPDATE_PLAN_NOTES= "UPDATE_PLAN_NOTES";
    public static final ConcurrentLinkedQueue<String> updatePlanNotesWorkQueue = new ConcurrentLinkedQueue<>();
    public static final String PLAN_PERSON_STATUS_CHANGED = "PLAN_PERSON_STATUS_CHANGED";
    // Holds status-change events; consumed by planPersonStatusChanged, which also needs
    // organization_id on the intent.
    public static final ConcurrentLinkedQueue<String> planPersonStatusChangedWorkQueue = new ConcurrentLinkedQueue<>();
    public static final String AVAILABLE_SIGNUPS_CHANGED = "AVAILABLE_SIGNUPS_CHANGED";
    // Only the presence of an entry matters here, because availableSignupsChanged never parses the
    // string it polls.
    public static final ConcurrentLinkedQueue<String> availableSignUpsWorkQueue = new ConcurrentLinkedQueue<>();
    public static final String ITEM_ATTACHMENT_CHANGED = "ITEM_ATTACHMENT_CHANGED";
    public static final ConcurrentLinkedQueue<String> itemAttachmentWorkQueue =new ConcurrentLinkedQueue<>();
    public static final String UPDATE_PLAN_CONTRIBUTIONS = "UPDATE_PLAN_CONTRIBUTIONS";
    // Drained by updatePlanContributions, which parses each entry but writes nothing to the local
    // store.
    public static final ConcurrentLinkedQueue<String> updatePlanContributionsWorkQueue =new ConcurrentLinkedQueue<>();

    // The helpers and API clients are created once per service instance when it is constructed and
    // are shared by every handler in that instance.
    private ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper();
    private PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();
    private PlanItemsDataHelper planItemsDataHelper = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();
    private PlanItemTimesDataHelper planItemTimesDataHelper = PlanDataHelperFactory.getInstance().createPlanItemTimesDataHelper();
    private AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    private PlanTimesDataHelper planTimesDataHelper = PlanDataHelperFactory.getInstance().createPlanTimesDataHelper();
    private PlanPeopleDataHelper planPeopleDataHelper = PlanDataHelperFactory.getInstance().createPlanPeopleDataHelper();
    private PlanPositionsDataHelper planPositionsDataHelper = PlanDataHelperFactory.getInstance().createPlanPositionsDataHelper();
    private PlanNotesDataHelper planNotesDataHelper = PlanDataHelperFactory.getInstance().createPlanNotesDataHelper();
    private PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private AvailableSignupsDataHelper availableSignupsDataHelper = PeopleDataHelperFactory.getInstance().createAvailableSignupsDataHelper();
    private PlansApi plansApi = ApiFactory.getInstance().createPlansApi();
    private PeopleApi peopleApi = ApiFactory.getInstance().createPeopleApi();
    // Turns the raw queued strings into typed event objects; a parse failure throws and is caught
    // by the calling handler.
    private PlanLiveEventsParser planLiveEventsParser = ApiParserFactory.getInstance().createPlanLiveEventsParser();

    // Uses each queued entry only as a trigger. It refetches the full list of available signups
    // for the current person and saves it, so several queued triggers each cause a full refetch.
    private void availableSignupsChanged(Intent intent) {
        String liveEventData = availableSignUpsWorkQueue.poll();
        if (liveEventData != null) {
            try {
                // The current person id comes from the local people store, so that person must
                // already be saved for the API call to target the right user.
                List<AvailableSignup> signUps = peopleApi.getAvailableSignups(this, peopleDataHelper.getCurrentPersonId(this));
                availableSignupsDataHelper.saveAvailableSignups(signUps, this);
            } catch (Exception e) {
                // Any failure from the API or the save is logged and the polled trigger is lost;
                // nothing is put back on the queue.
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // JobIntentService expects one job id for every enqueue of this class, so all callers go
    // through this method rather than passing their own id.
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, PlanDataSynchronizationService.class, JobIdManager.getJobId(9, 1), work);
    }

    // Handles attachment events without checking organization_id. For a removal event it deletes
    // the local attachment by id. For any other type it fetches the attachment and saves it, which
    // adds or replaces it. Events for plans that are not stored locally are dropped.
    private void itemAttachmentChanged(Intent intent) {
        String liveEventData = itemAttachmentWorkQueue.poll();
        if (liveEventData != null) {
            try {
                ItemAttachmentLiveEvent event = planLiveEventsParser.parseItemAttachmentLiveEventData(liveEventData);
                // Check to see if parent plan exists
                int planCount = plansDataHelper.getPlanCount(event.getPlanId(), this);
                // A count of zero means the plan was never synced to this device, so there is no
                // local record to attach to and the event is ignored.
                if (planCount != 0) {
                    // The constant is compared on the left, so a null event type takes the
                    // fetch-and-save path instead of throwing.
                    if ("RemoveItemAttachmentLiveEvent".equals(event.getType())) {
                        // Delete attachment
                        attachmentsDataHelper.deleteAttachment(event.getAttachmentId(), this);
                    } else {
                        // Fetch updated version of attachment
                        Attachment attachment = plansApi.getPlanAttachment(this, event.getServiceTypeId(), event.getPlanId(), event.getAttachmentId());
                        // Add/Update
                        attachmentsDataHelper.saveAttachment(attachment, null, this);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // Refreshes one plan person's status. When that person is the current user, it also refreshes
    // the position display times from the person's schedule.
    private void planPersonStatusChanged(Intent intent) {
        // A missing extra reads as 0. Because the poll on the next line runs first, an intent
        // without organization_id still removes and discards one queued string.
        int organizationId = intent.getIntExtra("organization_id", 0);
        String liveEventData = planPersonStatusChangedWorkQueue.poll();
        if (organizationId != 0 && liveEventData != null) {
            try {
                PlanPersonStatusLiveEvent event = planLiveEventsParser.parsePlanPersonStatusLiveEventData(liveEventData);
                // Check to see if parent plan exists
                int planCount = plansDataHelper.getPlanCount(event.getPlanId(), this);
                if (planCount != 0) {
                    // Fetch updated version of plan person
                    PlanPerson planPerson = plansApi.getPlanPerson(this, event.getServiceTypeId(), event.getPlanId(), event.getPlanPersonId());
                    if (planPerson != null) {
                        // Update plan person status in local DB
                        planPeopleDataHelper.updatePlanPersonStatus(event.getPlanId(), event.getPlanPersonId(), planPerson.getStatus(), this);
                        // Check to see if plan person belongs to current user
                        if (planPerson.getPersonId() == peopleDataHelper.getCurrentPersonId(this)) {
                            // Fetch schedule information
                            Schedule schedule = peopleApi.getPersonSchedule(this, planPerson.getPersonId(), Integer.toString(planPerson.getId()));
                            if (schedule != null) {
                                // Update plan person position display times
                                planPeopleDataHelper.updatePlanPersonPositionDisplayTimes(event.getPlanId(), event.getPlanPersonId(), schedule.getPositionDisplayTimes(), this);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // Replaces the local ordering of a plan's items with the server's. It fetches every item of
    // the plan and passes their ids and sequences as two index-aligned lists.
    private void reorderPlanItems(Intent intent) {
        String liveEventData = reorderPlanItemsWorkQueue.poll();
        if (liveEventData != null) {
            try {
                PlanItemReorderLiveEvent event = planLiveEventsParser.parsePlanItemReorderLiveEventData(liveEventData);

                // Check to see if parent plan exists
                int planCount = plansDataHelper.getPlanCount(event.getPlanId(), this);
                if (planCount != 0) {
                    // Fetch latest plan item orderings
                    List<PlanItem> planItems = plansApi.getPlanItems(this, event.getServiceTypeId(), event.getPlanId(), false);
                    // These lists stay parallel: position i in both refers to the same item. For
                    // example, items with ids 11 and 12 and sequences 2 and 1 give ids [11, 12]
                    // and sequences [2, 1], so the DB stores item 11 second.
                    ArrayList<Integer> planItemIds = new ArrayList<Integer>();
                    ArrayList<Integer> planItemSequences = new ArrayList<Integer>();
                    for (PlanItem planItem : planItems) {
                        planItemIds.add(planItem.getId());
                        planItemSequences.add(planItem.getSequence());
                    }
                    // Update their orderings in DB
                    plansDataHelper.updatePlanItemOrder(event.getPlanId(), planItemIds, planItemSequences, this);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // Syncs a needed position after an event about it. A destroy event deletes it by id. Otherwise
    // the fetched position is deleted when its quantity is 0, updated in place when a row exists,
    // or inserted after the matching people-position row is cleared. The plan's data counts are
    // refreshed after every branch, including the destroy branch.
    private void updateNeededPositions(Intent intent) {
        int organizationId = intent.getIntExtra("organization_id", 0);
        String liveEventData = updateNeededPositionsWorkQueue.poll();
        if (organizationId != 0 && liveEventData != null) {
            try {
                NeededPositionLiveEvent event = planLiveEventsParser.parseNeededPositionLiveEventData(liveEventData);
                // Check to see if parent plan exists
                int planCount = plansDataHelper.getPlanCount(event.getPlanId(), this);
                if (planCount != 0) {
                    if ("NeededPositionDestroyedLiveEvent".equals(event.getType())) {
                        // delete the needed position in the local db
                        planPositionsDataHelper.deletePlanPosition(event.getPlanId(), event.getNeededPositionId(), this);
                    } else {
                        // fetch the updated needed position
                        PlanPosition planPosition = plansApi.getNeededPosition(this, event.getServiceTypeId(), event.getPlanId(), event.getNeededPositionId());
                        if (planPosition != null) {
                            // if quantity 0 treat as delete
                            if (planPosition.getQuantity() == 0) {
                                // The null check comes first because the string is compared on the
                                // right-hand side.
                                if (planPosition.getCategoryScheduleTo() != null && planPosition.getCategoryScheduleTo().equals("time")) {
                                    planPositionsDataHelper.deletePlanPosition(event.getPlanId(), planPosition.getCategoryId(), planPosition.getTimeId(), planPosition.getPosition(), this);
                                } else {
                                    planPositionsDataHelper.deletePlanPosition(event.getPlanId(), planPosition.getCategoryId(), planPosition.getPosition(), this);
                                }
                            } else {
                                // This returns the number of rows changed. Zero means no
                                // needed-position row with this id is stored locally yet.
                                int rows = planPositionsDataHelper.updatePlanPositionQuantity(event.getPlanId(), planPosition.getId(), planPosition.getQuantity(), this);
                                if (rows == 0) {
                                    // Needed position did not exist yet,
                                    // delete existing people position and insert
                                    if (planPosition.getCategoryScheduleTo() != null && planPosition.getCategoryScheduleTo().equals("time")) {
                                        planPositionsDataHelper.deletePlanPosition(event.getPlanId(), planPosition.getCategoryId(), planPosition.getTimeId(), planPosition.getPosition(), this);
                                    } else {
                                        planPositionsDataHelper.deletePlanPosition(event.getPlanId(), planPosition.getCategoryId(), planPosition.getPosition(), this);
                                    }
                                    // Deleting first keeps a people-position row and the new
                                    // needed-position row for the same category, time and position
                                    // from both existing locally.
                                    planPositionsDataHelper.savePlanPosition(planPosition, this);
                                }
                            }
                        }
                    }
                    // update local db with plan data counts
                    Plan plan = plansApi.getPlan(this, event.getServiceTypeId(), event.getPlanId());
                    plansDataHelper.savePlanDataCounts(plan, this);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // Parses the event and looks up the plan count, but the result is discarded and nothing is
    // fetched or stored. Its only lasting effect is removing one entry from the queue.
    private void updatePlanContributions(Intent intent) {
        String liveEventData = updatePlanContributionsWorkQueue.poll();
        if (liveEventData != null) {
            try {
                PlanContributionsUpdatedLiveEvent planContributionsUpdatedLiveEvent = planLiveEventsParser.parsePlanContributionsUpdatedLiveEventData(liveEventData);
                // Only looks up the plan; nothing is stored
                plansDataHelper.getPlanCount(planContributionsUpdatedLiveEvent.getPlanId(), this);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // Saves one item time only when both its plan and its parent item are already stored locally.
    // It neither checks organization_id nor refreshes plan counts.
    private void updatePlanItemTimes(Intent intent) {
        String liveEventData = updatePlanItemTimesWorkQueue.poll();
        if (liveEventData != null) {
            try {
                PlanItemTimeLiveEvent planItemTimeLiveEvent = planLiveEventsParser.parsePlanItemTimeLiveEventData(liveEventData);
                // Check to see if parent plan exists
                int planCount = plansDataHelper.getPlanCount(planItemTimeLiveEvent.getPlanId(), this);
                if (planCount != 0) {
                    // Check to see if parent plan item exists
                    int planItemCount = planItemsDataHelper.getPlanItemCountForPlanItemId(planItemTimeLiveEvent.getItemId(), this);
                    if (planItemCount != 0) {
                        PlanItemTime planItemTime = plansApi.getPlanItemTime(this, planItemTimeLiveEvent.getServiceTypeId(), planItemTimeLiveEvent.getPlanId(), planItemTimeLiveEvent.getItemId(), planItemTimeLiveEvent.getItemTimeId());
                        planItemTimesDataHelper.savePlanItemTime(planItemTime, this);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // Handles plan item events. A destroy event removes the item locally. Any other type refetches
    // the item and saves it under the intent's organization id. Either way the plan's counts are
    // refreshed.
    private void updatePlanItems(Intent intent) {
        int organizationId = intent.getIntExtra("organization_id", 0);
        String liveEventData = updatePlanItemsWorkQueue.poll();
        if (organizationId != 0 && liveEventData != null) {
            try {
                PlanItemLiveEvent planItemLiveEvent = planLiveEventsParser.parsePlanItemLiveEventData(liveEventData);
                // Check to see if parent plan exists
                int planCount = plansDataHelper.getPlanCount(planItemLiveEvent.getPlanId(), this);
                if (planCount != 0) {
                    if ("DestroyItemLiveEvent".equals(planItemLiveEvent.getType())) {
                        // flag the plan item for delete in the local db
                        planItemsDataHelper.deletePlanItem(planItemLiveEvent.getPlanId(), planItemLiveEvent.getItemId(), this);
                    } else {
                        // fetch the updated plan item
                        PlanItem planItem = plansApi.getPlanItem(this, planItemLiveEvent.getServiceTypeId(), planItemLiveEvent.getPlanId(), planItemLiveEvent.getItemId());
                        if (planItem != null) {
                            // update it in the local db
                            planItemsDataHelper.savePlanItem(planItem, organizationId, null, this);
                        }
                    }
                    // update local db with plan data counts
                    Plan plan = plansApi.getPlan(this, planItemLiveEvent.getServiceTypeId(), planItemLiveEvent.getPlanId());
                    plansDataHelper.savePlanDataCounts(plan, this);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // A note event resyncs every note of the plan, not just the note named in the event. A destroy
    // event only flags that one note as deleted. In both cases the plan counts are refreshed
    // afterward.
    private void updatePlanNotes(Intent intent) {
        int organizationId = intent.getIntExtra("organization_id", 0);
        String liveEventData = updatePlanNotesWorkQueue.poll();
        if (organizationId != 0 && liveEventData != null) {
            try {
                PlanNoteLiveEvent event = planLiveEventsParser.parsePlanNoteLiveEventData(liveEventData);
                // Check to see if parent plan exists
                int planCount = plansDataHelper.getPlanCount(event.getPlanId(), this);
                if (planCount != 0) {
                    if ("DestroyPlanNoteLiveEvent".equals(event.getType())) {
                        // flag the plan note for delete in the local db
                        planNotesDataHelper.logicallyDeletePlanNote(event.getPlanNoteId(), this);
                    } else {
                        // A null list skips the loop but still falls through to the count refresh
                        // below.
                        List<PlanNote> planNotes = plansApi.getPlanNotes(this, event.getServiceTypeId(), event.getPlanId());
                        if (planNotes != null) {
                            for (PlanNote note : planNotes) {
                                // A note whose text is null or only whitespace is flagged deleted
                                // rather than saved. For example, "  " trims to "" and is deleted,
                                // while " a " is saved.
                                if (note.getNote() == null || note.getNote().trim().equals("")) {
                                    planNotesDataHelper.logicallyDeletePlanNote(note.getId(), this);
                                } else {
                                    planNotesDataHelper.savePlanNote(note, this);
                                }
                            }
                        }
                    }
                    // update local db with plan data counts
                    Plan plan = plansApi.getPlan(this, event.getServiceTypeId(), event.getPlanId());
                    plansDataHelper.savePlanDataCounts(plan, this);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // Handles plan person events in two ways. A removal is handled from local data alone, without
    // the parent-plan check. Any other type fetches the person, saves them and, for the current
    // user, updates schedule display times, then refreshes the plan counts.
    private void updatePlanPeople(Intent intent) {
        int organizationId = intent.getIntExtra("organization_id", 0);
        String liveEventData = updatePlanPeopleWorkQueue.poll();
        if (organizationId != 0 && liveEventData != null) {
            try {
                PlanPersonLiveEvent planPersonLiveEvent = planLiveEventsParser.parsePlanPersonLiveEventData(liveEventData);
                // Handle remove plan person live event type
                if ("RemovePlanPersonLiveEvent".equals(planPersonLiveEvent.getType())) {
                    // Get plan person from local DB to update data counts after deletion
                    PlanPerson planPerson = planPeopleDataHelper.getPlanPerson(planPersonLiveEvent.getPlanPersonId(), this);
                    // When the person is not stored locally, the count refresh is skipped but the
                    // delete below still runs.
                    if (planPerson != null) {
                        // Fetch updated plan
                        Plan plan = plansApi.getPlan(this, planPerson.getServiceTypeId(), planPerson.getPlanId());
                        // Update plan data counts
                        plansDataHelper.savePlanDataCounts(plan, this);
                    }
                    // Remove plan person from local DB
                    planPeopleDataHelper.deletePlanPerson(planPersonLiveEvent.getPlanPersonId(), this);
                } else {    // All other results
                    // Check to see if parent plan exists
                    int planCount = plansDataHelper.getPlanCount(planPersonLiveEvent.getPlanId(), this);
                    if (planCount != 0) {
                        // fetch updated plan person
                        PlanPerson planPerson = plansApi.getPlanPerson(this, planPersonLiveEvent.getServiceTypeId(), planPersonLiveEvent.getPlanId(), planPersonLiveEvent.getPlanPersonId());
                        // Update plan person in local DB
                        if (planPerson != null) {
                            // Update the plan person in the local db
                            planPeopleDataHelper.savePlanPerson(planPerson, this);
                            // Check to see if plan person belongs to current user
                            if (planPerson.getPersonId() == peopleDataHelper.getCurrentPersonId(this)) {
                                // Fetch schedule information
                                Schedule schedule = peopleApi.getPersonSchedule(this, planPerson.getPersonId(), Integer.toString(planPerson.getId()));
                                if (schedule != null) {
                                    // Update plan person position display times
                                    planPeopleDataHelper.updatePlanPersonPositionDisplayTimes(planPersonLiveEvent.getPlanId(), planPersonLiveEvent.getPlanPersonId(), schedule.getPositionDisplayTimes(), this);
                                }
                            }
                        }
                        // update local db with plan data counts
                        Plan plan = plansApi.getPlan(this, planPersonLiveEvent.getServiceTypeId(), planPersonLiveEvent.getPlanId());
                        plansDataHelper.savePlanDataCounts(plan, this);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // Handles plan time events. A removal deletes the time by id. Any other type refetches the
    // time and saves it. Both paths then refresh the plan's data counts.
    private void updatePlanTimes(Intent intent) {
        int organizationId = intent.getIntExtra("organization_id", 0);
        String liveEventData = updatePlanTimesWorkQueue.poll();
        if (organizationId != 0 && liveEventData != null) {
            try {
                PlanTimeLiveEvent planTimeLiveEvent = planLiveEventsParser.parsePlanTimeLiveEventData(liveEventData);
                // Check to see if parent plan exists
                int planCount = plansDataHelper.getPlanCount(planTimeLiveEvent.getPlanId(), this);
                if (planCount != 0) {
                    if ("RemovePlanTimeLiveEvent".equals(planTimeLiveEvent.getType())) {
                        // delete the plan time in the local db
                        planTimesDataHelper.deleteTime(planTimeLiveEvent.getTimeId(), this);
                    } else {
                        // fetch the updated plan time
                        PlanTime planTime = plansApi.getPlanTime(this, planTimeLiveEvent.getServiceTypeId(), planTimeLiveEvent.getPlanId(), planTimeLiveEvent.getTimeId());
                        if (planTime != null) {
                            // update it in the local db
                            planTimesDataHelper.saveTime(planTime, this);
                        }
                    }
                    // update local db with plan data counts
                    Plan plan = plansApi.getPlan(this, planTimeLiveEvent.getServiceTypeId(), planTimeLiveEvent.getPlanId());
                    plansDataHelper.savePlanDataCounts(plan, this);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // Refreshes only the plan header. Its gate is whether the parent service type is stored
    // locally, not whether the plan is, so a plan that is new to the device can be saved here.
    private void updatePlans(Intent intent) {
        int organizationId = intent.getIntExtra("organization_id", 0);
        String liveEventData = updatePlansWorkQueue.poll();
        if (organizationId != 0 && liveEventData != null) {
            try {
                PlanLiveEvent planLiveEvent = planLiveEventsParser.parsePlanLiveEventData(liveEventData);
                // Check to see if parent service type exists
                int planCount = serviceTypesDataHelper.getServiceTypeCount(planLiveEvent.getServiceTypeId(), this);
                if (planCount != 0) {
                    Plan plan = plansApi.getPlan(this, planLiveEvent.getServiceTypeId(), planLiveEvent.getPlanId());
                    // Only the header is written. Items, people, times and notes are left to their
                    // own events.
                    plansDataHelper.savePlanHeader(plan, this);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // JobIntentService calls this on its own worker thread one intent at a time, so handlers may
    // make blocking network and DB calls and never run concurrently within this service.
    @Override
    protected void onHandleWork(Intent intent) {
        // Each constant is compared on the left, so a null action matches nothing. An unknown or
        // null action is ignored without polling any queue, which leaves its payload in place.
        if (UPDATE_PLANS.equals(intent.getAction())) {
            updatePlans(intent);
        } else if (UPDATE_PLAN_ITEMS.equals(intent.getAction())) {
            updatePlanItems(intent);
        } else if (REORDER_PLAN_ITEMS.equals(intent.getAction())) {
            reorderPlanItems(intent);
        } else if (UPDATE_PLAN_ITEM_TIMES.equals(intent.getAction())) {
            updatePlanItemTimes(intent);
        } else if (UPDATE_PLAN_TIMES.equals(intent.getAction())) {
            updatePlanTimes(intent);
        } else if (UPDATE_PLAN_PEOPLE.equals(intent.getAction())) {
            updatePlanPeople(intent);
        } else if (UPDATE_NEEDED_POSITIONS.equals(intent.getAction())) {
            updateNeededPositions(intent);
        } else if (UPDATE_PLAN_NOTES.equals(intent.getAction())) {
            updatePlanNotes(intent);
        } else if (PLAN_PERSON_STATUS_CHANGED.equals(intent.getAction())) {
            planPersonStatusChanged(intent);
        } else if (AVAILABLE_SIGNUPS_CHANGED.equals(intent.getAction())) {
            availableSignupsChanged(intent);
        } else if (ITEM_ATTACHMENT_CHANGED.equals(intent.getAction())) {
            itemAttachmentChanged(intent);
        } else if (UPDATE_PLAN_CONTRIBUTIONS.equals(intent.getAction())) {
            updatePlanContributions(intent);
        }
    }
}
