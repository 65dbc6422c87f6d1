/*
 * Declares the operations that turn a live-event JSON string into one event model, with one method
 * per event type. GsonPlanLiveEventsApiParser implements it by forwarding each string to the
 * parser for that type, which lets callers depend on this interface rather than on the Gson-based
 * class.
 */
package com.elrinix.pco.parsing.plans;

import com.elrinix.pco.models.plans.ItemAttachmentLiveEvent;
import com.elrinix.pco.models.plans.NeededPositionLiveEvent;
import com.elrinix.pco.models.plans.PlanContributionsUpdatedLiveEvent;
import com.elrinix.pco.models.plans.PlanItemLiveEvent;
import com.elrinix.pco.models.plans.PlanItemReorderLiveEvent;
import com.elrinix.pco.models.plans.PlanItemTimeLiveEvent;
import com.elrinix.pco.models.plans.PlanLiveEvent;
import com.elrinix.pco.models.plans.PlanNoteLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonStatusLiveEvent;
import com.elrinix.pco.models.plans.PlanTimeLiveEvent;

/**
 * Every method takes the raw event body and returns a single event model, not a collection. The
 * implementation shown passes the string unmodified to parseJsonForSingleItem.
 */
public interface PlanLiveEventsParser {

    ItemAttachmentLiveEvent parseItemAttachmentLiveEventData(String data);

    NeededPositionLiveEvent parseNeededPositionLiveEventData(String data);

    PlanContributionsUpdatedLiveEvent parsePlanContributionsUpdatedLiveEventData(String data);

    PlanItemLiveEvent parsePlanItemLiveEventData(String data);

    PlanItemReorderLiveEvent parsePlanItemReorderLiveEventData(String data);

    PlanItemTimeLiveEvent parsePlanItemTimeLiveEventData(String data);

    PlanLiveEvent parsePlanLiveEventData(String data);

    PlanNoteLiveEvent parsePlanNoteLiveEventData(String data);

    PlanPersonLiveEvent parsePlanPersonLiveEventData(String data);

    PlanPersonStatusLiveEvent parsePlanPersonStatusLiveEventData(String data);
    
    PlanTimeLiveEvent parsePlanTimeLiveEventData(String data);

}
