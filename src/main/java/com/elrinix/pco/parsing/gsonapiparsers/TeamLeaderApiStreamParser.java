/*
 * Parses team leaders, reading three boolean notification settings and linking each leader to a
 * person and a team by id. The team relationship is parsed with the plan person category parser,
 * so the included team arrives as a PlanPersonCategory whose id becomes the team id. Other
 * attributes are skipped.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.TeamLeader;
import com.elrinix.pco.models.organization.TeamLeaders;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class TeamLeaderApiStreamParser extends BaseApiStreamParser<TeamLeader, TeamLeaders> {

    public TeamLeaderApiStreamParser(ApiParser<Person, People> personParser,
                                     ApiParser<PlanPersonCategory, PlanPersonCategories> categoryParser) {
        super(TeamLeader.class, TeamLeaders.class);

        addRelatedDataParsingInfo("Person", "person", false, personParser);
        // The Team type and team relationship are paired with the category parser, which is why
        // processRelationship casts the included item to PlanPersonCategory.
        addRelatedDataParsingInfo("Team", "team", false, categoryParser);
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware included, TeamLeader data) {
        // Only the ids of the included person and team are kept; other relationship names are
        // ignored.
        if ("person".equals(relationshipName)) {
            data.setPersonId(((Person)included).getId());
        } else if ("team".equals(relationshipName)) {
            data.setTeamId(((PlanPersonCategory)included).getId());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, TeamLeader data) throws IOException {

        if (name.equals("send_responses_for_accepts")) {
            data.setSendResponsesForAccepts(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("send_responses_for_blockouts")) {
            data.setSendResponsesForBlockouts(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("send_responses_for_declines")) {
            data.setSendResponsesForDeclines(BaseStreamParser.readBoolean(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
