/*
 * Parses attachment resources with their related data and writes back the page order. The
 * constructor wires five relationships: the single ones (attachable, selected_item) reach
 * processRelationship as one item, and the plural ones (attachment_types, zooms, selected_items)
 * reach processRelationships as a container. processLinks turns the self link into a
 * path-and-query form, and processIncludedDataItem fills in details for zooms already attached.
 * Page order travels as a JSON array of strings but is held on the Attachment as one
 * comma-separated string.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.elrinix.pco.models.Attachable;
import com.elrinix.pco.models.Attachables;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentType;
import com.elrinix.pco.models.AttachmentTypes;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.Zoom;
import com.elrinix.pco.models.Zooms;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItems;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.stream.JsonReader;

public class AttachmentApiStreamParser extends BaseApiStreamParser<Attachment, Attachments> {

    public AttachmentApiStreamParser(
            ApiParser<Attachable, Attachables> attachableParser,
            ApiParser<AttachmentType, AttachmentTypes> attachmentTypeParser,
            ApiParser<Zoom, Zooms> zoomApiStreamParser,
            ApiParser<PlanItem, PlanItems> planItemApiStreamParser) {
        super(Attachment.class, Attachments.class);
        addRelatedDataParsingInfo("N/A", "attachable", false, attachableParser);
        addRelatedDataParsingInfo("AttachmentType", "attachment_types", true, attachmentTypeParser);
        addRelatedDataParsingInfo("Zoom", "zooms", true, zoomApiStreamParser);
        // One plan item parser serves both the single "selected_item" relationship and the list
        // "selected_items" relationship.
        addRelatedDataParsingInfo("Item", "selected_item", false, planItemApiStreamParser);
        addRelatedDataParsingInfo("Item", "selected_items", true, planItemApiStreamParser);
    }

    @Override
    protected void processLinks(JsonApiDotOrgAware dataItem) {
        if (dataItem instanceof Attachment) {
            // The self link is reduced to its path plus any query: a link with path /attachments/5
            // and query a=1 becomes "/attachments/5?a=1". If new URL throws, the full string is
            // stored unchanged.
            String apiLink = dataItem.getLinks().get("self");
            try {
                URL url = new URL(apiLink);
                apiLink = url.getPath();
                // Without this check, a link with no query would gain "?null".
                if (url.getQuery() != null) {
                    apiLink += "?" + url.getQuery();
                }
            } catch (MalformedURLException e) {
                // discard
            }
            ((Attachment) dataItem).setApiLink(apiLink);
        }
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject resourceObject, Attachment attachment) {
        JsonObject attributes = resourceObject.getAsJsonObject("attributes");

        // Only page_order is written here; other attachment fields are not serialised by this
        // method.
        List<String> orderValues = new ArrayList<>();
        // take care of pageOrder
        if (attachment.getCommaSeparatedPageOrder() != null && !"".equals(attachment.getCommaSeparatedPageOrder())) {
            // split drops trailing empty strings, so "3,1," gives ["3","1"] and "," gives an empty
            // array, which the length check leaves out. Spaces are kept, so "3, 1" gives "3" and "
            // 1".
            String [] pages = attachment.getCommaSeparatedPageOrder().split(",");
            if (pages.length > 0) {
                orderValues.addAll(Arrays.asList(pages));
            }
        }
        // When no pages remain, page_order is omitted rather than sent as an empty array.
        if (orderValues.size() > 0) {
            JsonArray builder = new JsonArray();
            for (String pageNumber : orderValues) {
                builder.add(pageNumber);
            }
            attributes.add("page_order", builder);
        }
    }

    @Override
    protected void processIncludedDataItem(JsonApiDotOrgAware item, Attachment attachment) {
        // Only an included Zoom is handled: its data is copied into each zoom in getZooms() with a
        // matching id, and an included zoom with no match in that list is ignored.
        if (item instanceof Zoom) {
            for (Zoom attachmentZoom : attachment.getZooms()) {
                if (attachmentZoom.idMatches(item)) {
                    attachmentZoom.copyFrom((Zoom)item);
                }
            }
        }
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware item, Attachment attachment) {
        if ("attachable".equals(relationshipName)) {
            Attachable attachable = (Attachable) item;
            attachment.setLinkedObjectId(attachable.getId());
            // The linked type is taken from the related item itself; the constructor registers
            // this relationship under "N/A".
            attachment.setLinkedObjectType(item.getType());
        } else if ("selected_item".equals(relationshipName)) {
            PlanItem selectedItem = (PlanItem) item;
            // Each selected_item is appended to the existing list, so getSelectedItems() must
            // return a modifiable list.
            attachment.getSelectedItems().add(selectedItem);
        }
    }

    @Override
    protected void processRelationships(String relationshipName, ModelContainer modelContainer, Attachment attachment) {
        if ("attachment_types".equals(relationshipName)) {
            List<String> attachmentTypeIds = new ArrayList<>();
            // The unchecked cast relies on the attachment type parser filling this container with
            // AttachmentType items.
            for (AttachmentType attachmentType : (List<AttachmentType>) modelContainer.getDataItemList()) {
                attachmentTypeIds.add(Integer.toString(attachmentType.getId()));
            }
            // Ids are joined with "," and no spaces: ids 4 and 9 give "4,9", and an empty
            // container gives "".
            StringBuilder b = new StringBuilder();
            for (String attachmentTypeId : attachmentTypeIds) {
                if (b.length() > 0) {
                    b.append(",");
                }
                b.append(attachmentTypeId);
            }
            attachment.setCommaSeparatedAttachmentTypeIds(b.toString());
        } else if ("zooms".equals(relationshipName)) {
            attachment.setZooms(modelContainer.getDataItemList());
        } else if ("selected_items".equals(relationshipName)) {
            attachment.setSelectedItems(modelContainer.getDataItemList());
        }
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, Attachment attachment) throws IOException {
        if (attributeName.equalsIgnoreCase("pco_type")) {
            // The "pco_type" attribute is stored as the attachment type string, separate from the
            // ids gathered from attachment_types.
            attachment.setAttachmentType(readString(reader));
        } else if (attributeName.equalsIgnoreCase("filename")) {
            attachment.setFilename(readString(reader));
        } else if (attributeName.equalsIgnoreCase("url")) {
            attachment.setUrl(readString(reader));
        } else if (attributeName.equalsIgnoreCase("streamable")) {
            // readBoolean gives false for null, both for this flag and for the flags below.
            attachment.setStreamable(readBoolean(reader));
        } else if (attributeName.equalsIgnoreCase("web_streamable")) {
            attachment.setWebStreamable(readBoolean(reader));
        } else if (attributeName.equalsIgnoreCase("downloadable")) {
            attachment.setDownloadable(readBoolean(reader));
        } else if (attributeName.equalsIgnoreCase("allow_mp3_download")) {
            attachment.setAllowMp3Download(readBoolean(reader));
        } else if (attributeName.equalsIgnoreCase("created_at")) {
            attachment.setCreatedAt(readString(reader));
        } else if (attributeName.equalsIgnoreCase("created_by_id")) {
            attachment.setCreatedById(readInt(reader));
        } else if (attributeName.equalsIgnoreCase("updated_at")) {
            attachment.setUpdatedAt(readString(reader));
        } else if (attributeName.equalsIgnoreCase("content_type")) {
            attachment.setContentType(readString(reader));
        } else if (attributeName.equalsIgnoreCase("page_order")) {
            // The array is joined with "," and no spaces, so ["3","1","2"] becomes "3,1,2", which
            // addAttributesAndRelatedData splits back into the same array.
            List<String> pageOrderArray = readStrings(reader);
            StringBuilder b = new StringBuilder();
            if (pageOrderArray != null && pageOrderArray.size() > 0) {
                for (String pageOrderValue : pageOrderArray) {
                    if (b.length() > 0) {
                        b.append(",");
                    }
                    b.append(pageOrderValue);
                }
            }
            // An empty or absent array stores null, not an empty string.
            attachment.setCommaSeparatedPageOrder(b.length() > 0 ? b.toString() : null);
        } else if (attributeName.equalsIgnoreCase("has_preview")) {
            attachment.setHasPreview(readBoolean(reader));
        } else if (attributeName.equalsIgnoreCase("transposable")) {
            attachment.setTransposable(readBoolean(reader));
        }
        else if (attributeName.equalsIgnoreCase("display_name")) {
            attachment.setDisplayName(readString(reader));
        }
        else {
            // Discard any attributes that we haven't mapped
            skipValue(reader, attributeName);
        }
    }
}
