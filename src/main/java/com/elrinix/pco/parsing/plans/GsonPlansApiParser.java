/*
 * Converts plan-related JSON into model objects and builds JSON request bodies for creating or
 * updating plan data. Each parse method passes a string and a per-type ApiParser to the inherited
 * parseJsonForSingleItem or parseJsonForMultipleItems, depending on whether one record or a list
 * is expected. One parser often serves both helpers; for example, planDataParser backs both
 * parsePlanData and parsePlanListData. Request builders work in the other direction: they ask an
 * ApiParser to serialize a model under a type label. The exception is the selected-attachment
 * request, which is assembled by hand with Gson's JsonObject. All parsers arrive through the
 * constructor and are only read afterwards.
 */
package com.elrinix.pco.parsing.plans;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.people.PeopleEmails;
import com.elrinix.pco.models.people.PeopleEmailsContainer;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributesContainer;
import com.elrinix.pco.models.plans.PersonTeamPositionAssignment;
import com.elrinix.pco.models.plans.PersonTeamPositionAssignments;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanEmail;
import com.elrinix.pco.models.plans.PlanEmails;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemNotes;
import com.elrinix.pco.models.plans.PlanItemOrder;
import com.elrinix.pco.models.plans.PlanItemOrders;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanItemTimes;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.models.plans.PlanNotes;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPersonConflictMetadata;
import com.elrinix.pco.models.plans.PlanPersonConflictMetadataContainer;
import com.elrinix.pco.models.plans.PlanPhoneNumber;
import com.elrinix.pco.models.plans.PlanPhoneNumbers;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanPositions;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.models.plans.ScheduleAccept;
import com.elrinix.pco.models.plans.ScheduleAccepts;
import com.elrinix.pco.models.plans.ScheduleDecline;
import com.elrinix.pco.models.plans.ScheduleDeclines;
import com.elrinix.pco.models.plans.SignupSheet;
import com.elrinix.pco.models.plans.SignupSheetMetadata;
import com.elrinix.pco.models.plans.SignupSheetMetadatas;
import com.elrinix.pco.models.plans.SignupSheets;
import com.elrinix.pco.parsing.BaseGsonApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

public class GsonPlansApiParser extends BaseGsonApiParser implements PlansParser {

    /**
     * This log tag is built from the simple class name. In this class it is used only by the
     * selected-attachment request builder when it logs a failure.
     */
    private static final String TAG = GsonPlansApiParser.class.getSimpleName();

    /**
     * Each field pairs a single-record model with its collection type. Which parse helper a method
     * calls decides which of the two it returns.
     */
    private ApiParser<Plan, Plans> planDataParser;
    private ApiParser<PlanItem, PlanItems> planItemDataParser;
    private ApiParser<PlanItemNote, PlanItemNotes> planItemNoteParser;
    private ApiParser<PlanNote, PlanNotes> planNoteDataParser;
    private ApiParser<PlanPerson, PlanPeople> planPersonDataParser;
    private ApiParser<MinistryTimeSplitTeamsAttributes, MinistryTimeSplitTeamsAttributesContainer> ministryTimeSplitTeamsAttributesDataParser;
    private ApiParser<PlanTime, PlanTimes> planTimeDataParser;
    private ApiParser<PlanPosition, PlanPositions> planPositionDataParser;
    private ApiParser<PlanItemTime, PlanItemTimes> planItemTimeDataParser;
    private ApiParser<PlanItemOrder, PlanItemOrders> planItemOrderDataParser;
    private ApiParser<ScheduleAccept, ScheduleAccepts> scheduleAcceptDataParser;
    private ApiParser<ScheduleDecline, ScheduleDeclines> scheduleDeclineDataParser;
    private ApiParser<SignupSheet, SignupSheets> signupSheetsDataParser;

    private ApiParser<SignupSheetMetadata, SignupSheetMetadatas> signupSheetMetadataDataParser;
    private ApiParser<PersonTeamPositionAssignment, PersonTeamPositionAssignments> personTeamPositionAssignmentDataParser;
    private ApiParser<PlanEmail, PlanEmails> planEmailDataParser;

    private ApiParser<PeopleEmails, PeopleEmailsContainer> peopleEmailsParser;
    private ApiParser<PlanPersonConflictMetadata, PlanPersonConflictMetadataContainer> planPersonConflictMetadataParser;

    private ApiParser<PlanPhoneNumber, PlanPhoneNumbers> planPhoneNumbersParser;

    /**
     * The constructor takes nineteen parsers and stores them as given, with no null checks. Each
     * parameter has distinct type arguments, so the compiler rejects an argument placed in the
     * wrong slot.
     */
    public GsonPlansApiParser(ApiParser<Plan, Plans> planDataParser,
                              ApiParser<PlanItem, PlanItems> planItemDataParser,
                              ApiParser<PlanItemNote, PlanItemNotes> planItemNoteParser,
                              ApiParser<PlanNote, PlanNotes> planNoteDataParser,
                              ApiParser<PlanPerson, PlanPeople> planPersonDataParser,
                              ApiParser<MinistryTimeSplitTeamsAttributes, MinistryTimeSplitTeamsAttributesContainer> ministryTimeSplitTeamsAttributesDataParser,
                              ApiParser<PlanTime, PlanTimes> planTimeDataParser,
                              ApiParser<PlanPosition, PlanPositions> planPositionDataParser,
                              ApiParser<PlanItemTime, PlanItemTimes> planItemTimeDataParser,
                              ApiParser<PlanItemOrder, PlanItemOrders> planItemOrderDataParser,
                              ApiParser<ScheduleAccept, ScheduleAccepts> scheduleAcceptDataParser,
                              ApiParser<ScheduleDecline, ScheduleDeclines> scheduleDeclineDataParser,
                              ApiParser<SignupSheet, SignupSheets> signupSheetsDataParser,
                              ApiParser<SignupSheetMetadata, SignupSheetMetadatas> signupSheetMetadataDataParser,
                              ApiParser<PersonTeamPositionAssignment, PersonTeamPositionAssignments> personTeamPositionAssignmentDataParser,
                              ApiParser<PlanEmail, PlanEmails> planEmailDataParser,
                              ApiParser<PeopleEmails, PeopleEmailsContainer> peopleEmailsParser, ApiParser<PlanPersonConflictMetadata, PlanPersonConflictMetadataContainer> planPersonConflictMetadataParser,
                              ApiParser<PlanPhoneNumber, PlanPhoneNumbers> planPhoneNumbersParser) {
        this.planDataParser = planDataParser;
        this.planItemDataParser = planItemDataParser;
        this.planItemNoteParser = planItemNoteParser;
        this.planNoteDataParser = planNoteDataParser;
        this.planPersonDataParser = planPersonDataParser;
        this.ministryTimeSplitTeamsAttributesDataParser = ministryTimeSplitTeamsAttributesDataParser;
        this.planTimeDataParser = planTimeDataParser;
        this.planPositionDataParser = planPositionDataParser;
        this.planItemTimeDataParser = planItemTimeDataParser;
        this.planItemOrderDataParser = planItemOrderDataParser;
        this.scheduleAcceptDataParser = scheduleAcceptDataParser;
        this.scheduleDeclineDataParser = scheduleDeclineDataParser;
        this.signupSheetsDataParser = signupSheetsDataParser;
        this.signupSheetMetadataDataParser = signupSheetMetadataDataParser;
        this.personTeamPositionAssignmentDataParser = personTeamPositionAssignmentDataParser;
        this.planEmailDataParser = planEmailDataParser;
        this.peopleEmailsParser = peopleEmailsParser;
        this.planPersonConflictMetadataParser = planPersonConflictMetadataParser;
        this.planPhoneNumbersParser = planPhoneNumbersParser;
    }

    /**
     * The parser that decodes plan item notes also encodes them here. The second argument is the
     * type label for the request, and it differs per builder ("ItemNote" here, then "Item",
     * "ItemTime" and "PlanItemOrder"), so a new builder must pass its own. toString is called
     * directly on the result of toJson, so a null from toJson would throw here instead of
     * returning null.
     */
    @Override
    public String createAddPlanItemNoteRequestJson(PlanItemNote planItemNote) {
        return planItemNoteParser.toJson(planItemNote, "ItemNote").toString();
    }

    @Override
    public String createAddPlanItemRequestJson(PlanItem planItem) {
        return planItemDataParser.toJson(planItem, "Item").toString();
    }

    @Override
    public String createAddPlanItemTimeRequestJson(PlanItemTime planItemTime) {
        return planItemTimeDataParser.toJson(planItemTime, "ItemTime").toString();
    }

    /**
     * Unlike the three labels above, this one keeps the Plan prefix, so it cannot be derived from
     * the other labels.
     */
    @Override
    public String createUpdatePlanItemOrderRequestJson(PlanItemOrder planItemOrder) {
        return planItemOrderDataParser.toJson(planItemOrder, "PlanItemOrder").toString();
    }

    /**
     * Builds a body shaped {"data":{"attributes":{},"relationships":{...}}}. For example,
     * attachmentId "42" gives
     * {"data":{"attributes":{},"relationships":{"selected_attachment":{"data":{"id":"42","type":"Attachment"}}}}}.
     * A null or empty id leaves relationships as {}, so the body names no selected attachment. Any
     * exception is logged and null is returned, so callers must handle a null request.
     */
    @Override
    public String createUpdatePlanItemSelectedAttachmentRequest(String attachmentId) {
        // The request starts as null so that the catch path returns null.
        String request = null;
        try {
        JsonObject topLevelObj = new JsonObject();
        JsonObject dataObj = new JsonObject();
        JsonObject attributesObj = new JsonObject();
        JsonObject relationshipsObj = new JsonObject();
        // TextUtils.isEmpty treats null and "" alike, so both skip the selected_attachment
        // relationship entirely.
        if (!TextUtils.isEmpty(attachmentId)) {
            JsonObject selectedAttachmentObj = new JsonObject();
            JsonObject selectedAttachmentDataObj = new JsonObject();
            selectedAttachmentDataObj.addProperty("id", attachmentId);
            selectedAttachmentDataObj.addProperty("type", "Attachment");
            selectedAttachmentObj.add("data", selectedAttachmentDataObj);
            relationshipsObj.add("selected_attachment", selectedAttachmentObj);
        }
        // dataObj is attached before its children are added. This still works because JsonObject
        // keeps the reference, so the later additions appear when toString runs. Insertion order
        // also decides key order in the output, which puts attributes before relationships.
        topLevelObj.add("data", dataObj);
        dataObj.add("attributes", attributesObj);
        dataObj.add("relationships", relationshipsObj);
        // Serialization happens inside the try, so a failure while building the string is also
        // caught and logged.
        request = topLevelObj.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error creating request to update plan item selected attachment: " + e.getMessage(), e);
        }
        return request;
    }

    /**
     * Single-record methods call parseJsonForSingleItem. The list methods below call
     * parseJsonForMultipleItems with the same field, so one parser instance handles both shapes
     * for its type.
     */
    @Override
    public Plan parsePlanData(String data) {
        return parseJsonForSingleItem(data, planDataParser);
    }

    @Override
    public PlanItem parsePlanItem(String data) {
        return parseJsonForSingleItem(data, planItemDataParser);
    }

    @Override
    public PlanItemNote parsePlanItemNote(String data) {
        return parseJsonForSingleItem(data, planItemNoteParser);
    }

    @Override
    public PlanItemTime parsePlanItemTime(String data) {
        return parseJsonForSingleItem(data, planItemTimeDataParser);
    }

    /**
     * This method shares planItemDataParser with parsePlanItem and with the item request builder,
     * so a change to that parser affects decoding and encoding alike.
     */
    @Override
    public PlanItems parsePlanItemsData(String data) {
        return parseJsonForMultipleItems(data, planItemDataParser);
    }

    /**
     * This method returns the Plans collection through the same planDataParser that parsePlanData
     * uses for a single Plan.
     */
    @Override
    public Plans parsePlanListData(String data) {
        return parseJsonForMultipleItems(data, planDataParser);
    }

    @Override
    public PlanNotes parsePlanNotes(String data) {
        return parseJsonForMultipleItems(data, planNoteDataParser);
    }

    /**
     * Both PlanPeople here and PlanPerson below come from planPersonDataParser. Which one a call
     * returns depends only on which helper is called.
     */
    @Override
    public PlanPeople parsePlanPeople(String data) {
        return parseJsonForMultipleItems(data, planPersonDataParser);
    }

    @Override
    public PlanPerson parsePlanPerson(String data) {
        return parseJsonForSingleItem(data, planPersonDataParser);
    }

    @Override
    public PlanPosition parsePlanPosition(String data) {
        return parseJsonForSingleItem(data, planPositionDataParser);
    }

    /**
     * The list counterpart of parsePlanPosition uses the same planPositionDataParser.
     */
    @Override
    public PlanPositions parsePlanPositions(String data) {
        return parseJsonForMultipleItems(data, planPositionDataParser);
    }

    @Override
    public PlanTime parsePlanTime(String data) {
        return parseJsonForSingleItem(data, planTimeDataParser);
    }

    /**
     * This method returns PlanTimes through planTimeDataParser, the same parser parsePlanTime uses
     * for a single PlanTime.
     */
    @Override
    public PlanTimes parsePlanTimes(String data) {
        return parseJsonForMultipleItems(data, planTimeDataParser);
    }

}
