/*
 * Implements the plans API against the online service. Most request methods fill a
 * PlansApiConstants template with Locale.US, make a GET, POST, PATCH or DELETE call through the
 * ApiClient, and pass the response body to one of the parsers. Failures are logged and returned as
 * null, or as a response code of 0, so callers check results instead of catching exceptions. Paged
 * lists of items, people, positions, times and notes share getPlanData, which picks a parser and a
 * target Plan list from the type of ModelContainer it is given. getPlanWithAttachmentInfo joins
 * getPlan, a service type lookup, a parallel fetch of all attachment pages and the skipped list
 * into one plan whose parts carry their attachments, while addPlanItem chains a create request
 * with follow-up requests for attachment, notes, times and order.
 */
package com.elrinix.pco.api.plans;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiResponseWithStatus;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.BaseApi;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.models.Attachable;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemOrder;
import com.elrinix.pco.models.plans.PlanItemRemoveResponse;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.models.plans.PlanNotes;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanPositions;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.parsing.SharedParser;
import com.elrinix.pco.parsing.organization.OrganizationParser;
import com.elrinix.pco.parsing.people.PeopleParser;
import com.elrinix.pco.parsing.plans.PlansParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * @see PlansApi
 */
public class OnlinePlansApi extends BaseApi implements PlansApi {

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own simple name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Parsers that turn response bodies into models and build request JSON; plansParser handles
     * plan payloads, and sharedParser handles single attachments and attachment pages.
     */
    private PlansParser plansParser;
    private PeopleParser peopleParser;
    private SharedParser sharedParser;
    private OrganizationParser organizationParser;
    /**
     * Performs every HTTP call here; each call returns an ApiResponseWithStatus holding the
     * response code and body.
     */
    private ApiClient apiClient;

    /**
     * public constructor
     *
     * @param apiClient    the api client to be used for making API calls and receiving results
     * @param plansParser        a parser for parsing results of plan api calls
     * @param peopleParser        a parser for parsing results of people api calls
     * @param sharedParser a parser for shared API calls
     * @see ApiClient
     * @see PlansParser
     */
    public OnlinePlansApi(ApiClient apiClient, PlansParser plansParser, PeopleParser peopleParser,
                          SharedParser sharedParser, OrganizationParser organizationParser) {
        // Collaborators are stored as given, without null checks, so a null one fails only when a
        // method first uses it.
        this.apiClient = apiClient;
        this.plansParser = plansParser;
        this.peopleParser = peopleParser;
        this.sharedParser = sharedParser;
        this.organizationParser = organizationParser;
    }

    /**
     * @see PlansApi#addPlanItem(Context, int, int, PlanItem, ArrayList)
     */
    @Override
    public PlanItem addPlanItem(Context context, int serviceTypeId, int planId, PlanItem planItem, ArrayList<Integer> existingItemIds) {
        // Stays null unless the create POST returns a success code and its body parses; when it
        // stays null, every follow-up request below is skipped.
        PlanItem addedItem = null;
        boolean success;

        try {
            String addPlanItem = PlansApiConstants.API_REQUEST_ADD_PLAN_ITEM();
            String endpoint = String.format(Locale.US, addPlanItem, serviceTypeId, planId);
            // Requests the related records (notes, song, media, arrangement, key, times, selected
            // attachment, zooms) in the same response, the same list that getPlanItem asks for, so
            // the parsed item comes back populated.
            endpoint += "?include=" + "item_notes," + "song," + "media,"
                    + "arrangement," + "key," + "item_times," + "selected_attachment," + "zooms";
            // Only the item itself goes in this body; the selected attachment, notes, times and
            // position are sent afterwards in separate requests against the new item's id.
            String data = plansParser.createAddPlanItemRequestJson(planItem);
            ApiResponseWithStatus response = apiClient.doPost(context, endpoint, data,
                    "application/json", "application/json");
            success = ApiUtils.getInstance().apiCallSuccessful(response.responseCode);
            if (success) {
                addedItem = plansParser.parsePlanItem(response.responseData);
            }

            if (addedItem != null) {
                // The selected attachment is set with a PATCH after creation. The returned item
                // shows the id only when that PATCH counts as successful, so a failed PATCH leaves
                // the item without it but does not fail the whole add.
                if (planItem.getMusicStandAttachmentId() != null) {
                    ApiResponseWrapper updateResponse = updatePlanItemSelectedAttachment(context, serviceTypeId,
                            planId, addedItem.getId(), planItem.getMusicStandAttachmentId());
                    if (ApiUtils.getInstance().apiCallSuccessful(updateResponse)) {
                        addedItem.setMusicStandAttachmentId(planItem.getMusicStandAttachmentId());
                    }
                }
                // Each note is posted on its own. Notes whose request fails are dropped, and the
                // list then replaces whatever the create response carried, so the returned item
                // lists only the notes the server confirmed.
                List<PlanItemNote> addedNotes = new ArrayList<>();
                for (PlanItemNote planItemNote : planItem.getPlanItemNotes()) {
                    PlanItemNote addedNote = addPlanItemNote(context, serviceTypeId, planId, addedItem.getId(), planItemNote);
                    if (addedNote != null) {
                        addedNotes.add(addedNote);
                    }
                }
                addedItem.setPlanItemNotes(addedNotes);

                // Times follow the same pattern as notes: one POST each, failures dropped, and the
                // confirmed list replaces the parsed one.
                List<PlanItemTime> addedTimes = new ArrayList<>();
                for (PlanItemTime planItemTime : planItem.getPlanItemTimes()) {
                    PlanItemTime addedTime = addPlanItemTime(context, serviceTypeId, planId, addedItem.getId(), planItemTime);
                    if (addedTime != null) {
                        addedTimes.add(addedTime);
                    }
                }
                addedItem.setPlanItemTimes(addedTimes);

                // Reordering runs only when the caller supplies the current id order and the item
                // asks for a position; a sequence of 0 or less keeps the server's placement.
                // Example: sequence 3 with existingItemIds [10, 11, 12] inserts the new id at
                // index 2, giving [10, 11, new, 12]. The caller's list is changed in place.
                if (existingItemIds != null && planItem.getSequence() > 0) {
                    // sequences start at 1, list positions at 0
                    existingItemIds.add(planItem.getSequence() - 1, addedItem.getId());
                    // The full desired order is sent in one request, and the item's sequence is
                    // set only when that request succeeds. A sequence greater than the list size
                    // plus one makes the insert above throw. The catch below then handles it, and
                    // the item is returned without the sequence applied.
                    ApiResponseWrapper updateResponse = updatePlanItemOrder(context, serviceTypeId, planId, existingItemIds);
                    if (ApiUtils.getInstance().apiCallSuccessful(updateResponse)) {
                        addedItem.setSequence(planItem.getSequence());
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures from the create request and from each follow-up step. addedItem
            // keeps whatever was assigned before the failure, so a created item can be returned
            // with later steps left undone.
            Log.e(TAG, "Error executing request to add plan item: " + e.getMessage(), e);
        }
        return addedItem;
    }

    /**
     * Loads all attachments of a plan, fetching the remaining pages in parallel.
     */
    public List<Attachment> getAllPlanAttachments(Context context, int orgId, int planId) {
        // Never null: an empty list means the first page failed or was empty; later pages that
        // fail are left out.
        List<Attachment> allPlanAttachments = new ArrayList<>();
        String attachmentsEndpoint = String.format(Locale.US, PlansApiConstants.API_REQUEST_ALL_PLAN_ATTACHMENTS(), orgId, planId);
        // The first page is loaded synchronously because its next link and total count decide
        // whether more pages exist and how many links to generate.
        Attachments attachments = getAllPlanAttachments(context, attachmentsEndpoint);
        if (attachments != null) {
            allPlanAttachments.addAll(attachments.getDataItemList());
            if (attachments.getNextLink() != null) {
                String nextLink = attachments.getNextLink();
                // A fixed pool of four threads limits how many page requests run at once; the pool
                // is created for each call and shut down in the finally block.
                ExecutorService executorService = Executors.newFixedThreadPool(4);
                int totalCount = attachments.getTotalCount();
                List<Future<Attachments>> allPlanAttachmentsFutures = new ArrayList<>();
                // Every remaining page link is generated up front from the previous link, a page
                // size of 100 and the first page's total count, without waiting for responses. The
                // loop ends when generateNextLink returns null, and each link becomes one task.
                do {
                    Callable<Attachments> allPlanAttachmentsExtended = new PlanAllAttachmentsCallable(
                            context, nextLink, this);
                    allPlanAttachmentsFutures.add(executorService.submit(allPlanAttachmentsExtended));
                    nextLink = ApiUtils.getInstance().generateNextLink(nextLink, 100, totalCount);
                } while (nextLink != null);
                try {
                    // Futures are read in submission order, so pages are appended in link order
                    // regardless of which request finishes first. A null page is skipped. An
                    // exception from get ends collection but keeps the pages already appended.
                    for (Future<Attachments> pendingFuture : allPlanAttachmentsFutures) {
                        Attachments future = pendingFuture.get();
                        if (future != null) {
                            allPlanAttachments.addAll(future.getDataItemList());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error getting results of all plan attachments: " + e.getMessage());
                } finally {
                    // shutdown stops the pool from accepting new tasks and lets its threads end
                    // once queued work finishes; a fixed pool left running would keep its four
                    // threads alive after this method returns.
                    if (!executorService.isShutdown()) {
                        executorService.shutdown();
                    }
                }
            }
        }
        return allPlanAttachments;
    }

    /**
     * @see PlansApi#getAllPlanAttachments(Context, String)
     */
    @Override
    public Attachments getAllPlanAttachments(Context context, String endpoint) {
        Attachments allPlanAttachments = null;
        String data = null;
        // Uses the endpoint or next link exactly as given, so the same method serves the first
        // page and each pooled page task. It returns null when the request throws or no body
        // arrives, and otherwise returns the parser's result.
        try {
            ApiResponseWithStatus response = apiClient.doGet(context, endpoint);
            data = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get all plan attachments: " + e.getMessage(), e);
        }
        if (data != null) {
            allPlanAttachments = sharedParser.parseAttachmentsData(data);
        }
        return allPlanAttachments;
    }

    /**
     * @see PlansApi#getNeededPosition(Context, int, int, int)
     */
    @Override
    public PlanPosition getNeededPosition(Context context, int orgId, int planId, int neededPositionId) {
        PlanPosition neededPosition = null;
        String data = null;
        try {
            String neededPositionEndpoint = PlansApiConstants.API_REQUEST_NEEDED_POSITION();
            // Fills the template with organization, plan and needed-position ids in that order;
            // any failure results in null.
            String endpoint = String.format(Locale.US, neededPositionEndpoint, orgId, planId, neededPositionId);
            ApiResponseWithStatus response = apiClient.doGet(context, endpoint);
            data = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get plan position: " + e.getMessage(), e);
        }
        if (data != null) {
            neededPosition = plansParser.parsePlanPosition(data);
        }
        return neededPosition;
    }

    /**
     * @see PlansApi#getPastPlan(Context, int)
     */
    @Override
    public List<Plan> getPastPlan(Context context, int orgId) {
        List<Plan> pastPlanList = new ArrayList<>();
        String data = null;
        // Only this one response is read; next links in it are not followed.
        try {
            String pastPlanEndpoint = PlansApiConstants.API_REQUEST_PLAN_PAST_PLAN();
            String endpoint = String.format(Locale.US, pastPlanEndpoint, orgId);
            ApiResponseWithStatus response = apiClient.doGet(context, endpoint);
            data = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get past plan: " + e.getMessage(), e);
        }
        // A request with no body returns null, while a body that parses to null returns an empty
        // list, so callers can tell a failed request from no past plans.
        if (data != null) {
            Plans pastPlans = plansParser.parsePlanListData(data);
            if (pastPlans != null) {
                for (Plan plan : pastPlans.getDataItemList()) {
                    pastPlanList.add(plan);
                }
            }
        } else {
            pastPlanList = null;
        }
        return pastPlanList;
    }

    /**
     * @see PlansApi#getPlan(Context, int, int)
     */
    @Override
    public Plan getPlan(Context context, int orgId, int planId) {
        Plan plan = null;
        String data = null;
        try {
            String planEndpoint = PlansApiConstants.API_REQUEST_PLAN();
            String endpoint = String.format(Locale.US, planEndpoint, orgId, planId);
            // Includes the plan's series so the parsed plan carries it without a second request.
            endpoint += "?include=series";
            ApiResponseWithStatus response = apiClient.doGet(context, endpoint);
            data = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get plan list: " + e.getMessage(), e);
        }
        if (data != null) {
            plan = plansParser.parsePlanData(data);
        }
        return plan;
    }

    /**
     * @see PlansApi#getPlanAttachment(Context, int, int, String)
     */
    @Override
    public Attachment getPlanAttachment(Context context, int orgId, int planId, String attachmentId) {
        Attachment attachment = null;
        String data = null;
        try {
            // The string id is URL-encoded before it goes into the path, so reserved characters in
            // it cannot change the endpoint's structure.
            String encodedAttachmentId = URLEncoder.encode(attachmentId, "UTF-8");
            String attachmentEndpoint = PlansApiConstants.API_REQUEST_PLAN_ATTACHMENT();
            String endpoint = String.format(Locale.US, attachmentEndpoint, orgId, planId, encodedAttachmentId);
            ApiResponseWithStatus response = apiClient.doGet(context, endpoint);
            data = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get plan attachment: " + e.getMessage(), e);
        }
        if (data != null) {
            attachment = sharedParser.parseAttachmentData(data);
        }
        return attachment;
    }

    /**
     * @param context The android context
     * @param orgId   The id for the organization (associated with both serviceTypeId & planId)
     * @param planId  The id for the plan (assiciated with orgId)
     * @param itemId  The id for the item (assiciated with orgId, planId)
     * @return The plan item (if it can be retrieved) or null, if it can't
     */
    @Override
    public PlanItem getPlanItem(Context context, int orgId, int planId, int itemId) {
        PlanItem planItem = null;
        String data = null;
        try {
            String planItemEndpoint = PlansApiConstants.API_REQUEST_PLAN_ITEM();
            String endpoint = String.format(Locale.US, planItemEndpoint, orgId, planId, itemId);
            // Same include list as addPlanItem, so an item loaded here and one returned after
            // creation carry the same related records.
            endpoint += "?include=" + "item_notes," + "song," + "media,"
                    + "arrangement," + "key," + "item_times," + "selected_attachment," + "zooms";
            ApiResponseWithStatus response = apiClient.doGet(context, endpoint);
            data = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get plan item: " + e.getMessage(), e);

        }
        if (data != null) {
            planItem = plansParser.parsePlanItem(data);
        }
        return planItem;
    }

    /**
     * @param context The android context
     * @param orgId   The id for the organization (associated with both serviceTypeId & planId)
     * @param planId  The id for the plan (assiciated with orgId)
     * @param itemId  The id for the item (associated with orgId & planId)
     * @return The key associated with the item (null if none)
     */
    @Override
    public Key getPlanItemKey(Context context, int orgId, int planId, int itemId) {
        Key planItemKey = null;
        String data = null;
        try {
            // Uses a separate template from getPlanItem; the key is read from the parsed item and
            // is null when the request, the parse or the item's key is missing.
            String planItemWithKeyEndpoint = PlansApiConstants.API_REQUEST_PLAN_ITEM_WITH_KEY();
            String endpoint = String.format(Locale.US, planItemWithKeyEndpoint, orgId, planId, itemId);
            ApiResponseWithStatus response = apiClient.doGet(context, endpoint);
            data = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get plan item with key: " + e.getMessage(), e);

        }
        if (data != null) {
            PlanItem planItem = plansParser.parsePlanItem(data);
            if (planItem != null) {
                planItemKey = planItem.getKey();
            }
        }
        return planItemKey;
    }

    /**
     * @param context The android context
     * @param orgId   The id for the organization (associated with both serviceTypeId & planId)
     * @param planId  The id for the plan (assiciated with orgId)
     * @param itemId  The id for the item (associated with orgId & planId)
     * @param timeId  The id for the time (associated with orgId, planId & itemId)
     * @return The plan item time (if it can be retrieved) or null, if it can't
     */
    @Override
    public PlanItemTime getPlanItemTime(Context context, int orgId, int planId, int itemId, int timeId) {
        PlanItemTime planItemTime = null;
        String data = null;
        try {
            String planItemTimeEndpont = PlansApiConstants.API_REQUEST_PLAN_ITEM_TIME();
            // Template takes organization, plan, item and time ids in that order.
            String endpoint = String.format(Locale.US, planItemTimeEndpont, orgId, planId, itemId, timeId);
            ApiResponseWithStatus response = apiClient.doGet(context, endpoint);
            data = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get plan item time: " + e.getMessage(), e);

        }
        if (data != null) {
            planItemTime = plansParser.parsePlanItemTime(data);
        }
        return planItemTime;
    }

    /**
     * @see PlansApi#getPlanItems(Context, int, int, boolean)
     */
    @Override
    public List<PlanItem> getPlanItems(Context context, int orgId, int planId, boolean loadExtendedData) {
        // create bare bones Plan as a collector for plan items
        Plan collectorPlan = new Plan();
        // Without loadExtendedData only the bare item records are requested, and their related
        // lists stay as the parser leaves them.
        String planItemsEndpointString = PlansApiConstants.API_REQUEST_PLAN_ITEMS();
        String endpoint = String.format(Locale.US, planItemsEndpointString, orgId, planId);
        if (loadExtendedData) {
            endpoint += "?include=" + "item_notes," + "song," + "media,"
                    + "arrangement,key,item_times,selected_attachment,zooms";
        }
        // let getPlanData handle api communication and parsing for
        // specific items by collecting its results into given collectorPlan
        PlanItems planItems = new PlanItems();
        // getPlanData follows every next link and appends each page to collectorPlan's item list;
        // the PlanItems instance serves only to select the parser and target list.
        getPlanData(context, collectorPlan, planItems, endpoint);
        // use the collected plan items
        List<PlanItem> responsePlanItems = null;
        // A null list here means a page failed and clearPlanData nulled it, so null is returned;
        // otherwise a copy of all collected items is returned.
        if (collectorPlan.getPlanItems() != null) {
            responsePlanItems = new ArrayList<>();
            responsePlanItems.addAll(collectorPlan.getPlanItems());
        }
        return responsePlanItems;
    }

    /**
     * @see PlansApi#getPlanItemsWithSelectedAttachments(Context, int, int)
     */
    @Override
    public List<PlanItem> getPlanItemsWithSelectedAttachments(Context context, int orgId, int planId) {
        // create bare bones Plan as a collector for plan items
        Plan collectorPlan = new Plan();
        // Uses the template for items to be matched with attachments rather than the general item
        // list.
        String planItemsEndpointString = PlansApiConstants.API_REQUEST_PLAN_ITEMS_FOR_ATTACHMENTS();
        String endpoint = String.format(Locale.US, planItemsEndpointString, orgId, planId);
        // let getPlanData handle api communication and parsing for
        // specific items by collecting its results into given collectorPlan
        PlanItems planItems = new PlanItems();
        getPlanData(context, collectorPlan, planItems, endpoint);
        // use the collected plan items
        List<PlanItem> responsePlanItems = null;
        if (collectorPlan.getPlanItems() != null) {
            responsePlanItems = new ArrayList<>();
            responsePlanItems.addAll(collectorPlan.getPlanItems());
            // Attachment matching runs only when there are items to match.
            if (responsePlanItems.size() > 0) {

                // Indexes items by id so each item reference in an attachment's selection can be
                // found directly; if two items share an id, the later one stays in the map.
                Map<Integer, PlanItem> planItemMap = new HashMap<>();
                for (PlanItem planItem : responsePlanItems) {
                    planItemMap.put(planItem.getId(), planItem);
                }

                // Selected attachments come from their own paged request; a null result (a failed
                // page) or an empty one leaves the items unchanged.
                List<Attachment> planSelectedAttachments = getSelectedAttachments(context, orgId, planId);
                if (planSelectedAttachments != null && planSelectedAttachments.size() > 0) {
                    // An item selected by several attachments ends up with the last one in list
                    // order, since each match overwrites both fields. Each item gets its own
                    // clone() result instead of the shared Attachment, and selected ids that are
                    // not among this plan's items are ignored.
                    for (Attachment planAttachment : planSelectedAttachments) {
                        if (planAttachment.getSelectedItems() != null && planAttachment.getSelectedItems().size() > 0) {
                            for (PlanItem selectedPlanItem : planAttachment.getSelectedItems()) {
                                if (planItemMap.containsKey(selectedPlanItem.getId())) {
                                    planItemMap.get(selectedPlanItem.getId()).setMusicStandAttachmentId(planAttachment.getId());
                                    planItemMap.get(selectedPlanItem.getId()).setSelectedAttachment(planAttachment.clone());
                                }
                            }
                        }
                    }
                }
            }
        }
        return responsePlanItems;
    }

    /**
     * @see PlansApi#getPlanList(Context, int, boolean)
     */
    @Override
    public List<Plan> getPlanList(Context context, int orgId, boolean hasNoDatesFound) {
        List<Plan> planList = new ArrayList<>();
        Plans plans = new Plans();
        String planListEndpoint = PlansApiConstants.API_REQUEST_PLAN_LIST();
        String noDatesPlanListEndpoint = PlansApiConstants.API_REQUEST_NO_DATES_PLAN_LIST();
        // hasNoDatesFound switches to the template for plans without dates. Either way, the first
        // URL is placed in the container's next link, so the loop treats the first page and later
        // pages alike.
        if (!hasNoDatesFound) {
            // make the initial plan list request
            plans.setNextLink(String.format(Locale.US, planListEndpoint, orgId));
        } else {
            // make the initial no dates plan list request
            plans.setNextLink(String.format(Locale.US, noDatesPlanListEndpoint, orgId));
        }
        // iterate over next page links to fetch all plans
        do {
            // do the api request for the next set of plans
            String data = null;
            try {
                // Each pass requests whatever next link the previous parsed page left on plans.
                ApiResponseWithStatus response = apiClient.doGet(context, plans.getNextLink());
                data = response.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get plan list: " + e.getMessage(), e);
            }
            // break out of load more logic, if there is a data problem
            if (data == null) {
                // A failed page throws away every page collected so far and returns null, so a
                // request failure never yields a partial list.
                planList = null;
                break;
            }
            // parse the results and add them to the collected results
            plans = plansParser.parsePlanListData(data);
            // A page that parses to null ends the loop with the pages gathered so far, unlike a
            // failed request, which returns null.
            if (plans != null) {
                for (Plan plan : plans.getDataItemList()) {
                    planList.add(plan);
                }
            }
        } while (plans != null && plans.getNextLink() != null);
        return planList;
    }

    /**
     * @see PlansApi#getPlanNotes(Context, int, int)
     */
    @Override
    public List<PlanNote> getPlanNotes(Context context, int orgId, int planId) {
        List<PlanNote> planNotes = null;
        // create bare bones Plan as a collector
        Plan collectorPlan = new Plan();
        String planNotesEndpoint = PlansApiConstants.API_REQUEST_PLAN_NOTES();
        String endpoint = String.format(Locale.US, planNotesEndpoint, orgId, planId);
        // Includes each note's category so the parsed notes carry it.
        endpoint += "?include=plan_note_category";
        // load the notes and collect them in the collector plan
        PlanNotes collectorPlanWrapper = new PlanNotes();
        // Notes are gathered page by page into collectorPlan; a failed page leaves its note list
        // null, and this method then returns null.
        getPlanData(context, collectorPlan, collectorPlanWrapper, endpoint);
        // use the collected notes
        if (collectorPlan.getPlanNotes() != null) {
            planNotes = new ArrayList<>();
            planNotes.addAll(collectorPlan.getPlanNotes());
        }
        return planNotes;
    }

    /**
     * @param context The android context
     * @param orgId   The id for the organization (associated with both serviceTypeId & planId)
     * @param planId  The id for the plan (assiciated with orgId)
     * @param id      The id for the person (associated with orgId & planId)
     * @return The plan person (if it can be retrieved) or null, if it can't
     */
    @Override
    public PlanPerson getPlanPerson(Context context, int orgId, int planId, int id) {
        PlanPerson planPerson = null;
        String data = null;
        try {
            String planPersonEndpoint = PlansApiConstants.API_REQUEST_TEAM_MEMBER();
            String endpoint = String.format(Locale.US, planPersonEndpoint, orgId, planId, id);
            // Includes the person's team and declined plan times in the same response.
            endpoint += "?include=team,declined_plan_times";
            ApiResponseWithStatus response = apiClient.doGet(context, endpoint);
            data = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get plan person: " + e.getMessage(), e);

        }
        if (data != null) {
            planPerson = plansParser.parsePlanPerson(data);
        }
        return planPerson;
    }

    /**
     * @param context The android context
     * @param orgId   The id for the organization (associated with both serviceTypeId & planId)
     * @param planId  The id for the plan (assiciated with orgId)
     * @param id      The id for the time (associated with orgId & planId)
     * @return The plan time (if it can be retrieved) or null, if it can't
     */
    @Override
    public PlanTime getPlanTime(Context context, int orgId, int planId, int id) {
        PlanTime planTime = null;
        String data = null;
        try {
            String planTimeEndpoint = PlansApiConstants.API_REQUEST_PLAN_TIME();
            String endpoint = String.format(Locale.US, planTimeEndpoint, orgId, planId, id);
            // Includes split team rehearsal assignments in the same response.
            endpoint += "?include=split_team_rehearsal_assignments";
            ApiResponseWithStatus response = apiClient.doGet(context, endpoint);
            data = response.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get plan time: " + e.getMessage(), e);

        }
        if (data != null) {
            planTime = plansParser.parsePlanTime(data);
        }
        return planTime;
    }

    /**
     * @see PlansApi#getPlanWithAttachmentInfo(Context, List, int, int, int, OrganizationApi, AttachmentApi)
     */
    @Override
    public Plan getPlanWithAttachmentInfo(Context context, List<PlanItem> planItems, int orgId,
                                          int planId, int attachmentLastUpdatedDateTimeResourceId,
                                          OrganizationApi organizationApi, AttachmentApi attachmentApi) {
        // When the plan cannot be loaded, null is returned and no attachment requests are made.
        Plan plan = getPlan(context, orgId, planId);
        if (plan != null) {
            // The service type name is copied onto the plan only when the lookup returns one.
            ServiceType serviceType = organizationApi.getServiceType(orgId, false, false, false, context);
            if (serviceType != null) {
                plan.setServiceTypeName(serviceType.getName());
            }
            List<Attachment> allPlanAttachments = getAllPlanAttachments(context, orgId, planId);
            // The skipped list is computed by attachmentApi from all of the plan's attachments,
            // the given resource id and the plan id.
            List<Attachment> skippedAttachments = attachmentApi.getSkippedAttachments(
                    context,
                    attachmentLastUpdatedDateTimeResourceId,
                    allPlanAttachments,
                    planId);
            // Groups attachments by the object they link to (id plus type) and then by attachment
            // id. A duplicate attachment id for the same object keeps the first one seen, and each
            // owner's group can be added in one call.
            Map<Attachable, Map<String, Attachment>> attachmentMap = new HashMap<>();
            // One mutable probe key is reused for every lookup; matching depends on Attachable
            // equality and hashing being based on the id and type set here.
            Attachable tempAttachableKey = new Attachable();
            if (allPlanAttachments != null) {
                for (Attachment planAttachment : allPlanAttachments) {
                    if (skippedAttachments != null) {
                        // Marks an attachment skipped when its id appears in the skipped list,
                        // stopping at the first match. Example: skipped ids {a2} over attachments
                        // a1 and a2 set a2 to true and leave a1 for the next check.
                        for (Attachment skippedAttachment : skippedAttachments) {
                            if (TextUtils.equals(planAttachment.getId(), skippedAttachment.getId())) {
                                planAttachment.setSkip(true);
                                break;
                            }
                        }
                    }
                    // Any attachment still without a flag gets false, so none leaves this loop
                    // with a null skip value; an existing false or true is kept.
                    if (planAttachment.getSkip() == null) {
                        planAttachment.setSkip(false);
                    }
                    tempAttachableKey.setId(planAttachment.getLinkedObjectId());
                    tempAttachableKey.setType(planAttachment.getLinkedObjectType());
                    if (attachmentMap.containsKey(tempAttachableKey)) {
                        if (!attachmentMap.get(tempAttachableKey).containsKey(planAttachment.getId())) {
                            attachmentMap.get(tempAttachableKey).put(planAttachment.getId(), planAttachment);
                        }
                    } else {
                        Map<String, Attachment> newAttachmentMap = new HashMap<>();
                        newAttachmentMap.put(planAttachment.getId(), planAttachment);
                        // A new key is stored rather than the probe, because the probe is changed
                        // on the next pass, and a stored key that later changed would no longer
                        // match its own hash bucket.
                        attachmentMap.put(Attachable.from(planAttachment.getLinkedObjectId(), planAttachment.getLinkedObjectType()), newAttachmentMap);
                    }
                }
            }
            tempAttachableKey = new Attachable();
            if (planItems != null) {
                // Each item gathers the attachments linked to the item itself and to its song,
                // arrangement and key, where an id of 0 means none and is skipped; each media item
                // gathers its own. Owner types are matched by these exact strings.
                for (PlanItem planItem : planItems) {
                    tempAttachableKey.setId(planItem.getId());
                    tempAttachableKey.setType("Item");
                    if (attachmentMap.containsKey(tempAttachableKey)) {
                        // Attachments are appended to the existing lists, not set, so items that
                        // already hold attachments keep them.
                        planItem.getAttachments().addAll(attachmentMap.get(tempAttachableKey).values());
                    }
                    for (Media media : planItem.getMedias()) {
                        tempAttachableKey.setId(media.getId());
                        tempAttachableKey.setType("Media");
                        if (attachmentMap.containsKey(tempAttachableKey)) {
                            media.getAttachments().addAll(attachmentMap.get(tempAttachableKey).values());
                        }
                    }
                    if (planItem.getSongId() != 0) {
                        tempAttachableKey.setId(planItem.getSongId());
                        tempAttachableKey.setType("Song");
                        if (attachmentMap.containsKey(tempAttachableKey)) {
                            planItem.getAttachments().addAll(attachmentMap.get(tempAttachableKey).values());
                        }
                    }
                    if (planItem.getArrangementId() != 0) {
                        tempAttachableKey.setId(planItem.getArrangementId());
                        tempAttachableKey.setType("Arrangement");
                        if (attachmentMap.containsKey(tempAttachableKey)) {
                            planItem.getAttachments().addAll(attachmentMap.get(tempAttachableKey).values());
                        }
                    }
                    if (planItem.getKeyId() != 0) {
                        tempAttachableKey.setId(planItem.getKeyId());
                        tempAttachableKey.setType("Key");
                        if (attachmentMap.containsKey(tempAttachableKey)) {
                            planItem.getAttachments().addAll(attachmentMap.get(tempAttachableKey).values());
                        }
                    }
                }
            }
            // Attachments linked to the plan itself go onto the plan.
            tempAttachableKey.setId(planId);
            tempAttachableKey.setType("Plan");
            if (attachmentMap.containsKey(tempAttachableKey)) {
                plan.getAttachments().addAll(attachmentMap.get(tempAttachableKey).values());
            }
            if (plan.getServiceType() != null) {
                tempAttachableKey.setId(orgId);
                tempAttachableKey.setType("ServiceType");
                if (attachmentMap.containsKey(tempAttachableKey)) {
                    plan.getServiceType().getAttachments().addAll(attachmentMap.get(tempAttachableKey).values());
                }
            }
            // The caller's items, changed in place above, become the plan's items.
            plan.setPlanItems(planItems);
        }
        return plan;
    }

    /**
     * @param context The android context
     * @param orgId   The id for the organization (associated with both serviceTypeId & planId)
     * @param planId  The id for the plan (assiciated with orgId)
     * @param itemId  The id for the item (assiciated with orgId)
     * @return The remove response (if it can be parsed) or null, if the item can't be removed for any reason
     */
    @Override
    public PlanItemRemoveResponse removePlanItem(Context context, int orgId, int planId, int itemId) {
        PlanItemRemoveResponse removeResponse = null;
        // deletePlanItem returns 0 when the request throws. The response object is built from the
        // given ids rather than parsed, and only when the code counts as success.
        int responseCode = deletePlanItem(context, orgId, planId, itemId);
        if (ApiUtils.getInstance().apiCallSuccessful(responseCode)) {
            removeResponse = new PlanItemRemoveResponse();
            removeResponse.setId(itemId);
            removeResponse.setPlanId(planId);
        }
        return removeResponse;
    }

    @Override
    public ApiResponseWrapper updatePlanItemOrder(Context context, int orgId, int planId, ArrayList<Integer> orderedItemIds) {
        ApiResponseWrapper updateResponse = null;
        try {
            String updateOrderEndpoint = PlansApiConstants.API_REQUEST_UPDATE_PLAN_ITEM_ORDER();
            String endpoint = String.format(Locale.US, updateOrderEndpoint, orgId, planId);
            // The whole ordered id list is sent, not a single move; addPlanItem relies on this by
            // inserting the new id into the full list first.
            PlanItemOrder planItemOrder = PlanItemOrder.newPlanItemOrder(planId, orderedItemIds);
            String jsonRequest = plansParser.createUpdatePlanItemOrderRequestJson(planItemOrder);
            ApiResponseWithStatus response = apiClient.doPost(context, endpoint, jsonRequest,
                    "application/json", "application/json");
            // The wrapper carries only the response code, with a null body; null is returned if
            // any step throws.
            updateResponse = new ApiResponseWrapper(response.responseCode, null);
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to update plan item note: " + e.getMessage(), e);
        }
        return updateResponse;
    }

    /**
     * @see PlansApi#updatePlanItemSelectedAttachment(Context, int, int, int, String)
     */
    @Override
    public ApiResponseWrapper updatePlanItemSelectedAttachment(Context context, int orgId, int planId,
                                                               int planItemId, String attachmentId) {
        ApiResponseWrapper updateResponse = null;
        try {
            String updateItemEndpoint = PlansApiConstants.API_REQUEST_UPDATE_PLAN_ITEM();
            String endpoint = String.format(Locale.US, updateItemEndpoint, orgId, planId, planItemId);
            String data = plansParser.createUpdatePlanItemSelectedAttachmentRequest(attachmentId);
            // A PATCH on the item endpoint with a body built from the attachment id; the wrapper
            // keeps both the code and the body.
            ApiResponseWithStatus response = apiClient.doPatch(context, endpoint, data,
                    "application/json", "application/json");
            updateResponse = new ApiResponseWrapper(response.responseCode, response.responseData);
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to update plan item selected attachment: " + e.getMessage(), e);
        }
        return updateResponse;
    }

    /**
     * Appends one parsed page to the Plan list that matches the container's runtime type.
     * getPlanData calls it once per page, so the collector Plan's getters must return existing
     * lists at that point.
     */
    private void addPlanData(ModelContainer dataWrapper, Plan plan) {
        // save the items in the plan (using casting and general model class)
        if (dataWrapper instanceof PlanItems) {
            for (PlanItem planItem : ((PlanItems) dataWrapper).getDataItemList()) {
                plan.getPlanItems().add(planItem);
            }
        } else if (dataWrapper instanceof PlanPeople) {
            for (PlanPerson planPerson : ((PlanPeople) dataWrapper).getDataItemList()) {
                plan.getPlanPeople().add(planPerson);
            }
        } else if (dataWrapper instanceof PlanPositions) {
            for (PlanPosition planPosition : ((PlanPositions) dataWrapper).getDataItemList()) {
                plan.getPositions().add(planPosition);
            }
        } else if (dataWrapper instanceof PlanTimes) {
            for (PlanTime planTime : ((PlanTimes) dataWrapper).getDataItemList()) {
                // Times are sorted into service, rehearsal and other lists by their type string;
                // any other value, including null, is logged and dropped.
                if ("service".equals(planTime.getTimeType())) {
                    plan.getServiceTimes().add(planTime);
                } else if ("rehearsal".equals(planTime.getTimeType())) {
                    plan.getRehearsalTimes().add(planTime);
                } else if ("other".equals(planTime.getTimeType())) {
                    plan.getOtherTimes().add(planTime);
                } else {
                    Log.w(TAG, "Unrecognized time type: " + planTime.getTimeType());
                }
            }
        } else if (dataWrapper instanceof PlanNotes) {
            for (PlanNote planNote : ((PlanNotes) dataWrapper).getDataItemList()) {
                plan.getPlanNotes().add(planNote);
            }
        }
    }

    /**
     * Posts one note for an existing item and returns the server's version. It returns null on a
     * non-success code, a parse result of null, or an exception; addPlanItem calls it once per
     * note.
     */
    private PlanItemNote addPlanItemNote(Context context, int orgId, int planId, int itemId,
                                         PlanItemNote newNote) {
        boolean success;
        PlanItemNote addedNote = null;
        try {
            String addPlanItemNoteEndpoint = PlansApiConstants.API_REQUEST_ADD_PLAN_ITEM_NOTE();
            String endpoint = String.format(Locale.US, addPlanItemNoteEndpoint, orgId, planId, itemId);
            String data = plansParser.createAddPlanItemNoteRequestJson(newNote);
            ApiResponseWithStatus response = apiClient.doPost(context, endpoint, data,
                    "application/json", "application/json");
            success = ApiUtils.getInstance().apiCallSuccessful(response.responseCode);
            if (success) {
                addedNote = plansParser.parsePlanItemNote(response.responseData);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to add plan item note: " + e.getMessage(), e);
        }
        return addedNote;
    }

    /**
     * Posts one time for an existing item, following the same rules as addPlanItemNote: the
     * server's version, or null on any failure.
     */
    private PlanItemTime addPlanItemTime(Context context, int orgId, int planId, int itemId,
                                         PlanItemTime newTime) {
        boolean success;
        PlanItemTime addedTime = null;
        try {
            String addPlanItemTimeEndpoint = PlansApiConstants.API_REQUEST_ADD_PLAN_ITEM_TIME();
            String endpoint = String.format(Locale.US, addPlanItemTimeEndpoint, orgId, planId, itemId);
            String data = plansParser.createAddPlanItemTimeRequestJson(newTime);
            ApiResponseWithStatus response = apiClient.doPost(context, endpoint, data,
                    "application/json", "application/json");
            success = ApiUtils.getInstance().apiCallSuccessful(response.responseCode);
            if (success) {
                addedTime = plansParser.parsePlanItemTime(response.responseData);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to add plan item time: " + e.getMessage(), e);
        }
        return addedTime;
    }

    /**
     * Nulls the Plan list that matches the container type; this is how a failed page becomes
     * visible to callers such as getPlanItems and getPlanNotes, which then return null. For times,
     * all three lists are cleared, because one PlanTimes request fills all three.
     */
    private void clearPlanData(ModelContainer dataWrapper, Plan plan) {
        // clear the matching data in the plan (using casting and general model class)
        if (dataWrapper instanceof PlanItems) {
            plan.setPlanItems(null);
        } else if (dataWrapper instanceof PlanPeople) {
            plan.setPlanPeople(null);
        } else if (dataWrapper instanceof PlanPositions) {
            plan.setPositions(null);
        } else if (dataWrapper instanceof PlanTimes) {
            plan.setServiceTimes(null);
            plan.setRehearsalTimes(null);
            plan.setOtherTimes(null);
        } else if (dataWrapper instanceof PlanNotes) {
            plan.setPlanNotes(null);
        }
    }

    /**
     * Returns the HTTP response code, or 0 when the request throws; the response body is not read.
     */
    private int deletePlanItem(Context context, int orgId, int planId, int itemId) {
        int responseCode = 0;
        try {
            String deleteEndpoint = PlansApiConstants.API_REQUEST_DELETE_PLAN_ITEM();
            String endpoint = String.format(Locale.US, deleteEndpoint, orgId, planId, itemId);
            ApiResponseWithStatus response = apiClient.doDelete(context, endpoint);
            responseCode = response.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to delete plan item: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Follows next links from the given endpoint and appends each parsed page to plan. The passed
     * container only supplies its type and the first link; each pass replaces it with the newly
     * parsed container, whose next link drives the loop. A null plan or endpoint does nothing.
     */
    private void getPlanData(Context context, Plan plan, ModelContainer planDataContainer,
                             String endpoint) {
        if (plan != null && endpoint != null) {
            // make the initial plan data request using supplied plan data container
            planDataContainer.setNextLink(endpoint);
            do {
                // do the api request for the next set of plan data
                String data = null;
                try {
                    ApiResponseWithStatus response = apiClient.doGet(context, planDataContainer.getNextLink());
                    data = response.responseData;
                } catch (Exception e) {
                    Log.e(TAG, "Error executing request to get " + endpoint + ":" + e.getMessage(), e);
                }
                // break out of load more logic, if there is a data problem
                if (data == null) {
                    // The matching list is nulled on a failed page so pages collected earlier are
                    // not taken for a complete result.
                    clearPlanData(planDataContainer, plan);
                    planDataContainer = null;
                    break;
                }
                // parse the link data (using supplied parser)
                planDataContainer = parsePlanLinkData(data, planDataContainer);
                if (planDataContainer != null) {
                    addPlanData(planDataContainer, plan);
                }
            }
            while (planDataContainer != null && planDataContainer.getNextLink() != null);
        }
    }

    /**
     * Same paging pattern as getPlanList: a failed page returns null and drops earlier pages,
     * while a page that parses to null ends the loop with what was gathered.
     */
    private List<Attachment> getSelectedAttachments(Context context, int orgId, int planId) {
        List<Attachment> planAttachments = new ArrayList<>();
        Attachments attachments = new Attachments();
        String attachmentsEndpoint = PlansApiConstants.API_REQUEST_PLAN_SELECTED_ATTACHMENTS();
        attachments.setNextLink(String.format(Locale.US, attachmentsEndpoint, orgId, planId));
        do {
            // do the api request for the next set of attachments
            String data = null;
            try {
                ApiResponseWithStatus response = apiClient.doGet(context, attachments.getNextLink());
                data = response.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get selected attachments: " + e.getMessage(), e);
            }
            // break out of load more logic, if there is a data problem
            if (data == null) {
                planAttachments = null;
                break;
            }
            attachments = sharedParser.parseAttachmentsData(data);
            if (attachments != null) {
                for (Attachment attachment : attachments.getDataItemList()) {
                    planAttachments.add(attachment);
                }
            }
        }
        while (attachments != null && attachments.getNextLink() != null);

        return planAttachments;
    }

    /**
     * Chooses the parser by the container's runtime type and returns null for any other
     * ModelContainer. Each branch uses the parser for its kind, so later pages are sent down the
     * same branch in addPlanData and clearPlanData.
     */
    private ModelContainer parsePlanLinkData(String data, ModelContainer dataWrapper) {
        ModelContainer parsedDataWrapper = null;
        // parse the link data (using casting and general model class)
        if (dataWrapper instanceof PlanItems) {
            parsedDataWrapper = plansParser.parsePlanItemsData(data);
        } else if (dataWrapper instanceof PlanPeople) {
            parsedDataWrapper = plansParser.parsePlanPeople(data);
        } else if (dataWrapper instanceof PlanPositions) {
            parsedDataWrapper = plansParser.parsePlanPositions(data);
        } else if (dataWrapper instanceof PlanTimes) {
            parsedDataWrapper = plansParser.parsePlanTimes(data);
        } else if (dataWrapper instanceof PlanNotes) {
            parsedDataWrapper = plansParser.parsePlanNotes(data);
        }
        return parsedDataWrapper;
    }

    /**
     * Pool task for one attachment page. It holds the link and the API and calls the String
     * overload of getAllPlanAttachments, which logs its own errors and returns null, so the future
     * normally completes with a value instead of an exception.
     */
    private static class PlanAllAttachmentsCallable implements Callable<Attachments> {

        private Context context;
        private String apiLink;
        private PlansApi plansApi;

        public PlanAllAttachmentsCallable(Context context, String apiLink, PlansApi plansApi) {
            this.context = context;
            this.apiLink = apiLink;
            this.plansApi = plansApi;
        }


        @Override
        public Attachments call() {
            return plansApi.getAllPlanAttachments(context, apiLink);
        }
    }

}
