/*
 * Holds the attributes of an uploaded file under a String id. setId(String) passes the id to
 * BaseModel as well as keeping it here, so getToJsonId returns the same text and idMatches
 * compares it. setId(int) is not overridden, so an int id would reach only BaseModel and
 * getStringId would stay null. The other setters store the parsed attributes, which only toString
 * reads back.
 */
package com.elrinix.pco.models;

/**
 * An uploaded file as the files API returns it. Its id is a string, which is what a drawing
 * record points at.
 */
public class File extends BaseModel {

    private String id;
    private String type;
    private String sourceIp;
    private String md5;
    private String contentType;
    private int fileSize;
    private String name;
    private String expiresAt;

    /**
     * Returns true where BaseModel returns false; the id is stored here only by setId(String).
     */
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
     * Null until setId(String) has run.
     */
    public String getStringId() {
        return id;
    }

    /**
     * Ignores meta.parent; a file keeps no parent.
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

    public void setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    @Override
    public String toString() {
        return "File{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", sourceIp='" + sourceIp + '\'' +
                ", md5='" + md5 + '\'' +
                ", contentType='" + contentType + '\'' +
                ", fileSize=" + fileSize +
                ", name='" + name + '\'' +
                ", expiresAt='" + expiresAt + '\'' +
                '}';
    }
}
