/*
 * Reads a JSON:API series resource into a Series model; no related data is registered, so only
 * attributes are handled, each routed by name in readAttribute to a setter.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.Series;
import com.elrinix.pco.models.plans.SeriesContainer;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class SeriesApiStreamParser extends BaseApiStreamParser<Series, SeriesContainer> {

    public SeriesApiStreamParser() {
        super(Series.class, SeriesContainer.class);
    }

    /**
     * Matching is exact and case-sensitive, and each branch consumes one value so the reader stays
     * positioned on the next name.
     */
    @Override
    protected void readAttribute(String name, JsonReader reader, Series objectBeingBuilt) throws IOException {
        if(name.equals("artwork_content_type")) {
            objectBeingBuilt.setArtworkContentType(BaseStreamParser.readString(reader));
        }
        else if(name.equals("artwork_file_name")) {
            objectBeingBuilt.setArtworkFileName(BaseStreamParser.readString(reader));
        }
        else if(name.equals("artwork_file_size")) {
            // The only attribute read as an int; all the others, timestamps included, are stored
            // as strings.
            objectBeingBuilt.setArtworkFileSize(BaseStreamParser.readInt(reader));
        }
        else if(name.equals("artwork_for_dashboard")) {
            objectBeingBuilt.setArtworkForDashboard(BaseStreamParser.readString(reader));
        }
        else if(name.equals("artwork_for_mobile")) {
            objectBeingBuilt.setArtworkForMobile(BaseStreamParser.readString(reader));
        }
        else if(name.equals("artwork_for_plan")) {
            objectBeingBuilt.setArtworkForPlan(BaseStreamParser.readString(reader));
        }
        else if(name.equals("created_at")) {
            objectBeingBuilt.setCreatedAt(BaseStreamParser.readString(reader));
        }
        else if(name.equals("title")) {
            objectBeingBuilt.setTitle(BaseStreamParser.readString(reader));
        }
        else if(name.equals("updated_at")) {
            objectBeingBuilt.setUpdatedAt(BaseStreamParser.readString(reader));
        }
        else {
            // Unrecognised attributes are skipped rather than rejected, so extra fields in the
            // payload do not stop parsing.
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
