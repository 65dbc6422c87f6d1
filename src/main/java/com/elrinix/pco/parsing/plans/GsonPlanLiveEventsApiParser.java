/*
 * Turns JSON strings from live plan event updates into event model objects by handing each string
 * to the ApiParser kept for that event type. Each public method pairs the input string with one
 * stored parser and forwards both to parseJsonForSingleItem, which is inherited from
 * BaseGsonApiParser. All decoding logic therefore lives in that base method and in the per-type
 * parsers. The parsers are supplied once through the constructor and then only read. No other
 * state is shared between calls, so the methods can be called in any order.
 */
package com.elrinix.pco.parsing.plans;

import com.elrinix.pco.models.plans.AvailableSignupsLiveEvent;
import com.elrinix.pco.models.plans.AvailableSignupsLiveEvents;
import com.elrinix.pco.models.plans.ItemAttachmentLiveEvent;
import com.elrinix.pco.models.plans.ItemAttachmentLiveEvents;
import com.elrinix.pco.models.plans.NeededPositionLiveEvent;
import com.elrinix.pco.models.plans.NeededPositionLiveEvents;
import com.elrinix.pco.models.plans.PlanContributionsUpdatedLiveEvent;
import com.elrinix.pco.models.plans.PlanContributionsUpdatedLiveEvents;
import com.elrinix.pco.models.plans.PlanItemLiveEvent;
import com.elrinix.pco.models.plans.PlanItemLiveEvents;
import com.elrinix.pco.models.plans.PlanItemReorderLiveEvent;
import com.elrinix.pco.models.plans.PlanItemReorderLiveEvents;
import com.elrinix.pco.models.plans.PlanItemTimeLiveEvent;
import com.elrinix.pco.models.plans.PlanItemTimeLiveEvents;
import com.elrinix.pco.models.plans.PlanLiveEvent;
import com.elrinix.pco.models.plans.PlanLiveEvents;
import com.elrinix.pco.models.plans.PlanNoteLiveEvent;
import com.elrinix.pco.models.plans.PlanNoteLiveEvents;
import com.elrinix.pco.models.plans.PlanPersonLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonLiveEvents;
import com.elrinix.pco.models.plans.PlanPersonStatusLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonStatusLiveEvents;
import com.elrinix.pco.models.plans.PlanTimeLiveEvent;
import com.elrinix.pco.models.plans.PlanTimeLiveEvents;
import com.elrinix.pco.parsing.BaseGsonApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

/**
 * Callers reach this class through PlanLiveEventsParser. Adding an event type therefore takes four
 * changes that must stay in step: a new interface method, a field, a constructor parameter and a
 * delegating method here.
 */
public class GsonPlanLiveEventsApiParser extends BaseGsonApiParser implements PlanLiveEventsParser {

    /**
     * Each field's type arguments name a single-event model and its collection type. Only the
     * single-event side is produced by the methods in this class, because every one of them calls
     * parseJsonForSingleItem.
     */
    private ApiParser<AvailableSignupsLiveEvent, AvailableSignupsLiveEvents> availableSignupsLiveEventDataParser;
    private ApiParser<ItemAttachmentLiveEvent, ItemAttachmentLiveEvents> itemAttachmentLiveEventDataParser;
    private ApiParser<NeededPositionLiveEvent, NeededPositionLiveEvents> neededPositionLiveEventDataParser;
    private ApiParser<PlanContributionsUpdatedLiveEvent, PlanContributionsUpdatedLiveEvents> planContributionsUpdatedLiveEventDataParser;
    private ApiParser<PlanItemLiveEvent, PlanItemLiveEvents> planItemLiveEventDataParser;
    private ApiParser<PlanItemReorderLiveEvent, PlanItemReorderLiveEvents> planItemReorderLiveEventDataParser;
    private ApiParser<PlanItemTimeLiveEvent, PlanItemTimeLiveEvents> planItemTimeLiveEventDataParser;
    private ApiParser<PlanLiveEvent, PlanLiveEvents> planLiveEventDataParser;
    private ApiParser<PlanNoteLiveEvent, PlanNoteLiveEvents> planNoteLiveEventDataParser;
    private ApiParser<PlanPersonLiveEvent, PlanPersonLiveEvents> planPersonLiveEventDataParser;
    private ApiParser<PlanPersonStatusLiveEvent, PlanPersonStatusLiveEvents> planPersonStatusLiveEventDataParser;
    private ApiParser<PlanTimeLiveEvent, PlanTimeLiveEvents> planTimeLiveEventDataParser;

    /**
     * Every parameter has distinct type arguments, so the compiler rejects an argument passed in
     * the wrong position. This is useful because the parameter order here differs from the order
     * of the field declarations above. No argument is checked for null.
     */
    public GsonPlanLiveEventsApiParser(ApiParser<PlanItemLiveEvent, PlanItemLiveEvents> planItemLiveEventDataParser,
                                       ApiParser<PlanItemReorderLiveEvent, PlanItemReorderLiveEvents> planItemReorderLiveEventDataParser,
                                       ApiParser<PlanTimeLiveEvent, PlanTimeLiveEvents> planTimeLiveEventDataParser,
                                       ApiParser<NeededPositionLiveEvent, NeededPositionLiveEvents> neededPositionLiveEventDataParser,
                                       ApiParser<PlanPersonLiveEvent, PlanPersonLiveEvents> planPersonLiveEventDataParser,
                                       ApiParser<PlanPersonStatusLiveEvent, PlanPersonStatusLiveEvents> planPersonStatusLiveEventDataParser,
                                       ApiParser<PlanNoteLiveEvent, PlanNoteLiveEvents> planNoteLiveEventDataParser,
                                       ApiParser<PlanItemTimeLiveEvent, PlanItemTimeLiveEvents> planItemTimeLiveEventDataParser,
                                       ApiParser<AvailableSignupsLiveEvent, AvailableSignupsLiveEvents> availableSignupsLiveEventDataParser,
                                       ApiParser<PlanLiveEvent, PlanLiveEvents> planLiveEventDataParser,
                                       ApiParser<ItemAttachmentLiveEvent, ItemAttachmentLiveEvents> itemAttachmentLiveEventDataParser,
                                       ApiParser<PlanContributionsUpdatedLiveEvent, PlanContributionsUpdatedLiveEvents> planContributionsUpdatedLiveEventDataParser) {
        // Each assignment only stores the given reference, and these fields are written nowhere
        // else in this class.
        this.planItemLiveEventDataParser = planItemLiveEventDataParser;
        this.planItemReorderLiveEventDataParser = planItemReorderLiveEventDataParser;
        this.planTimeLiveEventDataParser = planTimeLiveEventDataParser;
        this.neededPositionLiveEventDataParser = neededPositionLiveEventDataParser;
        this.planPersonLiveEventDataParser = planPersonLiveEventDataParser;
        this.planPersonStatusLiveEventDataParser = planPersonStatusLiveEventDataParser;
        this.planNoteLiveEventDataParser = planNoteLiveEventDataParser;
        this.planItemTimeLiveEventDataParser = planItemTimeLiveEventDataParser;
        this.availableSignupsLiveEventDataParser = availableSignupsLiveEventDataParser;
        this.planLiveEventDataParser = planLiveEventDataParser;
        this.itemAttachmentLiveEventDataParser = itemAttachmentLiveEventDataParser;
        this.planContributionsUpdatedLiveEventDataParser = planContributionsUpdatedLiveEventDataParser;
    }

    /**
     * Every parse method below has the same shape. The raw string goes straight to
     * parseJsonForSingleItem together with the matching parser. Whatever that base method returns,
     * including its result for empty or malformed input, is passed back unchanged.
     */
    @Override
    public ItemAttachmentLiveEvent parseItemAttachmentLiveEventData(String json) {
        return parseJsonForSingleItem(json, itemAttachmentLiveEventDataParser);
    }

    @Override
    public NeededPositionLiveEvent parseNeededPositionLiveEventData(String json) {
        return parseJsonForSingleItem(json, neededPositionLiveEventDataParser);
    }

    @Override
    public PlanContributionsUpdatedLiveEvent parsePlanContributionsUpdatedLiveEventData(String json) {
        return parseJsonForSingleItem(json, planContributionsUpdatedLiveEventDataParser);
    }

    /**
     * Item-level events are split across three methods: this one, the reorder one and the
     * item-time one. Each takes its own parser and model type, so an item event string must be
     * routed to the method for its exact kind.
     */
    @Override
    public PlanItemLiveEvent parsePlanItemLiveEventData(String json) {
        return parseJsonForSingleItem(json, planItemLiveEventDataParser);
    }

    @Override
    public PlanItemReorderLiveEvent parsePlanItemReorderLiveEventData(String json) {
        return parseJsonForSingleItem(json, planItemReorderLiveEventDataParser);
    }

    @Override
    public PlanItemTimeLiveEvent parsePlanItemTimeLiveEventData(String json) {
        return parseJsonForSingleItem(json, planItemTimeLiveEventDataParser);
    }

    /**
     * This method uses planLiveEventDataParser, whose models are distinct from the item, note,
     * person and time event models handled by the neighbouring methods.
     */
    @Override
    public PlanLiveEvent parsePlanLiveEventData(String json) {
        return parseJsonForSingleItem(json, planLiveEventDataParser);
    }

    @Override
    public PlanNoteLiveEvent parsePlanNoteLiveEventData(String json) {
        return parseJsonForSingleItem(json, planNoteLiveEventDataParser);
    }

    /**
     * The person and person-status methods return different model types. Each uses its own parser,
     * even though both concern plan people.
     */
    @Override
    public PlanPersonLiveEvent parsePlanPersonLiveEventData(String json) {
        return parseJsonForSingleItem(json, planPersonLiveEventDataParser);
    }

    @Override
    public PlanPersonStatusLiveEvent parsePlanPersonStatusLiveEventData(String json) {
        return parseJsonForSingleItem(json, planPersonStatusLiveEventDataParser);
    }

    /**
     * This method pairs with planTimeLiveEventDataParser, not planItemTimeLiveEventDataParser. The
     * two names are alike, but their generic types differ, so the compiler stops them being
     * swapped.
     */
    @Override
    public PlanTimeLiveEvent parsePlanTimeLiveEventData(String json) {
        return parseJsonForSingleItem(json, planTimeLiveEventDataParser);
    }
}
