package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.Songs;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Reads a song named in a relationship or in included data: its id and title only. No
 * relationships are registered, so reading stops at this item.
 */
public class RelatedSongApiStreamParser extends BaseApiStreamParser<Song, Songs> {

    public RelatedSongApiStreamParser() {
        super(Song.class, Songs.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, Song model) throws IOException {
        if (name.equals("title")) {
            model.setTitle(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
