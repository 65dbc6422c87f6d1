/*
 * Parses arrangement resources and serialises them back. The constructor links the single "song"
 * relationship to the supplied song parser, and processRelationship keeps only the song's id on
 * the arrangement. readAttribute matches names case-insensitively and flattens the "sequence"
 * array into one string, while addAttributesAndRelatedData writes the editable fields into the
 * existing "attributes" object, leaving out numbers below zero and null chord-chart strings.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Arrangements;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.Songs;

import java.io.IOException;
import java.util.List;

import com.google.gson.stream.JsonReader;

public class ArrangementApiStreamParser extends BaseApiStreamParser<Arrangement, Arrangements> {

    public ArrangementApiStreamParser(ApiParser<Song, Songs> songApiStreamParser) {
        super(Arrangement.class, Arrangements.class);
        // The false flag goes with a one-item relationship; in AttachmentApiStreamParser true is
        // passed for plural names such as "zooms", whose containers reach processRelationships.
        addRelatedDataParsingInfo("Song", "song", false, songApiStreamParser);
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject resourceObject, Arrangement arrangement) {
        JsonObject attributes = resourceObject.getAsJsonObject("attributes");

        attributes.addProperty("name", arrangement.getName());
        // A negative value counts as unset and is left out, while 0 is still sent: bpm -1 is
        // omitted, bpm 0 goes out as 0.
        if (arrangement.getBpm() >= 0) {
            attributes.addProperty("bpm", arrangement.getBpm());
        }
        if (arrangement.getLength() >= 0) {
            attributes.addProperty("length", arrangement.getLength());
        }
        // meter and notes go through addProperty even when null, which Gson writes as JSON null.
        attributes.addProperty("meter", arrangement.getMeter());
        attributes.addProperty("notes", arrangement.getNotes());
        // The chord chart strings are sent only when non-null, while name, meter and notes are
        // always passed to addProperty().
        if (arrangement.getChordChart() != null) {
            attributes.addProperty("chord_chart", arrangement.getChordChart());
        }
        if (arrangement.getChordChartFont() != null) {
            attributes.addProperty("chord_chart_font", arrangement.getChordChartFont());
        }
        if (arrangement.getChordChartKey() != null) {
            attributes.addProperty("chord_chart_key", arrangement.getChordChartKey());
        }
        // Same rule as bpm: only values of zero or more are sent.
        if (arrangement.getChordChartColumns() >= 0) {
            attributes.addProperty("chord_chart_columns", arrangement.getChordChartColumns());
        }
        if (arrangement.getChordChartFontSize() >= 0) {
            attributes.addProperty("chord_chart_font_size", arrangement.getChordChartFontSize());
        }
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware item, Arrangement dataItem) {
        if ("song".equals(relationshipName)) {
            // The cast relies on the registered song parser producing Song objects for this name.
            Song song = (Song) item;
            dataItem.setSongId(song.getId());
        }
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, Arrangement arrangement) throws IOException {
        if (attributeName.equalsIgnoreCase("name")) {
            arrangement.setName(readString(reader));
        } else if (attributeName.equalsIgnoreCase("bpm")) {
            // readFloat parses the value's text with Float.parseFloat; null gives 0.0, and text
            // that is not a number throws NumberFormatException instead of being skipped.
            arrangement.setBpm(readFloat(reader));
        } else if (attributeName.equalsIgnoreCase("length")) {
            arrangement.setLength(readInt(reader));
        } else if (attributeName.equalsIgnoreCase("sequence")) {
            // readStrings gives an empty list for null or any non-array value, which yields an
            // empty sequence string.
            List<String> sequenceComponents = readStrings(reader);
            // convert the list into a comma separated string
            StringBuilder sequence = new StringBuilder();
            // Components are joined with ", ": ["Verse 1", "Chorus"] becomes "Verse 1, Chorus",
            // and a null element read as "" leaves a trailing ", ".
            for (String sequenceComponent : sequenceComponents) {
                if (sequence.length() > 0) {
                    sequence.append(", ");
                }
                sequence.append(sequenceComponent);
            }
            arrangement.setSequence(sequence.toString());
        } else if (attributeName.equalsIgnoreCase("meter")) {
            arrangement.setMeter(readString(reader));
        } else if (attributeName.equalsIgnoreCase("updated_by_id")) {
            // The key read here is "updated_by_id", matching "created_by_id".
            arrangement.setUpdatedById(readInt(reader));
        } else if (attributeName.equalsIgnoreCase("created_by_id")) {
            arrangement.setCreatedById(readInt(reader));
        } else if (attributeName.equalsIgnoreCase("updated_at")) {
            arrangement.setUpdatedAt(readString(reader));
        } else if (attributeName.equalsIgnoreCase("created_at")) {
            arrangement.setCreatedAt(readString(reader));
        } else if (attributeName.equalsIgnoreCase("notes")) {
            arrangement.setNotes(readString(reader));
        } else if (attributeName.equalsIgnoreCase("chord_chart")) {
            arrangement.setChordChart(readString(reader));
        } else if (attributeName.equalsIgnoreCase("chord_chart_key")) {
            arrangement.setChordChartKey(readString(reader));
        } else if (attributeName.equalsIgnoreCase("chord_chart_font")) {
            arrangement.setChordChartFont(readString(reader));
        } else if (attributeName.equalsIgnoreCase("chord_chart_columns")) {
            // readInt yields 0 for null or an unreadable value, and 0 passes the >= 0 check, so
            // such a count is sent back as 0 on serialisation.
            arrangement.setChordChartColumns(readInt(reader));
        } else if (attributeName.equalsIgnoreCase("chord_chart_font_size")) {
            arrangement.setChordChartFontSize(readInt(reader));
        } else if (attributeName.equalsIgnoreCase("has_chords")) {
            // readBoolean yields false for null.
            arrangement.setHasChords(readBoolean(reader));
        } else if (attributeName.equalsIgnoreCase("has_chord_chart")) {
            arrangement.setHasChordChart(readBoolean(reader));
        } else {
            // Unknown names must still consume their value, or the reader would treat that value
            // as the next attribute name.
            skipValue(reader, attributeName);
        }
    }
}
