/*
 * Parses plan item resources from a JSON:API stream and builds the request body for creating or
 * updating one. The constructor registers eight relationships: processRelationships appends the
 * media, item_notes and item_times lists, and processRelationship stores the single song,
 * arrangement, key, selected_layout and selected_attachment. processIncludedDataItem then copies
 * full included records, matched by id, onto the objects already linked. readAttribute derives the
 * pre/post flags from service_position and an "m:ss" string from length, and
 * addAttributesAndRelatedData turns the flags back into service_position when writing.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.Medias;
import com.elrinix.pco.models.plans.Layout;
import com.elrinix.pco.models.plans.Layouts;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemNotes;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanItemTimes;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Arrangements;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Keys;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.Songs;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.google.gson.stream.JsonReader;

public class PlanItemApiStreamParser extends BaseApiStreamParser<PlanItem, PlanItems> {

    public PlanItemApiStreamParser(
            ApiParser<Media, Medias> mediaContainerApiParser,
            ApiParser<PlanItemNote, PlanItemNotes> planItemNoteApiParser,
            ApiParser<Song, Songs> songContainerApiParser,
            ApiParser<Arrangement, Arrangements> arrangementContainerApiParser,
            ApiParser<Key, Keys> keyContainerApiParser,
            ApiParser<PlanItemTime, PlanItemTimes> planItemContainerApiParser,
            ApiParser<Layout, Layouts> layoutContainerApiParser,
            ApiParser<Attachment, Attachments> attachmentContainerApiParser) {


        super(PlanItem.class, PlanItems.class);

        // true is passed for the three relationships that processRelationships receives as
        // containers; the others are single items.
        addRelatedDataParsingInfo("Media", "media", true, mediaContainerApiParser);
        addRelatedDataParsingInfo("ItemNote", "item_notes", true, planItemNoteApiParser);
        addRelatedDataParsingInfo("Song", "song", false, songContainerApiParser);
        addRelatedDataParsingInfo("Arrangement", "arrangement", false, arrangementContainerApiParser);
        addRelatedDataParsingInfo("Key", "key", false, keyContainerApiParser);
        addRelatedDataParsingInfo("ItemTime", "item_times", true, planItemContainerApiParser);
        addRelatedDataParsingInfo("Layout", "selected_layout", false, layoutContainerApiParser);
        addRelatedDataParsingInfo("Attachment", "selected_attachment", false, attachmentContainerApiParser);


    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject tree, PlanItem model) {
        JsonObject attributesObject = tree.getAsJsonObject("attributes");
        attributesObject.addProperty("length", model.getLength());
        attributesObject.addProperty("description", model.getDescription());
        attributesObject.addProperty("title", model.getTitle());
        // Pre-service wins when both flags are set, and neither flag set gives "during". For
        // example, preservice false and postService true gives "post".
        String servicePosition = model.isPreservice() ? "pre" : (model.isPostService() ? "post" : "during");
        attributesObject.addProperty("service_position", servicePosition);
        // item_type is written only when the id is -1; any other id leaves it out.
        if (model.getId() == -1) {
            attributesObject.addProperty("item_type", model.getItemType());
        }
        // An id of 0 means no link and is passed as null, while a nonzero id such as 57 is sent as
        // the string "57".
        addRelatedData(tree, "song", "Song", model.getSongId() != 0 ? Integer.toString(model.getSongId()) : null);
        addRelatedData(tree, "arrangement", "Arrangement", model.getArrangementId() != 0 ? Integer.toString(model.getArrangementId()) : null);
        addRelatedData(tree, "key", "Key", model.getKeyId() != 0 ? Integer.toString(model.getKeyId()) : null);
        List<String> mediaIds = new ArrayList<String>();
        if (model.getMedias() != null && model.getMedias().size() > 0) {

            for (Media media : model.getMedias()) {
                mediaIds.add(Integer.toString(media.getId()));
            }
        }
        // There are three outcomes. If media ids are present, that list is sent. If there is no
        // media and the id is not -1, an empty list is sent. If there is no media and the id is
        // -1, the media relationship is left out entirely.
        if (mediaIds.size() > 0) {
            addRelatedDatas(tree, "media", "Media", mediaIds);
        }
        else if (model.getId() != -1) {
            // Existing items send an empty media list
            addRelatedDatas(tree, "media", "Media", mediaIds);
        }
        // html_details and selected_layout are written only when non-null, so a null leaves that
        // field out of the body.
        if (model.getDetail() != null) {
            attributesObject.addProperty("html_details", model.getDetail());
        }
        if (model.getSelectedLayoutId() != null) {
            addRelatedData(tree, "selected_layout", "Layout", model.getSelectedLayoutId());
        }
    }

    @Override
    protected void processIncludedDataItem(JsonApiDotOrgAware dataItem, PlanItem model) {
        if (dataItem instanceof Media) {
            // Every linked media with a matching id is filled, so duplicates in the list are all
            // updated, and included media with no match are ignored. getMedias must be non-null.
            for (Media media : model.getMedias()) {
                if (media.idMatches(dataItem)) {
                    media.copyFrom((Media) dataItem);
                }
            }
        }
        else if (dataItem instanceof PlanItemNote) {
            for (PlanItemNote planItemNote : model.getPlanItemNotes()) {
                if (planItemNote.idMatches(dataItem)) {
                    planItemNote.copyFrom((PlanItemNote) dataItem);
                }
            }
        }
        else if (dataItem instanceof Song) {
            // A song id of 0 means no song is linked, so no included Song can fill it. Otherwise
            // only the Song with the same id is copied onto the stored one, and the arrangement
            // branch below works the same way.
            if (model.getSongId() != 0 && model.getSongId() == ((Song) dataItem).getId()) {
                model.getSong().copyFrom((Song) dataItem);
            }
        }
        else if (dataItem instanceof Arrangement) {
            if (model.getArrangementId() != 0 && model.getArrangementId() == ((Arrangement) dataItem).getId()) {
                model.getArrangement().copyFrom((Arrangement) dataItem);
            }
        }
        else if (dataItem instanceof Key) {
            if (model.getId() != 0 && (model.getKeyId() == ((Key) dataItem).getId())) {
                model.getKey().copyFrom((Key) dataItem);
            }
        }
        else if (dataItem instanceof PlanItemTime) {
            // This uses the same id matching as media and notes, applied to the item's time
            // entries.
            for (PlanItemTime planItemTime : model.getPlanItemTimes()) {
                if (planItemTime.idMatches(dataItem)) {
                    planItemTime.copyFrom((PlanItemTime) dataItem);
                }
            }
        }
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware dataItem, PlanItem model) {
        if ("song".equals(relationshipName)) {
            Song song = (Song) dataItem;
            // Song, arrangement and key each keep both the id, which is used when writing the
            // relationship back, and the object, which included data later fills.
            model.setSongId(song.getId());
            model.setSong(song);
        }
        else if ("arrangement".equals(relationshipName)) {
            Arrangement arrangement = (Arrangement) dataItem;
            model.setArrangementId(arrangement.getId());
            model.setArrangement(arrangement);
        }
        else if ("key".equals(relationshipName)) {
            Key key = (Key) dataItem;
            model.setKeyId(key.getId());
            model.setKey(key);
        }
        else if ("selected_layout".equals(relationshipName)) {
            Layout layout = (Layout) dataItem;
            // Only the layout id is kept, and addAttributesAndRelatedData sends it back as
            // selected_layout when it is not null.
            model.setSelectedLayoutId(layout.getId());
        }
        else if ("selected_attachment".equals(relationshipName)) {
            Attachment attachment = (Attachment) dataItem;
            // The selected attachment is kept only as the music stand attachment id, and this
            // parser does not write it back.
            model.setMusicStandAttachmentId(attachment.getId());
        }
    }

    @Override
    protected void processRelationships(String relationshipName, ModelContainer container, PlanItem model) {
        if ("media".equals(relationshipName)) {
            // addAll appends to the existing lists rather than replacing them. The lists must be
            // non-null, and parsing into the same model again adds to the entries already there.
            model.getMedias().addAll(container.getDataItemList());
        }
        else if ("item_notes".equals(relationshipName)) {
            model.getPlanItemNotes().addAll(container.getDataItemList());
        }
        else if ("item_times".equals(relationshipName)) {
            model.getPlanItemTimes().addAll(container.getDataItemList());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanItem model) throws IOException {
        // Attribute names are matched case-insensitively here, unlike the exact matching in the
        // other parsers alongside it.
        if (name.equalsIgnoreCase("title")) {
            model.setTitle(readString(reader));
        }
        else if (name.equalsIgnoreCase("sequence")) {
            model.setSequence(readInt(reader));
        }
        else if (name.equalsIgnoreCase("service_position")) {
            String servicePosition = readString(reader);
            // Any other value, including "during", sets neither flag and leaves earlier flags
            // untouched. A "during" item therefore reads as during only if both flags start false.
            if ("pre".equals(servicePosition)) {
                model.setPreservice(true);
            }
            else if ("post".equals(servicePosition)) {
                model.setPostService(true);
            }
        }
        else if (name.equalsIgnoreCase("item_type")) {
            model.setItemType(readString(reader));
        }
        else if (name.equalsIgnoreCase("key_name")) {
            model.setKeyName(readString(reader));
        }
        else if (name.equalsIgnoreCase("length")) {
            // For 185 seconds, toMinutes gives 3 and 185 minus 180 leaves 5, producing "3:05".
            // Likewise 59 gives "0:59" and 3600 gives "60:00", and Locale.US keeps the digits
            // ASCII.
            int length = readInt(reader);
            // Length in seconds, formatted as minutes:seconds
            String formattedTime = String.format(
                    Locale.US,
                    "%d:%02d",
                    TimeUnit.SECONDS.toMinutes(length),
                    (
                            length - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.SECONDS.toMinutes(length))
                    ));
            model.setLength(length);
            model.setLengthFormatted(formattedTime);
        }
        else if (name.equalsIgnoreCase("description")) {
            model.setDescription(readString(reader));
        }
        else if (name.equalsIgnoreCase("html_details")) {
            model.setDetail(readString(reader));
        }
        else if (name.equalsIgnoreCase("custom_arrangement_sequence")) {
            List<String> customArrangementSequence = readStrings(reader);
            // Names are joined with a comma and a space, so ["Verse 1", "Chorus"] becomes "Verse
            // 1, Chorus". A null or empty list leaves the stored sequence unchanged.
            if (customArrangementSequence != null && customArrangementSequence.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String customArrangementName : customArrangementSequence) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(customArrangementName);
                }
                model.setArrangmentSequenceToS(sb.toString());
            }
        }
        else {
            // Unknown attributes are consumed, so the reader stays positioned on the next name.
            skipValue(reader, name);
        }
    }

}
