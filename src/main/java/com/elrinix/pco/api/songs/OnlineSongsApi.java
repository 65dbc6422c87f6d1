/*
 * Implements SongsApi over HTTP. Each method formats a template from SongsApiConstants, fetches it
 * through ApiClient, and turns the response text into models with SongsParser, or with
 * SharedParser for attachments and tags. List methods page by seeding an empty container with the
 * first URL and following each parsed page's next link until it is null. A song or arrangement is
 * assembled in steps: attachments, tag-based properties, arrangements and keys each come from
 * separate requests and are added to the parent's lists, so one getSong call can issue many
 * requests. Request exceptions are logged rather than thrown, and a failed fetch yields null or a
 * partial result.
 */
package com.elrinix.pco.api.songs;

import android.content.Context;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiResponseWithStatus;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.properties.Property;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.Tags;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Arrangements;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Keys;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongScheduledInstance;
import com.elrinix.pco.models.songs.SongScheduledInstances;
import com.elrinix.pco.models.songs.Songs;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.pco.parsing.SharedParser;
import com.elrinix.pco.parsing.songs.SongsParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OnlineSongsApi implements SongsApi {

    private String TAG = OnlineSongsApi.class.getSimpleName();

    /**
     * Collaborators are supplied once through the constructor and shared by every method; the
     * methods keep nothing from one call to the next in fields.
     */
    private ApiClient apiClient;
    private SongsParser songsParser;
    private SharedParser sharedParser;

    public OnlineSongsApi(ApiClient apiClient, SongsParser songsParser, SharedParser sharedParser) {
        this.apiClient = apiClient;
        this.songsParser = songsParser;
        this.sharedParser = sharedParser;
    }

    /**
     * Fetches a single page of songs. A null songsUrl builds the first page from API_REQUEST_SONGS
     * with a page size of 100 and orderBy, then appends SongsParser's filter parameters. A
     * non-null songsUrl, such as a next link from an earlier page, is fetched unchanged, and
     * songsFilter and orderBy are ignored. Any exception, including one from parsing, is logged
     * and null is returned.
     */
    @Override
    public Songs getSongs(Context context, SongsFilter songsFilter, String songsUrl, String orderBy) {

        Songs songs = null;

        try {

            String url = songsUrl;

            if (url == null) {
                // Locale.US keeps the formatted numbers in ASCII digits whatever the device locale
                // is.
                url = String.format(Locale.US, SongsApiConstants.API_REQUEST_SONGS(), 100, orderBy);
                url += songsParser.createSongsFilterParameters(songsFilter);
            }

            ApiResponseWithStatus apiResponseWithStatus = apiClient.doGet(context, url);

            String responseData = apiResponseWithStatus.responseData;

            if (responseData != null) {
                songs = songsParser.parseSongsData(responseData);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get songs: " + e.getMessage(), e);
        }

        return songs;
    }

    /**
     * Fetches the song, then its attachments, then its tag properties. When getArrangements is
     * set, it then fetches every arrangement, passing the remaining three flags through to
     * getArrangements. Only the first request sits inside the try; parsing and the follow-up
     * fetches run outside it, so an exception there reaches the caller. If no song body comes
     * back, null is returned and no follow-up requests are made.
     */
    @Override
    public Song getSong(Context context,
                        int songId,
                        boolean getArrangements,
                        boolean getArrangementsAttachments,
                        boolean getArrangementsKeys,
                        boolean getArrangementsKeysAttachments) {

        Song song = null;
        String responseData = null;

        try {
            String url = String.format(Locale.US, SongsApiConstants.API_REQUEST_SONG(), songId);

            ApiResponseWithStatus apiResponseWithStatus = apiClient.doGet(context, url);

            responseData = apiResponseWithStatus.responseData;

        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get song: " + e.getMessage(), e);
        }

        if (responseData != null) {
            song = songsParser.parseSongData(responseData);
            List<Attachment> attachmentList = getAttachments(context, String.format(Locale.US, SongsApiConstants.API_REQUEST_SONG_ATTACHMENTS(), songId));
            // getAttachments never returns null, so its result is added without a check;
            // getProperties and getArrangements can return null after a failed page, hence the
            // checks below.
            song.getAttachments().addAll(attachmentList);
            List<Property> propertyList = getProperties(context, song);
            if (propertyList != null && propertyList.size() > 0) {
                song.getProperties().addAll(propertyList);
            }

            if (getArrangements) {
                // Each arrangement may trigger its own attachment and key requests, so the request
                // count grows with the number of arrangements and keys.
                List<Arrangement> arrangementList = getArrangements(context, songId, getArrangementsAttachments, getArrangementsKeys, getArrangementsKeysAttachments);
                if (arrangementList != null && arrangementList.size() > 0) {
                    song.getArrangements().addAll(arrangementList);
                }
            }
        }

        return song;
    }

    /**
     * Collects every arrangement page for a song. Each page's arrangements are added to the
     * result, then, per flag, get their attachments and keys fetched and attached. If a page
     * request throws or returns no body, the loop ends and null is returned, dropping pages
     * already gathered. If the parser returns null, the loop also ends, but the list gathered so
     * far is returned.
     */
    public List<Arrangement> getArrangements(Context context, int songId, boolean includeAttachments, boolean includeKeys, boolean keysIncludeAttachments) {
        List<Arrangement> arrangementList = new ArrayList<>();
        // The empty container only carries the first URL into the loop; each parsed page then
        // replaces it and supplies the next link.
        BaseModelContainer arrangementsObject = new Arrangements();
        String arrangemntsUrl = String.format(Locale.US, SongsApiConstants.API_REQUEST_ARRANGEMENTS(), songId);
        arrangementsObject.setNextLink(arrangemntsUrl);
        while (arrangementsObject != null && arrangementsObject.getNextLink() != null) {
            String responseData = null;
            try {
                ApiResponseWithStatus apiResponseWithStatus = apiClient.doGet(context, arrangementsObject.getNextLink());
                responseData = apiResponseWithStatus.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get arrangements: " + e.getMessage(), e);
            }
            if (responseData != null) {
                arrangementsObject = songsParser.parseArrangementsData(responseData);
                if (arrangementsObject != null) {
                    // The arrangements are added before their attachments and keys are filled in;
                    // because the same objects are mutated below, the list sees those additions.
                    arrangementList.addAll(arrangementsObject.getDataItemList());
                    if (includeAttachments) {
                        for (Arrangement arrangement: (List<Arrangement>)arrangementsObject.getDataItemList()) {
                            List<Attachment> attachmentList = getAttachments(context, String.format(Locale.US, SongsApiConstants.API_REQUEST_ARRANGEMENT_ATTACHMENTS(), songId, arrangement.getId()));
                            arrangement.getAttachments().addAll(attachmentList);
                        }
                    }
                    if(includeKeys) {
                        for(Arrangement arrangement: (List<Arrangement>)arrangementsObject.getDataItemList()) {
                            List<Key> keys = getKeys(context, songId, arrangement.getId(), keysIncludeAttachments);
                            if(keys != null && keys.size() > 0) {
                                arrangement.getKeys().addAll(keys);
                            }
                        }
                    }
                }
            } else {
                // Ending the loop and nulling the list makes a failed page show up to callers as
                // null rather than as a partial set.
                arrangementsObject = null;
                arrangementList = null;
            }
        }
        return arrangementList;
    }

    /**
     * Unlike getArrangements, a single arrangement always gets its attachments and tag properties,
     * while keys are fetched only when includeKeys is set. As in getSong, parsing and the
     * follow-up requests run outside the try.
     */
    @Override
    public Arrangement getArrangement(Context context, int songId, int arrangementId, boolean includeKeys, boolean keysIncludeAttachments) {
        Arrangement arrangement = null;
        String responseData = null;
        try {
            String url = String.format(Locale.US, SongsApiConstants.API_REQUEST_ARRANGEMENT(), songId, arrangementId);
            ApiResponseWithStatus apiResponseWithStatus = apiClient.doGet(context, url);
            responseData = apiResponseWithStatus.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get arrangement: " + e.getMessage(), e);
        }
        if (responseData != null) {
            arrangement = songsParser.parseArrangementData(responseData);
            // The follow-up URLs use the id from the parsed arrangement, not the arrangementId
            // argument.
            List<Attachment> attachmentList = getAttachments(context, String.format(Locale.US, SongsApiConstants.API_REQUEST_ARRANGEMENT_ATTACHMENTS(), songId, arrangement.getId()));
            arrangement.getAttachments().addAll(attachmentList);
            List<Property> propertyList = getProperties(context, songId, arrangement.getId());
            if (propertyList != null && propertyList.size() > 0) {
                arrangement.getProperties().addAll(propertyList);
            }
            if(includeKeys) {
                List<Key> keys = getKeys(context, songId, arrangement.getId(), keysIncludeAttachments);
                if(keys != null && keys.size() > 0) {
                    arrangement.getKeys().addAll(keys);
                }
            }
        }
        return arrangement;
    }

    /**
     * Sends a PATCH whose JSON body SongsParser builds from the arrangement; the song id and
     * arrangement id fill the URL. The wrapper always carries the status code. The parsed
     * arrangement is set only when ApiUtils reports that code as successful and a body came back.
     * If an exception is thrown before a response arrives, the code stays 0 and the arrangement
     * stays null.
     */
    @Override
    public ApiResponseWrapper updateArrangementMetronomeInfo(Context context, Arrangement arrangement) {
        int responseCode = 0;
        Arrangement responseArrangement = null;
        try {
            String url = String.format(Locale.US, SongsApiConstants.API_REQUEST_UPDATE_ARRANGEMENT(), arrangement.getSongId(), arrangement.getId());
            String body = songsParser.createUpdateArrangementMetronomeInfoRequest(arrangement);
            ApiResponseWithStatus apiResponseWithStatus = apiClient.doPatch(context, url, body, "application/json", "application/json");
            responseCode = apiResponseWithStatus.responseCode;
            if (ApiUtils.getInstance().apiCallSuccessful(apiResponseWithStatus.responseCode)) {
                String response = apiResponseWithStatus.responseData;
                if (response != null) {
                    responseArrangement = songsParser.parseArrangementData(response);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to update arrangement metronome info: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, responseArrangement);
    }

    /**
     * Pages through an arrangement's keys the same way getArrangements pages arrangements, and
     * optionally fetches each key's attachments using songId, arrangementId and the key's id. It
     * returns null when a page request yields no body, and an empty list when the first page holds
     * no keys and no next link.
     */
    @Override
    public List<Key> getKeys(Context context, int songId, int arrangementId, boolean includeAttachments) {
        List<Key> keysList = new ArrayList<>();
        BaseModelContainer keysObject = new Keys();
        String keysUrl = String.format(Locale.US, SongsApiConstants.API_REQUEST_KEYS(), songId, arrangementId);
        keysObject.setNextLink(keysUrl);
        while (keysObject != null && keysObject.getNextLink() != null) {
            String responseData = null;
            try {
                ApiResponseWithStatus apiResponseWithStatus = apiClient.doGet(context, keysObject.getNextLink());
                responseData = apiResponseWithStatus.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get keys: " + e.getMessage(), e);
            }
            if (responseData != null) {
                keysObject = songsParser.parseKeysData(responseData);
                if (keysObject != null) {
                    keysList.addAll(keysObject.getDataItemList());
                    if (includeAttachments) {
                        for (Key key: (List<Key>)keysObject.getDataItemList()) {
                            List<Attachment> attachmentList = getAttachments(context, String.format(Locale.US, SongsApiConstants.API_REQUEST_KEY_ATTACHMENTS(), songId, arrangementId, key.getId()));
                            key.getAttachments().addAll(attachmentList);
                        }
                    }
                }
            } else {
                keysObject = null;
                keysList = null;
            }
        }
        return keysList;
    }

    /**
     * Makes a single fetch; attachments are requested only when includeAttachments is set, using
     * the parsed key's id. Returns null if no body came back.
     */
    @Override
    public Key getKey(Context context, int songId, int arrangementId, int keyId, boolean includeAttachments) {
        Key key = null;
        String responseData = null;
        try {
            String url = String.format(Locale.US, SongsApiConstants.API_REQUEST_KEY(), songId, arrangementId, keyId);
            ApiResponseWithStatus apiResponseWithStatus = apiClient.doGet(context, url);
            responseData = apiResponseWithStatus.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get key: " + e.getMessage(), e);
        }
        if (responseData != null) {
            key = songsParser.parseKeyData(responseData);
            if (includeAttachments) {
                List<Attachment> attachmentList = getAttachments(context, String.format(Locale.US, SongsApiConstants.API_REQUEST_KEY_ATTACHMENTS(), songId, arrangementId, key.getId()));
                key.getAttachments().addAll(attachmentList);
            }
        }
        return key;
    }

    /**
     * Pages through the song's scheduled instances, with plan_sort_date as the second template
     * argument after the song id. As with the other pagers, a failed page request returns null.
     */
    @Override
    public List<SongScheduledInstance> getSongScheduledInstances(Context context, int songId) {
        List<SongScheduledInstance> list = new ArrayList<>();
        BaseModelContainer songScheduledInstances = new SongScheduledInstances();
        String url = String.format(Locale.US, SongsApiConstants.API_REQUEST_SONG_SCHEDULES(), songId, "plan_sort_date");
        songScheduledInstances.setNextLink(url);
        while (songScheduledInstances != null && songScheduledInstances.getNextLink() != null) {
            String responseData = null;
            try {
                ApiResponseWithStatus apiResponseWithStatus = apiClient.doGet(context, songScheduledInstances.getNextLink());
                responseData = apiResponseWithStatus.responseData;

            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get song schedules: " + e.getMessage(), e);
            }
            if (responseData != null) {
                songScheduledInstances = songsParser.parseScheduledInstancesData(responseData);
                if (songScheduledInstances != null) {
                    for (SongScheduledInstance songScheduledInstance : (List<SongScheduledInstance>)songScheduledInstances.getDataItemList()) {
                        list.add(songScheduledInstance);
                    }
                }
            } else {
                songScheduledInstances = null;
                list = null;
            }
        }
        return list;
    }

    /**
     * Shared pager for song, arrangement and key attachments; it takes the full first-page URL.
     * Unlike the other pagers, a failed request only stops the loop, so the attachments gathered
     * so far are returned and the result is never null. For example, if page two fails after page
     * one held three attachments, the list of three comes back.
     */
    private List<Attachment> getAttachments(Context context, String attachmentsUrl) {
        List<Attachment> attachments = new ArrayList<Attachment>();
        BaseModelContainer attachmentsObject = new Attachments();
        attachmentsObject.setNextLink(attachmentsUrl);
        while (attachmentsObject != null && attachmentsObject.getNextLink() != null) {
            String responseData = null;
            try {
                ApiResponseWithStatus apiResponseWithStatus = apiClient.doGet(context, attachmentsObject.getNextLink());
                responseData = apiResponseWithStatus.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get attachments: " + e.getMessage(), e);
            }
            if (responseData != null) {
                attachmentsObject = sharedParser.parseAttachmentsData(responseData);
                if (attachmentsObject != null) {
                    for (Attachment attachment : (List<Attachment>) attachmentsObject.getDataItemList()) {
                        attachments.add(attachment);
                    }
                }
            } else {
                attachmentsObject = null;
            }
        }
        return attachments;
    }

    /**
     * Turns the song's tags into Property records, starting from the URL stored under "tags" in
     * the song's links map. A null song, or a null tags link, skips the loop and returns an empty
     * list; a page request that yields no body returns null.
     */
    private List<Property> getProperties(Context context, Song song) {
        List<Property> properties = new ArrayList<Property>();
        BaseModelContainer tagsObject = new Tags();
        if(song != null) {
            String linkUrl = song.getLinks().get("tags");
            tagsObject.setNextLink(linkUrl);
            while (tagsObject != null && tagsObject.getNextLink() != null) {
                String responseData = null;
                try {
                    ApiResponseWithStatus apiResponseWithStatus = apiClient.doGet(context, tagsObject.getNextLink());
                    responseData = apiResponseWithStatus.responseData;
                } catch (Exception e) {
                    Log.e(TAG, "Error executing request to get tags: " + e.getMessage(), e);
                }
                if (responseData != null) {
                    tagsObject = sharedParser.parseTagsData(responseData);
                    if (tagsObject != null) {
                        for (Tag tag : (List<Tag>) tagsObject.getDataItemList()) {
                            // Each tag becomes one Property: the item is the song, the field is
                            // the tag's group and the option is the tag itself. For example, a tag
                            // with id 7 in group 3 on song 42 yields itemId 42, type song, fieldId
                            // 3, optionId 7.
                            Property property = new Property();
                            property.setItemId(song.getId());
                            property.setItemType("song");
                            property.setFieldId(tag.getTagGroup().getId());
                            property.setOptionId(tag.getId());
                            properties.add(property);
                        }
                    }
                } else {
                    tagsObject = null;
                    properties = null;
                }
            }
        }
        return properties;
    }

    /**
     * Applies the same mapping to an arrangement's tags. Here the first URL comes from
     * API_REQUEST_ARRANGEMENT_TAGS, and each Property is typed arrangement, with the arrangementId
     * argument as its item id.
     */
    private List<Property> getProperties(Context context, int songId, int arrangementId) {
        List<Property> properties = new ArrayList<Property>();
        BaseModelContainer tagsObject = new Tags();
        String tagsUrl = String.format(Locale.US, SongsApiConstants.API_REQUEST_ARRANGEMENT_TAGS(), songId, arrangementId);
        tagsObject.setNextLink(tagsUrl);
        while (tagsObject != null && tagsObject.getNextLink() != null) {
            String responseData = null;
            try {
                ApiResponseWithStatus apiResponseWithStatus = apiClient.doGet(context, tagsObject.getNextLink());
                responseData = apiResponseWithStatus.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get tags: " + e.getMessage(), e);
            }
            if (responseData != null) {
                tagsObject = sharedParser.parseTagsData(responseData);
                if (tagsObject != null) {
                    for (Tag tag : (List<Tag>) tagsObject.getDataItemList()) {
                        Property property = new Property();
                        property.setItemId(arrangementId);
                        property.setItemType("arrangement");
                        property.setFieldId(tag.getTagGroup().getId());
                        property.setOptionId(tag.getId());
                        properties.add(property);
                    }
                }
            } else {
                tagsObject = null;
                properties = null;
            }
        }
        return properties;
    }

}
