/*
 * Model for one email template read from the API. The parsers fill it through its setters. setId
 * keeps the int id both in this class and, as text, in BaseModel, where getToJsonId and idMatches
 * read it. Apart from getType it has no getters, so toString is the only place here that reads the
 * other fields.
 */
package com.elrinix.pco.models;

/**
 * An email template with its subject, HTML body and the id and type of its owner.
 */
public class EmailTemplate extends BaseModel {

    private int id;
    private String type;
    private String createdAt;
    private String htmlBody;
    private String kind;
    private String subject;
    private String updatedAt;
    /**
     * The owner is kept as a bare id and type pair, not as a linked model.
     */
    private int templateOwnerId;
    private String templateOwnerType;

    /**
     * Keeps the local id and BaseModel's copy in step.
     */
    @Override
    public void setId(int id) {
        super.setId(id);

        this.id = id;
    }

    /**
     * Left empty, so when a container hands its parent to each template, the templates do not
     * record it.
     */
    @Override
    public void setParent(Parent parent) {

    }

    /**
     * Stores the type only here. BaseModel's own type stays unset, but getType is overridden too,
     * so callers see this value.
     */
    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setTemplateOwnerId(int templateOwnerId) {
        this.templateOwnerId = templateOwnerId;
    }

    public void setTemplateOwnerType(String templateOwnerType) {
        this.templateOwnerType = templateOwnerType;
    }

    @Override
    public String toString() {
        return "EmailTemplate{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", htmlBody='" + htmlBody + '\'' +
                ", kind='" + kind + '\'' +
                ", subject='" + subject + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", templateOwnerId=" + templateOwnerId +
                ", templateOwnerType='" + templateOwnerType + '\'' +
                '}';
    }
}
