/*
 * Converts between the songs API and song models. It builds the query-string suffix for a song
 * search from a SongsFilter and the request body for updating an arrangement's bpm and meter. It
 * also turns response strings into song, arrangement, key and scheduled-instance models. Parsing
 * goes to the inherited parseJsonForSingleItem and parseJsonForMultipleItems helpers, each call
 * paired with the ApiParser injected for that model and its result cast to the interface's return
 * type. The parsers are set once in the constructor, and no other instance state is kept.
 */
package com.elrinix.pco.parsing.songs;

import android.util.Log;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.filters.FilterCustomProperty;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Arrangements;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.CommunitySongs;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Keys;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongScheduledInstance;
import com.elrinix.pco.models.songs.SongScheduledInstances;
import com.elrinix.pco.models.songs.Songs;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.pco.parsing.BaseGsonApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

import java.net.URLEncoder;

public class GsonSongsApiParser extends BaseGsonApiParser
                                implements SongsParser
{

    /**
     * Log tag for the encoding failure reported by addSongsFilterParameter.
     */
    private static final String TAG = "GsonSongsApiParser";

    /**
     * Each parser pairs an item type with its collection type, and one instance serves both the
     * single and the multiple parse method of its model, for example arrangementDataParser for
     * parseArrangementData and parseArrangementsData.
     */
    private ApiParser<Song, Songs> songDataParser;
    private ApiParser<Arrangement, Arrangements> arrangementDataParser;
    private ApiParser<Key, Keys> keyDataParser;
    private ApiParser<SongScheduledInstance, SongScheduledInstances> songScheduleDataParser;
    private ApiParser<CommunitySong, CommunitySongs> communitySongDataParser;

    public GsonSongsApiParser(ApiParser<Song, Songs> songDataParser,
                              ApiParser<Arrangement, Arrangements> arrangementDataParser,
                              ApiParser<Key, Keys> keyDataParser,
                              ApiParser<SongScheduledInstance, SongScheduledInstances> songScheduleDataParser,
                              ApiParser<CommunitySong, CommunitySongs> communitySongDataParser
    ) {
        // Stores the injected parsers as given, with no null checks.
        this.songDataParser = songDataParser;
        this.arrangementDataParser = arrangementDataParser;
        this.keyDataParser = keyDataParser;
        this.songScheduleDataParser = songScheduleDataParser;
        this.communitySongDataParser = communitySongDataParser;


    }

    /**
     * Appends "&name=value" with the value URL-encoded, skipping null or empty values.
     */
    private void addSongsFilterParameter(StringBuilder sb, String name, String value) {
        // Null and empty strings add nothing, so callers can pass every filter field
        // unconditionally and unset ones drop out.
        if (value != null && !value.equals("")) {
            sb.append("&");
            sb.append(name);
            sb.append("=");
            try {
                // Only the value is URL-encoded, so bracketed names such as where[author] go out
                // literally while a value like "amazing grace" becomes "amazing+grace".
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (Exception e) {
                Log.e(TAG, "Error encoding filter parameters");
            }
        }
    }

    @Override
    public String createSongsFilterParameters(SongsFilter songsFilter) {
        // Every parameter, the first included, is prefixed with '&', so a non-empty result always
        // starts with '&', and a null filter or one with no set fields yields an empty string;
        // author "Smith" and bpm_min "120" give "&where[author]=Smith&where[bpm_min]=120".
        StringBuilder sb = new StringBuilder();

        if (songsFilter != null) {
            addSongsFilterParameter(sb, "where[author]", songsFilter.getAuthor());
            addSongsFilterParameter(sb, "where[lyrics]", songsFilter.getLyrics());
            addSongsFilterParameter(sb, "where[themes]", songsFilter.getThemes());
            addSongsFilterParameter(sb, "where[arrangement_name]", songsFilter.getArrangementName());
            addSongsFilterParameter(sb, "where[meter]", songsFilter.getMeter());
            addSongsFilterParameter(sb, "where[bpm_min]", songsFilter.getBpmMin());
            addSongsFilterParameter(sb, "where[bpm_max]", songsFilter.getBpmMax());
            addSongsFilterParameter(sb, "where[key_name]", songsFilter.getKeyName());

            // The service type contributes its numeric id as text; a null service type adds
            // nothing.
            if (songsFilter.getServiceType() != null) {
                addSongsFilterParameter(sb, "where[service_type_id]",
                        Integer.toString(songsFilter.getServiceType().getId()));
            }

            // START and END KEY are more complicated, format is "key-name <minor>", and there are also
            // associated minor fields

            if (songsFilter.getStartKey() != null && !songsFilter.getStartKey().equals("")) {
                // Only a value that splits into exactly two whitespace-separated tokens is used:
                // "C major" sends where[starting_key]=C, while "C" alone sends no starting key at
                // all. The second token is never read; the minor flag comes from isStartKeyMinor.
                String startKeyAndMinor[] = songsFilter.getStartKey().split("\\s+");
                if (startKeyAndMinor.length == 2) {
                    addSongsFilterParameter(sb, "where[starting_key]", startKeyAndMinor[0]);
                    // The flag is always "true" or "false", so it is never skipped and always
                    // accompanies the starting key.
                    addSongsFilterParameter(
                            sb,
                            "where[starting_key_minor]",
                            songsFilter.isStartKeyMinor() ? "true" : "false"
                    );
                }
            }

            if (songsFilter.getEndKey() != null && !songsFilter.getEndKey().equals("")) {
                // Same two-token rule as the starting key, with the minor flag taken from
                // isEndKeyMinor.
                String endKeyAndMinor[] = songsFilter.getEndKey().split("\\s+");
                if (endKeyAndMinor.length == 2) {
                    addSongsFilterParameter(sb, "where[ending_key]", endKeyAndMinor[0]);
                    addSongsFilterParameter(
                            sb,
                            "where[ending_key_minor]",
                            songsFilter.isEndKeyMinor() ? "true" : "false"
                    );
                }
            }


            // Each tag field appends its own entries under a repeated [] key; a field with id 12
            // gives where[song_tag_group_ids][]=12 when Any is selected and -12 when None is
            // selected.
            if (songsFilter.getSongTags() != null) {
                for ( FilterCustomField fcf : songsFilter.getSongTags() ) {
                    // if property selected is Any, add any tag group id
                    if (fcf.isPropertySelectedAny()) { addSongsFilterParameter(sb, "where[song_tag_group_ids][]",
                                                                                Integer.toString(fcf.getId())); }
                    // if property selected is None, add corresponding negative group id
                    else if (fcf.isPropertySelectedNone()) {
                        addSongsFilterParameter(sb, "where[song_tag_group_ids][]",
                                                Integer.toString(-fcf.getId()));
                    } else {
                        // Otherwise the individual selected property ids are sent, one entry each;
                        // a null or empty selection adds nothing for this field.
                        if (fcf.getSelectedCustomProperties() != null && fcf.getSelectedCustomProperties().size() > 0) {
                            for (FilterCustomProperty fcp : fcf.getSelectedCustomProperties()) {
                                addSongsFilterParameter(sb, "where[song_tag_ids][]",
                                                        Integer.toString(fcp.getId()));
                            }
                        }
                    }
                }
            }

            // Mirrors the song tag handling, using the arrangement_tag_group_ids and
            // arrangement_tag_ids keys.
            if (songsFilter.getArrangementTags() != null) {
                for ( FilterCustomField fcf : songsFilter.getArrangementTags() ) {
                    // if property selected is Any, add any tag group id
                    if (fcf.isPropertySelectedAny()) { addSongsFilterParameter(sb, "where[arrangement_tag_group_ids][]",
                            Integer.toString(fcf.getId())); }
                    // if property selected is None, add corresponding negative group id
                    else if (fcf.isPropertySelectedNone()) {
                        addSongsFilterParameter(sb, "where[arrangement_tag_group_ids][]",
                                Integer.toString(-fcf.getId()));
                    } else {
                        if (fcf.getSelectedCustomProperties() != null && fcf.getSelectedCustomProperties().size() > 0) {
                            for (FilterCustomProperty fcp : fcf.getSelectedCustomProperties()) {
                                addSongsFilterParameter(sb, "where[arrangement_tag_ids][]",
                                                        Integer.toString(fcp.getId()));
                            }
                        }
                    }
                }
            }
        }

        return sb.toString();
    }

    @Override
    public String createUpdateArrangementMetronomeInfoRequest(Arrangement arrangement) {
        // Builds {"data":{"attributes":{...}}}. attributesJson is attached to dataJson before it
        // is filled, and the properties added afterwards still appear because dataJson holds that
        // same object.
        JsonObject rootJson = new JsonObject();

        JsonObject dataJson = new JsonObject();
        JsonObject attributesJson = new JsonObject();

        dataJson.add("attributes", attributesJson);
        // A negative bpm is left out of the request while 0.0 is sent; bpm 120.0 with meter "4/4"
        // gives {"data":{"attributes":{"bpm":120.0,"meter":"4/4"}}}.
        if (arrangement.getBpm() >= 0.0F) {
            attributesJson.addProperty("bpm", arrangement.getBpm());
        }
        // The meter is added on every call, whether or not bpm was.
        attributesJson.addProperty("meter", arrangement.getMeter());

        rootJson.add("data", dataJson);
        return rootJson.toString();
    }

    @Override
    public Arrangement parseArrangementData(String data) {
        // Casts the inherited helper's result to Arrangement; a result of any other type throws
        // ClassCastException.
        return (Arrangement) parseJsonForSingleItem(data, arrangementDataParser);
    }

    @Override
    public Arrangements parseArrangementsData(String data) {
        return (Arrangements) parseJsonForMultipleItems(data, arrangementDataParser);
    }

    @Override
    public Key parseKeyData(String data) {
        return (Key) parseJsonForSingleItem(data, keyDataParser);
    }

    @Override
    public Keys parseKeysData(String data) {
        return (Keys) parseJsonForMultipleItems(data, keyDataParser);
    }

    @Override
    public SongScheduledInstances parseScheduledInstancesData(String data) {
        // Scheduled instances are parsed only as a collection, through songScheduleDataParser.
        return (SongScheduledInstances) parseJsonForMultipleItems(data, songScheduleDataParser);
    }

    @Override
    public Song parseSongData(String data) {
        return (Song) parseJsonForSingleItem(data, songDataParser);
    }

    @Override
    public Songs parseSongsData(String data) {
        return (Songs) parseJsonForMultipleItems(data, songDataParser);
    }

}
