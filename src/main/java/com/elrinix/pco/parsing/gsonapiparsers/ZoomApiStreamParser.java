package com.elrinix.pco.parsing.gsonapiparsers;

import android.text.TextUtils;

import cd.n_2;

import com.elrinix.pco.models.Zoom;
import com.elrinix.pco.models.Zooms;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import jd.a_2;

/**
 * Reads and writes zoom settings as floats.
 */
public class ZoomApiStreamParser extends BaseApiStreamParser<Zoom, Zooms> {

    public ZoomApiStreamParser() {
        super(Zoom.class, Zooms.class);
    }

    @Override
    protected void addAttributesAndRelatedData(n_2 body, Zoom obj) {

        n_2 attrs = body.y("attributes");
        // Aspect ratio is only sent when creating a new zoom
        if (TextUtils.isEmpty(obj.getId())) {
            attrs.t("aspect_ratio", obj.getAspectRatio());
        }
        // Offsets and zoom level are sent on both create and update.
        attrs.t("x_offset", obj.getOffsetX());
        attrs.t("y_offset", obj.getOffsetY());
        attrs.t("zoom_level", obj.getZoom());
    }

    @Override
    protected void readAttribute(String name, a_2 reader, Zoom zoom) throws IOException {

        // Names match ignoring case, unlike the other parsers in this package.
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
