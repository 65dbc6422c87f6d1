package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.Skip;
import com.elrinix.pco.models.Skips;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances of this class are able to read
 * Skip and Skips models
 * from their corresponding API response (JSON:API
 * string) representations
 */

public class SkipApiStreamParser extends BaseApiStreamParser<Skip, Skips> {

    public SkipApiStreamParser() {
        super(Skip.class, Skips.class);
    }

    /**
     * Always sends both relations. The attachment list may be empty, and plan holds the single
     * plan id whatever its value, including -1.
     */
    @Override
    protected void addAttributesAndRelatedData(JsonObject objBuilder, Skip data) {
        List<String> attachmentsIds = new ArrayList<>();
        if (data.getAttachmentIds() != null && data.getAttachmentIds().size() > 0) {
            attachmentsIds.addAll(data.getAttachmentIds());
        }
        addRelatedDatas(objBuilder, "attachment", "Attachment", attachmentsIds);

        List<String> planIds = new ArrayList<>();
        planIds.add(Integer.toString(data.getPlanId()));
        addRelatedDatas(objBuilder, "plan", "Plan", planIds);
    }
}
