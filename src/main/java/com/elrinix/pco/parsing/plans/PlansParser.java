/*
 * Declares the conversions between plan data strings and plan models. Each parse method takes a
 * response string and returns one model or a collection model, covering plans, plan items, item
 * times and notes, plan times, people, positions and notes. Each create method builds a request
 * body string from a plan item, an item order, an item note, an item time or a selected attachment
 * id. The interface keeps no state of its own, so the methods can be called in any order.
 */
package com.elrinix.pco.parsing.plans;

import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemOrder;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.models.plans.PlanNotes;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanPositions;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.Plans;

public interface PlansParser {

    Plans parsePlanListData(String data);

    String createAddPlanItemRequestJson(PlanItem planItem);

    Plan parsePlanData(String data);

    PlanItems parsePlanItemsData(String data);

    PlanItem parsePlanItem(String data);

    /**
     * Takes only the attachment id rather than a PlanItem, and returns the request body for
     * selecting that attachment.
     */
    String createUpdatePlanItemSelectedAttachmentRequest(String selectedAttachmentId);

    PlanItemTime parsePlanItemTime(String data);

    String createUpdatePlanItemOrderRequestJson(PlanItemOrder planItemOrder);

    String createAddPlanItemNoteRequestJson(PlanItemNote planItemNote);

    PlanItemNote parsePlanItemNote(String data);

    PlanTimes parsePlanTimes(String data);

    PlanTime parsePlanTime(String data);

    String createAddPlanItemTimeRequestJson(PlanItemTime planItemTime);

    PlanPeople parsePlanPeople(String data);

    PlanPositions parsePlanPositions(String data);

    PlanPosition parsePlanPosition(String data);

    PlanPerson parsePlanPerson(String data);

    PlanNotes parsePlanNotes(String data);
}
