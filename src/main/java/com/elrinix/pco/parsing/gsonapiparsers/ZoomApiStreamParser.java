/*
 * Reads and writes zoom settings, which are an aspect ratio, x and y offsets and a zoom level,
 * each as a float. Outgoing values are added to the body's existing attributes object.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.Zoom;
import com.elrinix.pco.models.Zooms;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class ZoomApiStreamParser extends BaseApiStreamParser<Zoom, Zooms> {

    public ZoomApiStreamParser() {
        super(Zoom.class, Zooms.class);
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject body, Zoom obj) {

        JsonObject attrs = body.getAsJsonObject("attributes");
        // Aspect ratio is only sent when creating a new zoom
        if (TextUtils.isEmpty(obj.getId())) {
            attrs.addProperty("aspect_ratio", obj.getAspectRatio());
        }
        // The offsets and zoom level are sent on every request, for new and existing zooms alike.
        attrs.addProperty("x_offset", obj.getOffsetX());
        attrs.addProperty("y_offset", obj.getOffsetY());
        attrs.addProperty("zoom_level", obj.getZoom());
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, Zoom zoom) throws IOException {

        // Names are compared ignoring case, so X_OFFSET or Zoom_Level reach the same branches as
        // their lower-case forms.
        if (name.equalsIgnoreCase("aspect_ratio")) {
            zoom.setAspectRatio(BaseStreamParser.readFloat(reader));
        } else if (name.equalsIgnoreCase("x_offset")) {
            zoom.setOffsetX(BaseStreamParser.readFloat(reader));
        } else if (name.equalsIgnoreCase("y_offset")) {
            zoom.setOffsetY(BaseStreamParser.readFloat(reader));
        } else if (name.equalsIgnoreCase("zoom_level")) {
            zoom.setZoom(BaseStreamParser.readFloat(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
