/*
 * Reads media resources into Media objects. Eight attributes are stored as strings and length as
 * an int through readInt. Every other name is skipped, and matching is case-sensitive.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.Medias;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class MediasApiTreamParser extends BaseApiStreamParser<Media, Medias> {

    public MediasApiTreamParser() {
        super(Media.class, Medias.class);
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, Media media) throws IOException {
        if (attributeName.equals("media_type")) {
            media.setMediaType(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("media_type_name")) {
            media.setMediaTypeName(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("themes")) {
            // themes arrives as one string and is stored unsplit.
            media.setThemes(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("image_url")) {
            media.setImageUrl(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("length")) {
            // length is the only numeric attribute, so its value has to be readable by
            // BaseStreamParser.readInt.
            media.setLength(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("title")) {
            media.setTitle(BaseStreamParser.readString(reader));
        }  else if (attributeName.equals("creator_name")) {
            // The creator_name attribute is stored through setCreator, and no other attribute here
            // maps to it.
            media.setCreator(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("preview_url")) {
            media.setPreviewUrl(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("thumbnail_url")) {
            media.setThumbnailUrl(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
