/*
 * Fetches a person's data from the remote service with ApiClient and turns each response into
 * models through the injected parsers, logging request exceptions instead of throwing them. Most
 * list fetches share one loop: an empty container is seeded with the first URL, each pass requests
 * its next link and replaces it with the parsed page, and the loop ends when a page has no next
 * link. getMe and getPerson chain further requests for contact data, text settings and tags onto
 * the parsed person. getPersonSchedule groups schedules into plans, then patches them with a
 * separate plan-people fetch.
 */
package com.elrinix.pco.api.people;

import android.content.Context;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.BaseApi;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.AvailableSignups;
import com.elrinix.pco.models.people.Blockout;
import com.elrinix.pco.models.people.Blockouts;
import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.Carriers;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.models.people.Messages;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.people.Schedules;
import com.elrinix.pco.models.people.TextSetting;
import com.elrinix.pco.models.people.TextSettings;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.properties.Property;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.Tags;
import com.elrinix.pco.parsing.SharedParser;
import com.elrinix.pco.parsing.organization.OrganizationParser;
import com.elrinix.pco.parsing.people.PeopleParser;
import com.elrinix.pco.parsing.plans.PlansParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Communicates with the network service to fetch people data
 */
public class OnlinePeopleApi extends BaseApi implements PeopleApi {

    private static final Object PERSON_CONTACT_INFO_PROCESSING_LOCK = new Object();

    /**
     * Log tag used for every error logged in this class.
     */
    private String TAG = OnlinePeopleApi.class.getSimpleName();

    /**
     * Collaborators set once by the constructor and never reassigned here; apiClient performs
     * every request and the parsers turn response strings into models.
     */
    private ApiClient apiClient;
    private PeopleParser peopleParser;
    private PlansParser plansParser;
    private SharedParser sharedParser;
    private OrganizationParser organizationParser;

    public OnlinePeopleApi(ApiClient apiClient, PeopleParser peopleParser, PlansParser plansParser, SharedParser sharedParser, OrganizationParser organizationParser) {
        this.apiClient = apiClient;
        this.peopleParser = peopleParser;
        this.plansParser = plansParser;
        this.sharedParser = sharedParser;
        this.organizationParser = organizationParser;
    }

    /**
     * Copies phone numbers, addresses and email addresses from fetchedPerson onto person,
     * replacing person's lists, then annotates matching mobile numbers with their text settings. A
     * null fetchedPerson leaves person untouched, and person must already hold contact data to
     * write into.
     */
    private void connectContactDataToPerson(Context context, Person fetchedPerson, Person person) {
        if (fetchedPerson != null) {
            person.getContactData().setPhoneNumbers(fetchedPerson.getContactData().getPhoneNumbers());
            person.getContactData().setAddresses(fetchedPerson.getContactData().getAddresses());
            person.getContactData().setEmailAddresses(fetchedPerson.getContactData().getEmailAddresses());
            // Text settings cost at least one more request, so they are only fetched when at least
            // one phone number was copied.
            if (person.getContactData().getPhoneNumbers().size() > 0) {
                List<TextSetting> textSettings = getTextSettings(context, person);
                List<PhoneNumber> phoneNumbers = person.getContactData().getPhoneNumbers();
                if (textSettings.size() > 0) {
                    // Every setting is tried against every number, so if two settings share a
                    // display number the later one's values end up on that phone.
                    for (TextSetting textSetting : textSettings) {
                        for (PhoneNumber phoneNumber : phoneNumbers) {
                            // A match needs the phone number to equal the setting's display number
                            // exactly as strings and the phone's location to be "Mobile"; the same
                            // digits formatted differently, or a number with another location, are
                            // left unchanged.
                            if (phoneNumber.getNumber() != null && phoneNumber.getNumber().equals(textSetting.getDisplayNumber()) && phoneNumber.getLocation().equals("Mobile")) {
                                // Texting counts as enabled when any one of the four message kinds
                                // is: a setting with only reminders on gives true, all four off
                                // gives false.
                                phoneNumber.setTextEnabled(textSetting.isGeneralEmailsEnabled() || textSetting.isSchedulingRequestsEnabled() || textSetting.isSchedulingRepliesEnabled() || textSetting.isRemindersEnabled());
                                // The setting's id, both number forms, carrier and each flag are
                                // then copied onto the phone's own text setting.
                                phoneNumber.getTextSetting().setId(textSetting.getId());
                                phoneNumber.getTextSetting().setDisplayNumber(textSetting.getDisplayNumber());
                                phoneNumber.getTextSetting().setNormalizedNumber(textSetting.getNormalizedNumber());
                                phoneNumber.getTextSetting().setCarrier(textSetting.getCarrier());
                                phoneNumber.getTextSetting().setGeneralEmailsEnabled(textSetting.isGeneralEmailsEnabled());
                                phoneNumber.getTextSetting().setSchedulingRequestsEnabled(textSetting.isSchedulingRequestsEnabled());
                                phoneNumber.getTextSetting().setSchedulingRepliesEnabled(textSetting.isSchedulingRepliesEnabled());
                                phoneNumber.getTextSetting().setRemindersEnabled(textSetting.isRemindersEnabled());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Groups schedules by plan id into one Plan each, with one PlanPerson per schedule, fills
     * those plan people from the person's plan-people records, then sorts plans by sort date.
     * Returns null for null schedules; an empty schedule list still costs the plan-people request
     * and yields an empty list. Example: schedules for plans 7, 7 and 9 give two plans, plan 7
     * holding two plan people.
     */
    private List<Plan> convertSchedulesToPlans(Context context, List<Schedule> schedules, int personId) {
        List<Plan> plans = null;
        if (schedules != null) {
            plans = new ArrayList<>();
            // Insertion-ordered map from plan id to plan; it merges schedules of the same plan and
            // lets the patch step below find a plan by id without scanning the list.
            Map<Object, Plan> plansMap = new LinkedHashMap<>();
            for (Schedule schedule : schedules) {
                Plan plan = null;
                // A repeat plan id reuses the plan built from its first schedule.
                if (plansMap.containsKey(schedule.getPlanId())) {
                    plan = plansMap.get(schedule.getPlanId());
                } else {
                    // Only the first schedule for a plan id supplies the plan's dates, visibility,
                    // service type and organization; later schedules for that id only add plan
                    // people, so any differing values on them are ignored.
                    plan = new Plan();
                    plan.setId(schedule.getPlanId());
                    plan.setShortDates(schedule.getShortDates());
                    plan.setDates(schedule.getDates());
                    plan.setSortDate(schedule.getSortDate());
                    // Visibility is inverted here: a schedule whose plan is visible gives a plan
                    // with notViewable false.
                    plan.setNotViewable(!schedule.isPlanVisible());
                    ServiceType serviceType = new ServiceType();
                    serviceType.setOrganizationId(schedule.getOrganizationId());
                    serviceType.setId(schedule.getServiceTypeId());
                    serviceType.setName(schedule.getServiceTypeName());
                    plan.setServiceType(serviceType);
                    plan.setServiceTypeId(serviceType.getId());
                    plan.setServiceTypeName(serviceType.getName());
                    // Service type and organization are fresh objects carrying only the ids and
                    // names the schedule provides.
                    Organization org = new Organization();
                    org.setId(schedule.getOrganizationId());
                    org.setName(schedule.getOrganizationName());
                    plan.setOrganization(org);
                    plansMap.put(plan.getId(), plan);
                }
                // Every schedule, first or repeat, contributes its own plan person to its plan.
                PlanPerson planPerson = schedule.createPlanPerson();
                plan.getPlanPeople().add(planPerson);
            }
            // Copy the details from the person's plan people onto the matching
            // plan people built from the schedules
            List<PlanPerson> fixedPlanPeople = getPlanPeople(context, personId);
            // If the plan-people fetch fails it returns null, and the plans are still returned,
            // only without these extra details.
            if (fixedPlanPeople != null && fixedPlanPeople.size() > 0) {
                for (PlanPerson fixedPlanPerson : fixedPlanPeople) {
                    // Records for plans that no schedule mentioned are skipped.
                    if (plansMap.containsKey(fixedPlanPerson.getPlanId())) {
                        PlanPerson foundMatchingPlanPerson = null;
                        // Within the plan, the first plan person with the same id receives the
                        // copied values; if none matches, the record is dropped.
                        for (PlanPerson existingPlanPerson : plansMap.get(fixedPlanPerson.getPlanId()).getPlanPeople()) {
                            if (existingPlanPerson.getId() == fixedPlanPerson.getId()) {
                                foundMatchingPlanPerson = existingPlanPerson;
                                break;
                            }
                        }
                        if (foundMatchingPlanPerson != null) {
                            // Only these seven fields are copied; everything else on the
                            // schedule-built plan person stays as the schedule created it.
                            foundMatchingPlanPerson.setPrepareNotification(fixedPlanPerson.isPrepareNotification());
                            foundMatchingPlanPerson.setPersonPhotoThumbnail(fixedPlanPerson.getPersonPhotoThumbnail());
                            foundMatchingPlanPerson.setNotes(fixedPlanPerson.getNotes());
                            foundMatchingPlanPerson.setCategoryId(fixedPlanPerson.getCategoryId());
                            foundMatchingPlanPerson.setCategoryScheduleTo(fixedPlanPerson.getCategoryScheduleTo());
                            foundMatchingPlanPerson.setCategorySequence(fixedPlanPerson.getCategorySequence());
                            foundMatchingPlanPerson.setDeclinedTimeIds(fixedPlanPerson.getDeclinedTimeIds());
                        }
                    }
                }
            }
            if (plansMap.size() > 0) {
                plans.addAll(plansMap.values());
            }
            // Sorts ascending by parsed sort date; Collections.sort is stable, so plans with equal
            // times keep their first-seen order from the map. Comparing with < and > rather than
            // subtracting avoids overflowing the int result.
            Collections.sort(plans, new Comparator<Plan>() {
                @Override
                public int compare(Plan plan1, Plan plan2) {
                    long plan1Time = ApiDateUtils.getApiPCODateTime(plan1.getSortDate());
                    long plan2Time = ApiDateUtils.getApiPCODateTime(plan2.getSortDate());
                    if (plan1Time < plan2Time) {
                        return -1;
                    }
                    if (plan1Time > plan2Time) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
        return plans;
    }

    /**
     * Requests the People-service record of the person with addresses, emails and phone numbers
     * included and merges its contact data into person. A null person makes no request, and an
     * exception or null response leaves person unchanged.
     */
    private void getContactData(Context context, Person person) {
        String responseString = null;
        try {
            if (person != null) {
                String request = String.format(Locale.US, PeopleApiConstants.PEOPLE_API_REQUEST_PERSON(), person.getId());
                responseString = apiClient.doGet(context, request).responseData;
            }
        } catch (Exception e) {
            String errorMsg = "Error executing request to get person";
            Log.e(TAG, errorMsg + ": " + e.getMessage(), e);
        }
        // Parsing and merging happen outside the try, so an exception thrown there reaches the
        // caller.
        if (responseString != null) {
            Person fetchedPerson = peopleParser.parsePersonData(responseString);
            connectContactDataToPerson(context, fetchedPerson, person);
        }
    }

    /**
     * Collects every page of a person's messages for the given filter, which is inserted into the
     * URL's filter parameter. Returns null if the first page does not parse, and a failed request
     * on any page also returns null, dropping pages already read.
     */
    private List<Message> getMessages(Context context, int personId, String messageTypeFilter) {
        List<Message> messages = null;
        // The empty container only carries the first URL; each pass replaces it with the parsed
        // page, whose next link drives the following pass.
        BaseModelContainer messagesContainer = new Messages();
        messagesContainer.setNextLink(String.format(Locale.US, PeopleApiConstants.PEOPLE_API_REQUEST_MESSAGES(), personId, messageTypeFilter));
        while (messagesContainer != null && messagesContainer.getNextLink() != null) {
            String responseString = null;
            try {
                responseString = apiClient.doGet(context, messagesContainer.getNextLink()).responseData;
            } catch (Exception e) {
                String errorMsg = "Error executing request to get messages";
                Log.e(TAG, errorMsg + ": " + e.getMessage(), e);
            }
            if (responseString != null) {
                messagesContainer = peopleParser.parseMessagesData(responseString);
                // A page that fails to parse ends the loop but keeps messages from earlier pages,
                // unlike a failed request.
                if (messagesContainer != null) {
                    if (messages == null) {
                        messages = new ArrayList<>();
                    }
                    messages.addAll((List<Message>) messagesContainer.getDataItemList());
                }
            } else {
                // Failed request: the partial list is discarded so callers get either every page
                // or null.
                messagesContainer = null;
                messages = null;
                break;
            }
        }
        return messages;
    }

    /**
     * Collects every page of the person's plan-people records, which convertSchedulesToPlans uses
     * to fill in details; paging and null results work as in the message fetch.
     */
    private List<PlanPerson> getPlanPeople(Context context, int personId) {
        List<PlanPerson> planPeople = null;
        BaseModelContainer planPeopleContainer = new PlanPeople();
        planPeopleContainer.setNextLink(String.format(Locale.US, PeopleApiConstants.API_REQUEST_PERSON_PLAN_PEOPLE(), personId));
        while (planPeopleContainer != null && planPeopleContainer.getNextLink() != null) {
            String responseString = null;
            try {
                responseString = apiClient.doGet(context, planPeopleContainer.getNextLink()).responseData;
            } catch (Exception e) {
                String errorMsg = "Error executing request to get plan people";
                Log.e(TAG, errorMsg + ": " + e.getMessage(), e);
            }
            if (responseString != null) {
                planPeopleContainer = plansParser.parsePlanPeople(responseString);
                if (planPeopleContainer != null) {
                    if (planPeople == null) {
                        planPeople = new ArrayList<>();
                    }
                    // Items are appended page by page, so the list keeps the order the pages and
                    // items arrived in.
                    for (PlanPerson planPerson : (List<PlanPerson>) planPeopleContainer.getDataItemList()) {
                        planPeople.add(planPerson);
                    }
                }
            } else {
                planPeopleContainer = null;
                planPeople = null;
                break;
            }
        }
        return planPeople;
    }

    /**
     * Turns each of the person's tags into a Property with item type "person", the person's id,
     * the tag group's id as field id and the tag's id as option id. A null person or a null tags
     * link gives an empty list; a failed request on any page gives null.
     */
    private List<Property> getProperties(Context context, Person person) {
        List<Property> properties = new ArrayList<>();
        BaseModelContainer tags = new Tags();
        if (person != null) {
            // The first URL comes from the person's own links rather than a constant, so it is
            // followed as given, without formatting.
            tags.setNextLink(person.getLinks().get("tags"));
            while (tags != null && tags.getNextLink() != null) {
                String responseString = null;
                try {
                    responseString = apiClient.doGet(context, tags.getNextLink()).responseData;
                } catch (Exception e) {
                    String errorMsg = "Error executing request to get tags";
                    Log.e(TAG, errorMsg + ": " + e.getMessage(), e);
                }
                if (responseString != null) {
                    tags = sharedParser.parseTagsData(responseString);
                    if (tags != null) {
                        for (Tag tag : (List<Tag>) tags.getDataItemList()) {
                            Property property = new Property();
                            property.setItemId(person.getId());
                            property.setItemType("person");
                            property.setFieldId(tag.getTagGroup().getId());
                            property.setOptionId(tag.getId());
                            properties.add(property);
                        }
                    }
                } else {
                    // Failed request: properties already built are discarded and null is returned.
                    tags = null;
                    properties = null;
                    break;
                }
            }
        }
        return properties;
    }

    /**
     * Collects every page of a person's schedules; null when a request fails on any page or the
     * first page does not parse, as in the other paged fetches.
     */
    private List<Schedule> getSchedules(Context context, int personId) {
        List<Schedule> schedules = null;
        BaseModelContainer schedulesContainer = new Schedules();
        schedulesContainer.setNextLink(String.format(Locale.US, PeopleApiConstants.API_REQUEST_PERSON_SCHEDULES(), personId));
        while (schedulesContainer != null && schedulesContainer.getNextLink() != null) {
            String responseString = null;
            try {
                responseString = apiClient.doGet(context, schedulesContainer.getNextLink()).responseData;
            } catch (Exception e) {
                String errorMsg = "Error executing request to get person schedules";
                Log.e(TAG, errorMsg + ": " + e.getMessage(), e);
            }
            if (responseString != null) {
                schedulesContainer = peopleParser.parsePersonSchedules(responseString);
                if (schedulesContainer != null) {
                    if (schedules == null) {
                        schedules = new ArrayList<>();
                    }
                    for (Schedule schedule : (List<Schedule>) schedulesContainer.getDataItemList()) {
                        schedules.add(schedule);
                    }
                }
            } else {
                schedulesContainer = null;
                schedules = null;
                break;
            }
        }
        return schedules;
    }

    /**
     * Collects every page of the person's text settings. Unlike the other paged fetches it never
     * returns null: a null person gives an empty list, and a failed request just ends the loop,
     * keeping settings from pages already read.
     */
    private List<TextSetting> getTextSettings(Context context, Person person) {
        List<TextSetting> textSettings = new ArrayList<>();
        BaseModelContainer textSettingsContainer = new TextSettings();
        if (person != null) {
            textSettingsContainer.setNextLink(String.format(Locale.US, PeopleApiConstants.API_REQUEST_PERSON_TEXT_SETTINGS(), person.getId()));
            while (textSettingsContainer != null && textSettingsContainer.getNextLink() != null) {
                String responseString = null;
                try {
                    responseString = apiClient.doGet(context, textSettingsContainer.getNextLink()).responseData;
                } catch (Exception e) {
                    String errorMsg = "Error executing request to get text settings";
                    Log.e(TAG, errorMsg + ": " + e.getMessage(), e);
                }
                if (responseString != null) {
                    BaseModelContainer currentTextSettings = peopleParser.parseTextSettingsData(responseString);
                    // Pages without items add nothing but still become the container below, so
                    // their next link is followed.
                    if (currentTextSettings != null && currentTextSettings.getDataItemList().size() > 0) {
                        textSettings.addAll((List<TextSetting>) currentTextSettings.getDataItemList());
                    }
                    // The parsed page drives the loop through its next link; a null parse ends it.
                    textSettingsContainer = currentTextSettings;
                } else {
                    textSettingsContainer = null;
                }
            }
        }
        return textSettings;
    }

    /**
     * Collects every page of signups available to the person. Null if any request fails or the
     * first page does not parse; an empty list if pages parse but hold no items.
     */
    @Override
    public List<AvailableSignup> getAvailableSignups(Context context, int personId) {
        List<AvailableSignup> availableSignups = null;
        BaseModelContainer availableSignupsContainer = new AvailableSignups();
        availableSignupsContainer.setNextLink(String.format(Locale.US, PeopleApiConstants.API_REQUEST_AVAILABLE_SIGNUPS(), personId));
        while (availableSignupsContainer != null && availableSignupsContainer.getNextLink() != null) {
            String responseString = null;
            try {
                responseString = apiClient.doGet(context, availableSignupsContainer.getNextLink()).responseData;
            } catch (Exception e) {
                String errorMsg = "Error executing request to get person schedules";
                Log.e(TAG, errorMsg + ": " + e.getMessage(), e);
            }
            if (responseString != null) {
                availableSignupsContainer = peopleParser.parseAvailableSignups(responseString);
                if (availableSignupsContainer != null) {
                    if (availableSignups == null) {
                        availableSignups = new ArrayList<>();
                    }
                    for (AvailableSignup availableSignup : (List<AvailableSignup>) availableSignupsContainer.getDataItemList()) {
                        availableSignups.add(availableSignup);
                    }
                }
            } else {
                availableSignupsContainer = null;
                availableSignups = null;
                break;
            }
        }
        return availableSignups;
    }

    /**
     * Collects every page of carriers. The first URL has no placeholders, so it is used without
     * formatting; null if any request fails.
     */
    @Override
    public List<Carrier> getCarriers(Context context) {
        List<Carrier> carriers = null;
        BaseModelContainer carriersContainer = new Carriers();
        carriersContainer.setNextLink(PeopleApiConstants.API_REQUEST_CARRIERS());
        while (carriersContainer != null && carriersContainer.getNextLink() != null) {
            String responseString = null;
            try {
                responseString = apiClient.doGet(context, carriersContainer.getNextLink()).responseData;
            } catch (Exception e) {
                String errorMsg = "Error executing request to get carriers";
                Log.e(TAG, errorMsg + ": " + e.getMessage(), e);
            }
            if (responseString != null) {
                carriersContainer = peopleParser.parseCarriersData(responseString);
                if (carriersContainer != null) {
                    if (carriers == null) {
                        carriers = new ArrayList<>();
                    }
                    carriers.addAll((List<Carrier>) carriersContainer.getDataItemList());
                }
            } else {
                carriersContainer = null;
                carriers = null;
                break;
            }
        }
        return carriers;
    }

    /**
     * Fetches the signed-in person's Services record, then fills in contact data from the People
     * service, which may add text-settings requests, and appends properties built from tags, all
     * in sequence. A failed first request returns null; a null parse also returns null, since both
     * follow-ups skip a null person.
     */
    @Override
    public Person getMe(Context context) {
        String responseString = null;
        try {
            String request = PeopleApiConstants.API_REQUEST_ME();
            responseString = apiClient.doGet(context, request).responseData;
        } catch (Exception e) {
            String errorMsg = "Error executing request to get me";
            Log.e(TAG, errorMsg + ": " + e.getMessage(), e);
        }
        Person person = null;
        if (responseString != null) {
            person = peopleParser.parsePersonData(responseString);
            getContactData(context, person);
            // Properties fail on their own: a null or empty result leaves the person's parsed
            // properties as they are.
            List<Property> properties = getProperties(context, person);
            if (properties != null && properties.size() > 0) {
                person.getProperties().addAll(properties);
            }
        }
        return person;
    }

    /**
     * Same sequence as getMe, starting from the Services record for personId instead of the
     * signed-in person.
     */
    @Override
    public Person getPerson(Context context, int personId) {
        String responseString = null;
        try {
            String request = String.format(Locale.US, PeopleApiConstants.API_REQUEST_PERSON(), personId);
            responseString = apiClient.doGet(context, request).responseData;
        } catch (Exception e) {
            String errorMsg = "Error executing request to get person";
            Log.e(TAG, errorMsg + ": " + e.getMessage(), e);
        }
        Person person = null;
        if (responseString != null) {
            person = peopleParser.parsePersonData(responseString);
            // Contact data and properties come from later requests; failures there leave the
            // person as first parsed rather than returning null.
            getContactData(context, person);
            List<Property> properties = getProperties(context, person);
            if (properties != null && properties.size() > 0) {
                person.getProperties().addAll(properties);
            }
        }
        return person;
    }

    /**
     * Collects every page of the person's future blockouts and wraps each as an
     * AvailabilityConflict, keeping their order. Null if any request fails or the first page does
     * not parse; empty if the pages hold no blockouts.
     */
    @Override
    public List<AvailabilityConflict> getPersonCombinedAvailabilities(Context context, int personId) {
        List<Blockout> blockouts = null;
        BaseModelContainer blockoutsContainer = new Blockouts();
        blockoutsContainer.setNextLink(String.format(Locale.US, PeopleApiConstants.API_REQUEST_PERSON_BLOCKOUTS(), personId));
        while (blockoutsContainer != null && blockoutsContainer.getNextLink() != null) {
            String responseString = null;
            try {
                responseString = apiClient.doGet(context, blockoutsContainer.getNextLink()).responseData;
            } catch (Exception e) {
                String errorMsg = "Error executing request to get plan people";
                Log.e(TAG, errorMsg + ": " + e.getMessage(), e);
            }
            if (responseString != null) {
                blockoutsContainer = peopleParser.parsePersonBlockouts(responseString);
                if (blockoutsContainer != null) {
                    if (blockouts == null) {
                        blockouts = new ArrayList<>();
                    }
                    for (Blockout blockout : (List<Blockout>) blockoutsContainer.getDataItemList()) {
                        blockouts.add(blockout);
                    }
                }
            } else {
                blockoutsContainer = null;
                blockouts = null;
                break;
            }
        }
        // Conversion runs only after paging finishes, so a failed page yields null here rather
        // than a partial list.
        List<AvailabilityConflict> availabilityConflicts = null;
        if (blockouts != null) {
            availabilityConflicts = new ArrayList<>();
            for (Blockout blockout : blockouts) {
                AvailabilityConflict availabilityConflict = AvailabilityConflict.createFromBlockout(blockout);
                availabilityConflicts.add(availabilityConflict);
            }
        }
        return availabilityConflicts;
    }

    /**
     * Returns null when the schedules fetch fails; otherwise the plans built from those schedules,
     * sorted by sort date.
     */
    @Override
    public List<Plan> getPersonSchedule(Context context, int personId) {
        List<Plan> plans = null;
        List<Schedule> schedules = getSchedules(context, personId);
        if (schedules != null) {
            plans = convertSchedulesToPlans(context, schedules, personId);
        }
        return plans;
    }

    @Override
    public List<Message> getReceivedMessages(Context context, int personId) {
        // The filter value is inserted into the messages URL; getSentMessages passes "sent"
        // instead.
        String messageTypeFilter = "received";
        return getMessages(context, personId, messageTypeFilter);
    }

    @Override
    public List<Message> getSentMessages(Context context, int personId) {
        String messageTypeFilter = "sent";
        return getMessages(context, personId, messageTypeFilter);
    }

    /**
     * Posts to the last_login_update path under the Services "me" record, with a JSON body the
     * parser builds for "Services", and returns the HTTP response code.
     */
    @Override
    public int updateLastLogin(Context context) {
        // Stays 0 when the request throws, a value no HTTP status takes, so callers can tell it
        // apart.
        int responseCode = 0;
        try {
            String request = PeopleApiConstants.API_REQUEST_ME() + "/last_login_update";
            String content = peopleParser.createLastLoginUpdateRequest("Services");
            String contentType = "application/json";
            String acceptHeader = "application/json";
            responseCode = apiClient.doPost(context, request, content, contentType, acceptHeader).responseCode;
        } catch (Exception e) {
            String errorMsg = "Error executing update last login";
            Log.e(TAG, errorMsg + ": " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Fetches one schedule, with scheduleId inserted as a string. Parsing sits inside the try
     * here, so a parser exception is logged and gives null, while the other single-record fetches
     * parse outside it.
     */
    @Override
    public Schedule getPersonSchedule(Context context, int personId, String scheduleId) {
        String responseString = null;
        Schedule schedule = null;
        try {
            String request = String.format(Locale.US, PeopleApiConstants.API_REQUEST_PERSON_SCHEDULE(), personId, scheduleId);
            responseString = apiClient.doGet(context, request).responseData;
            if (responseString != null) {
                schedule = peopleParser.parsePersonSchedule(responseString);
            }
        } catch (Exception e) {
            String errorMsg = "Error executing request to get person schedule";
            Log.e(TAG, errorMsg + ": " + e.getMessage(), e);
        }
        return schedule;
    }
}
