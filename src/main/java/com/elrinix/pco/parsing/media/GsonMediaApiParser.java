/*
 * Holds the item parsers for media and for media schedule data. The constructor supplies both and
 * keeps them in private fields. The class declares no methods of its own.
 */
package com.elrinix.pco.parsing.media;

import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.MediaSchedule;
import com.elrinix.pco.models.media.MediaSchedules;
import com.elrinix.pco.models.media.Medias;
import com.elrinix.pco.parsing.BaseGsonApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

public class GsonMediaApiParser extends BaseGsonApiParser implements MediaParser {

    private ApiParser<Media, Medias> mediaDataParser;
    private ApiParser<MediaSchedule, MediaSchedules> mediaScheduleDataParser;

    /**
     * Stores both parsers as given, with no null check.
     */
    public GsonMediaApiParser(ApiParser<Media, Medias> mediaDataParser, ApiParser<MediaSchedule, MediaSchedules> mediaScheduleDataParser) {
        this.mediaDataParser = mediaDataParser;
        this.mediaScheduleDataParser = mediaScheduleDataParser;
    }
}
