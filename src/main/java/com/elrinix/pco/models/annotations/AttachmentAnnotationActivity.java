package com.elrinix.pco.models.annotations;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * Result of opening an attachment annotation: the url its drawing data is downloaded from. Keyed
 * by a string id; the parent is not kept.
 */
public class AttachmentAnnotationActivity extends BaseModel {

    private String id;
    private String type;
    private String url;

    /**
     * The id is a string, so setId(String) is used.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    /**
     * Keeps the local id and BaseModel's copy in step.
     */
    @Override
    public void setId(String id) {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "AttachmentAnnotationActivity{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
