/*
 * Reads signup sheet metadata. The attributes give a start time, a time type, a time name and a
 * list of conflicts. The single relation "plan_time" yields a PlanTime, which is filled with those
 * three time values before being stored on the model.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.plans.NewSignupConflict;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.SignupSheetMetadata;
import com.elrinix.pco.models.plans.SignupSheetMetadatas;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

/**
 * Instances of this class are able to read
 * SignupSheetMetadata and SignupSheetMetadatas models
 * from their corresponding API response (JSON:API
 * string) representations
 */

public class SignupSheetMetadataApiStreamParser extends BaseApiStreamParser<SignupSheetMetadata, SignupSheetMetadatas> {

    public SignupSheetMetadataApiStreamParser(ApiParser<PlanTime, PlanTimes> planTimeApiParser) {
        super(SignupSheetMetadata.class, SignupSheetMetadatas.class);
        addRelatedDataParsingInfo("PlanTime", "plan_time", false, planTimeApiParser);
    }

    /**
     * Handles one array element. A JSON object becomes one NewSignupConflict per key, named by the
     * key, with the string value as its conflict. A null element is consumed and adds nothing.
     */
    private void readConflict(JsonReader reader, List<NewSignupConflict> conflicts) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                // For example, {"a":"x","b":"y"} adds two conflicts in key order: a with x, then b
                // with y.
                NewSignupConflict conflict = new NewSignupConflict();
                conflict.setName(name);
                conflict.setConflict(BaseStreamParser.readString(reader));
                conflicts.add(conflict);
            }
            reader.endObject();
        } else {
            reader.skipValue();
        }
    }

    /**
     * Expects a JSON array. The returned list is flat, so conflicts from different elements are
     * not grouped, and an empty array gives an empty list.
     */
    private List<NewSignupConflict> readConflicts(JsonReader reader) throws IOException {
        List<NewSignupConflict> conflicts = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            readConflict(reader, conflicts);
        }
        reader.endArray();
        return conflicts;
    }

    /**
     * Copies the metadata's values as they stand when this runs; an attribute not yet read passes
     * whatever its getter returns at that moment. The PlanTime from the related parser is changed
     * in place.
     */
    @Override
    protected void processRelationship(String relationName, JsonApiDotOrgAware data, SignupSheetMetadata objectBeingBuilt) {
        if("plan_time".equals(relationName)) {
            PlanTime planTime = (PlanTime)data;
            planTime.setStartsAt(objectBeingBuilt.getStartsAt());
            planTime.setTimeType(objectBeingBuilt.getTimeType());
            planTime.setName(objectBeingBuilt.getTimeName());
            objectBeingBuilt.setPlanTime(planTime);
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, SignupSheetMetadata objectBeingBuilt) throws IOException {
        // conflicts is read as a nested array by the helpers above; the other recognised
        // attributes are plain strings.
        if (name.equals("conflicts")) {
            objectBeingBuilt.setConflicts(readConflicts(reader));
        } else if (name.equals("starts_at")) {
            objectBeingBuilt.setStartsAt(BaseStreamParser.readString(reader));
        }
        else if (name.equals("time_type")) {
            objectBeingBuilt.setTimeType(BaseStreamParser.readString(reader));
        }
        else if (name.equals("time_name")) {
            objectBeingBuilt.setTimeName(BaseStreamParser.readString(reader));
        }
        else {
            BaseStreamParser.skipValue(reader, name);
        }
    }


}
