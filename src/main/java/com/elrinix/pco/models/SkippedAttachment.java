/*
 * Holds one skip record under a String id: isIdAString returns true, and setId(String) writes the
 * id both here and into BaseModel so getToJsonId and idMatches see it. Only attachmentId has a
 * getter; personId and skipped are written by their setters and read back only by toString.
 */
package com.elrinix.pco.models;

/**
 * Whether one person skips one attachment, with the person and attachment reduced to their ids.
 */
public class SkippedAttachment extends BaseModel {

    private String id;
    private String type;
    private int personId;
    private String attachmentId;
    private boolean skipped;

    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public void setId(String id) {
        super.setId(id);

        this.id = id;
    }

    /**
     * Ignores meta.parent, so a container's setParent leaves the record unchanged.
     */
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

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    /**
     * Text, matching the String ids that Skip sends.
     */
    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    @Override
    public String toString() {
        return "SkippedAttachment{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", personId=" + personId +
                ", attachmentId='" + attachmentId + '\'' +
                ", skipped=" + skipped +
                '}';
    }
}
