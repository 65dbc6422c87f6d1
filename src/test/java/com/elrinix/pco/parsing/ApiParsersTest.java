/*
 * Runs Robolectric tests that parse inline JSON:API documents with the parsers from
 * ApiParserFactory and check the models built. The documents cover plans whose series and service
 * type resolve from the included list, and paging links and counts. They also cover plan items
 * linked to song, arrangement, key and selected attachment. Other tests check the zoom request
 * body for create and update, and that bad input gives null.
 */
package com.elrinix.pco.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrinix.pco.models.Zoom;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.parsing.plans.PlansParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JSON:API parsers as the API classes get them from ApiParserFactory.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiParsersTest {

    private final PlansParser plansParser = ApiParserFactory.getInstance().createPlansParser();

    /**
     * Builds a two-plan page. Plan 101 has all attributes and relationships, and plan 102 has only
     * a title. The included list holds Series 33 and ServiceType 7, and meta gives total_count 3
     * and count 2. A null next writes a JSON null, so the next key is never left out.
     */
    private static String plans(String next) {
        return "{\"links\":{\"self\":\"https://api.app.example/services/v2/service_types/7/plans\""
                + (next == null ? ",\"next\":null" : ",\"next\":\"" + next + "\"") + "},"
                + "\"data\":[{\"type\":\"Plan\",\"id\":\"101\",\"attributes\":{\"title\":\"Easter\",\"dates\":\"April 20, 2025\","
                + "\"items_count\":5,\"public\":true,\"series_title\":\"Risen\"},"
                + "\"relationships\":{\"service_type\":{\"data\":{\"type\":\"ServiceType\",\"id\":\"7\"}},"
                + "\"series\":{\"data\":{\"type\":\"Series\",\"id\":\"33\"}},"
                + "\"next_plan\":{\"data\":{\"type\":\"Plan\",\"id\":\"102\"}},"
                + "\"previous_plan\":{\"data\":null}}},"
                + "{\"type\":\"Plan\",\"id\":\"102\",\"attributes\":{\"title\":\"Pentecost\"},\"relationships\":{}}],"
                + "\"included\":[{\"type\":\"Series\",\"id\":\"33\",\"attributes\":{\"title\":\"Risen\",\"artwork_file_name\":\"risen.png\"}},"
                + "{\"type\":\"ServiceType\",\"id\":\"7\",\"attributes\":{\"name\":\"Sunday\"}}],"
                + "\"meta\":{\"total_count\":3,\"count\":2}}";
    }

    @Test
    public void plansWithIncludedSeriesAndServiceType() {
        Plans result = plansParser.parsePlanListData(plans("https://api.app.example/services/v2/service_types/7/plans?offset=2"));

        assertEquals(2, result.getDataItemList().size());
        Plan easter = result.getDataItemList().get(0);
        assertEquals(101, easter.getId());
        assertEquals("Easter", easter.getPlanTitle());
        assertEquals("April 20, 2025", easter.getDates());
        assertEquals(5, easter.getItemsCount());
        assertTrue(easter.isPublicFlag());
        assertEquals(7, easter.getServiceTypeId());
        assertEquals(7, easter.getServiceType().getId());
        assertEquals(102, easter.getNextPlanId());
        // previous_plan has null data, and the parser gives 0 for it.
        assertEquals(0, easter.getPrevPlanId());
        assertEquals(33, easter.getSeries().getId());
        // The series_title attribute and the included Series both read Risen, so this passes
        // whichever one the parser uses.
        assertEquals("Risen", easter.getSeries().getTitle());
        // Plan 102 has no series relationship, so its series stays null.
        assertNull(result.getDataItemList().get(1).getSeries());
    }

    @Test
    public void pagingKeepsTheNextLinkAndCountsUntilTheLastPage() {
        Plans first = plansParser.parsePlanListData(plans("https://api.app.example/services/v2/service_types/7/plans?offset=2"));
        // The next link is kept verbatim with its query string. Total 3 and count 2 come from
        // meta.
        assertEquals("https://api.app.example/services/v2/service_types/7/plans?offset=2", first.getNextLink());
        assertEquals(3, first.getTotalCount());
        assertEquals(2, first.getCount());

        Plans last = plansParser.parsePlanListData(plans(null));
        // A JSON null next gives a Java null, not the text null, which marks the last page.
        assertNull(last.getNextLink());
    }

    @Test
    public void planItemsAreLinkedToTheirSongArrangementKeyAndAttachment() {
        // The song item comes first with sequence 2, and the header second with sequence 1.
        String json = "{\"data\":[{\"type\":\"Item\",\"id\":\"9001\",\"attributes\":{\"title\":\"Amazing Grace\",\"sequence\":2,"
                + "\"item_type\":\"song\",\"key_name\":\"G\",\"service_position\":\"during\"},"
                + "\"relationships\":{\"song\":{\"data\":{\"type\":\"Song\",\"id\":\"55\"}},"
                + "\"arrangement\":{\"data\":{\"type\":\"Arrangement\",\"id\":\"66\"}},"
                + "\"key\":{\"data\":{\"type\":\"Key\",\"id\":\"77\"}},"
                + "\"selected_attachment\":{\"data\":{\"type\":\"Attachment\",\"id\":\"880\"}}}},"
                + "{\"type\":\"Item\",\"id\":\"9002\",\"attributes\":{\"title\":\"Welcome\",\"sequence\":1,\"item_type\":\"header\"},\"relationships\":{}}],"
                + "\"included\":[{\"type\":\"Song\",\"id\":\"55\",\"attributes\":{\"title\":\"Amazing Grace\",\"author\":\"John Newton\"}},"
                + "{\"type\":\"Arrangement\",\"id\":\"66\",\"attributes\":{\"name\":\"Default\",\"bpm\":72.0,\"meter\":\"3/4\"}},"
                + "{\"type\":\"Key\",\"id\":\"77\",\"attributes\":{\"name\":\"Original\",\"starting_key\":\"G\"}}]}";

        PlanItems items = plansParser.parsePlanItemsData(json);

        // Index 0 is item 9001, so the parser keeps document order and does not sort by sequence.
        PlanItem song = items.getDataItemList().get(0);
        assertEquals(9001, song.getId());
        assertEquals(2, song.getSequence());
        assertEquals(55, song.getSongId());
        // The author exists only on the included Song, so this proves the relationship id was
        // matched to the included record. The meter check does the same for the arrangement.
        assertEquals("John Newton", song.getSong().getAuthor());
        assertEquals(66, song.getArrangementId());
        assertEquals("3/4", song.getArrangement().getMeter());
        assertEquals(77, song.getKeyId());
        assertEquals("G", song.getKey().getStarting());
        // The selected_attachment id 880 is kept as a string in the music stand attachment id.
        assertEquals("880", song.getMusicStandAttachmentId());
        assertEquals("header", items.getDataItemList().get(1).getItemType());
        // The header has no song relationship, so its song id stays 0.
        assertEquals(0, items.getDataItemList().get(1).getSongId());
    }

    @Test
    public void zoomRequestsSendTheAspectRatioOnlyOnCreate() {
        SharedParser sharedParser = ApiParserFactory.getInstance().createSharedParser();
        Zoom zoom = new Zoom();
        zoom.setAspectRatio(0.77f);
        zoom.setOffsetX(12.5f);
        zoom.setOffsetY(-3f);
        zoom.setZoom(1.5f);

        // With no id set, the request is a create: type Zoom, no id, and all four attributes
        // including aspect_ratio.
        JsonObject create = JsonParser.parseString(sharedParser.createZoomRequest(zoom)).getAsJsonObject().getAsJsonObject("data");
        assertEquals("Zoom", create.get("type").getAsString());
        assertFalse(create.has("id"));
        JsonObject attributes = create.getAsJsonObject("attributes");
        assertEquals(0.77f, attributes.get("aspect_ratio").getAsFloat(), 0.0001f);
        assertEquals(12.5f, attributes.get("x_offset").getAsFloat(), 0.0001f);
        assertEquals(-3f, attributes.get("y_offset").getAsFloat(), 0.0001f);
        assertEquals(1.5f, attributes.get("zoom_level").getAsFloat(), 0.0001f);

        // Setting an id on the same object makes the request an update, which carries the id and
        // leaves aspect_ratio out.
        zoom.setId("42");
        JsonObject update = JsonParser.parseString(sharedParser.createZoomRequest(zoom)).getAsJsonObject().getAsJsonObject("data");
        assertEquals("42", update.get("id").getAsString());
        assertFalse(update.getAsJsonObject("attributes").has("aspect_ratio"));
    }

    @Test
    public void malformedOrEmptyInputGivesNoResult() {
        // Empty input and JSON cut off mid-object both give null rather than an exception.
        assertNull(plansParser.parsePlanListData(""));
        assertNull(plansParser.parsePlanListData("{\"data\":[{\"type\":\"Plan\",\"id\":"));
        assertNull(plansParser.parsePlanData("not json"));
        // A well-formed document with an empty data array still gives a Plans object with an empty
        // list. Having no links object, its next link is null.
        Plans empty = plansParser.parsePlanListData("{\"data\":[]}");
        assertTrue(empty.getDataItemList().isEmpty());
        assertNull(empty.getNextLink());
    }
}
