/*
 * Converts plan time records between JSON:API and PlanTime in both directions. When reading, it
 * takes times, name, type and a nested team_reminders array from the attributes. The split-team
 * and assigned-team relationships arrive as containers: split-team entries are appended to the
 * time, and assigned teams are reduced to category ids. Included split-team records are then
 * copied into the matching entries. When writing, the times, type, optional name, assigned team
 * ids and reminder list are emitted.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.CategoryReminder;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributesContainer;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

public class PlanTimeApiStreamParser extends BaseApiStreamParser<PlanTime, PlanTimes> {

    /**
     * Returns null for a JSON null and otherwise builds one reminder from its object. Field names
     * are matched ignoring case, unlike the attribute keys elsewhere in this class.
     */
    private CategoryReminder readTeamReminder(JsonReader reader) throws IOException {
        CategoryReminder item = null;
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            item = new CategoryReminder();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("team_id")) {
                    // team_id goes through readId, while value is read as a plain int.
                    item.setCategoryId(readId(reader));
                } else if (name.equalsIgnoreCase("value")) {
                    item.setIndex(BaseStreamParser.readInt(reader));
                } else {
                    BaseStreamParser.skipValue(reader, name);
                }
            }
            reader.endObject();
        } else {
            // The null token still has to be consumed, or the enclosing array loop would see it
            // again.
            reader.skipValue();
        }
        return item;
    }

    /**
     * Every element of the array becomes one list entry in order. A JSON null element becomes a
     * null entry, and an empty array yields an empty list.
     */
    private List<CategoryReminder> readTeamReminders(JsonReader reader) throws IOException {
        List<CategoryReminder> published = new ArrayList<CategoryReminder>();
        reader.beginArray();
        while (reader.hasNext()) {
            published.add(readTeamReminder(reader));
        }
        reader.endArray();
        return published;
    }

    public PlanTimeApiStreamParser(
        ApiParser<MinistryTimeSplitTeamsAttributes, MinistryTimeSplitTeamsAttributesContainer> splitTeamsParser,
        ApiParser<PlanPersonCategory, PlanPersonCategories> teamParser

    ) {
        super(PlanTime.class, PlanTimes.class);
        // Both relationships are registered with true, so they arrive as containers through
        // processRelationships.
        addRelatedDataParsingInfo("SplitTeamRehearsalAssignment",
                "split_team_rehearsal_assignments", true, splitTeamsParser);
        addRelatedDataParsingInfo("Team",
                "assigned_teams", true, teamParser);
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject writer, PlanTime item) {
        JsonObject attrWriter = writer.getAsJsonObject("attributes");
        // starts_at, ends_at and time_type are written even when null. name is added only when it
        // is non-null.
        attrWriter.addProperty("starts_at", item.getStartsAt());
        attrWriter.addProperty("ends_at", item.getEndsAt());
        if (item.getName() != null) {
            attrWriter.addProperty("name", item.getName());
        }
        attrWriter.addProperty("time_type", item.getTimeType());
        // The ids are converted to strings for the relationship. When the included id list is null
        // or empty, an empty list is still passed, so assigned_teams is always written.
        List<String> catIds = new ArrayList<String>();
        if (item.getIncludedCategoryIds() != null && item.getIncludedCategoryIds().size() > 0) {
            for (Integer catId : item.getIncludedCategoryIds()) {
                catIds.add(Integer.toString(catId));
            }
        }
        addRelatedDatas(writer, "assigned_teams", "Team", catIds);
        JsonArray teamReminders = new JsonArray();
        if (item.getCategoryReminders() != null && item.getCategoryReminders().size() > 0) {
            for (CategoryReminder reminder : item.getCategoryReminders()) {
                JsonObject teamReminder = new JsonObject();
                // team_id is written as a string and value as a number. For example, category 7
                // with index 2 becomes team_id "7" and value 2.
                teamReminder.addProperty("team_id", Integer.toString(reminder.getCategoryId()));
                teamReminder.addProperty("value", reminder.getIndex());
                teamReminders.add(teamReminder);
            }
        }
        // The array is always added, so an item with no reminders sends an empty team_reminders
        // array.
        attrWriter.add("team_reminders", teamReminders);
    }

    @Override
    protected void processIncludedDataItem(JsonApiDotOrgAware item, PlanTime parent) {
        if (item instanceof MinistryTimeSplitTeamsAttributes) {
            // Every split-team entry whose id matches the included item is updated and stamped
            // with this time's id. Other included types are ignored.
            for (MinistryTimeSplitTeamsAttributes mtsta : parent.getMinistryTimeSplitTeamsAttributes()) {
                if (mtsta.idMatches(item)) {
                    mtsta.copyFrom((MinistryTimeSplitTeamsAttributes) item);
                    mtsta.setTimeId(parent.getId());
                }
            }
        }
    }

    @Override
    protected void processRelationships(String key, ModelContainer required, PlanTime parent) {
        if ("split_team_rehearsal_assignments".equals(key)) {
            // Entries are appended to the existing list, and these are the ones
            // processIncludedDataItem fills in later.
            parent.getMinistryTimeSplitTeamsAttributes().addAll(required.getDataItemList());
        } else if ("assigned_teams".equals(key)) {
            // The unchecked cast relies on the container holding PlanPersonCategory items. Only
            // their ids are kept and appended to the included id list.
            for (PlanPersonCategory ppc : (List<PlanPersonCategory>) required.getDataItemList()) {
                parent.getIncludedCategoryIds().add(ppc.getId());
            }
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanTime item) throws IOException {
         if (name.equals("name")) {
            item.setName(BaseStreamParser.readString(reader));
        } else if (name.equals("live_starts_at")) {
            item.setActualStart(BaseStreamParser.readString(reader));
        } else if (name.equals("actual_end") || name.equals("live_ends_at")) {
            item.setActualEnd(BaseStreamParser.readString(reader));
        } else if (name.equals("starts_at")) {
            item.setStartsAt(BaseStreamParser.readString(reader));
        } else if (name.equals("ends_at")) {
            item.setEndsAt(BaseStreamParser.readString(reader));
        } else if (name.equals("time_type")) {
            item.setTimeType(BaseStreamParser.readString(reader));
        } else if (name.equals("team_reminders")) {
            // team_reminders is parsed as a nested array and replaces any reminder list already on
            // the item.
            item.setCategoryReminders(readTeamReminders(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
