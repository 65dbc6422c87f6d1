/*
 * Builds the body that asks which attachments of a plan are skipped. createSkip copies the folder
 * id into planId and appends the id of each attachment in list order; an empty list gives an empty
 * attachmentIds.
 */
package com.elrinix.pco.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body for asking which attachments of a plan (folder) are skipped: the plan id and the
 * ids of the attachments to check.
 */
public class Skip extends BaseModel {

    private int id;
    private String type;
    private int planId;
    private List<String> attachmentIds = new ArrayList<>();

    /**
     * The attachments list must not be null, or the loop throws NullPointerException; duplicate
     * attachments give duplicate ids.
     */
    public static Skip createSkip(List<Attachment> attachments, int folderId) {
        Skip skip = new Skip();
        skip.setPlanId(folderId);
        for (Attachment attachment : attachments) {
            skip.getAttachmentIds().add(attachment.getId());
        }
        return skip;
    }

    @Override
    public void setId(int id) {
        super.setId(id);

        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Returns the live list, so adding to it changes this Skip, as createSkip does.
     */
    public List<String> getAttachmentIds() {
        return attachmentIds;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    @Override
    public String toString() {
        return "Skip{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", planId=" + planId +
                ", attachmentIds=" + attachmentIds +
                '}';
    }
}
