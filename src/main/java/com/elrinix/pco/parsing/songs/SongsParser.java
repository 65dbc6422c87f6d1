/*
 * Declares the songs conversions. createSongsFilterParameters builds a parameter string from a
 * SongsFilter, and createUpdateArrangementMetronomeInfoRequest builds an update body from an
 * Arrangement. Each parse method turns a response string into a song, arrangement, key or
 * scheduled-instance model or collection.
 */
package com.elrinix.pco.parsing.songs;

import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Arrangements;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Keys;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongScheduledInstances;
import com.elrinix.pco.models.songs.Songs;
import com.elrinix.pco.models.songs.SongsFilter;

public interface SongsParser {

    String createSongsFilterParameters(SongsFilter songsFilter);

    String createUpdateArrangementMetronomeInfoRequest(Arrangement arrangement);

    Arrangement parseArrangementData(String data);

    Arrangements parseArrangementsData(String data);

    Key parseKeyData(String data);

    Keys parseKeysData(String data);

    /**
     * Unlike songs, arrangements and keys, scheduled instances have only a collection parse
     * method.
     */
    SongScheduledInstances parseScheduledInstancesData(String data);

    Song parseSongData(String data);

    Songs parseSongsData(String data);

}
