package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * A time preference option of a split team rehearsal assignment. Only its int id is kept.
 */
public class TimePreferenceOption extends BaseModel {

    private int id;
    private String type;

    public int getId() {
        return id;
    }

    /**
     * Keeps the local id and BaseModel's copy in step.
     */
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

    @Override
    public String toString() {
        return "TimePreferenceOption{" +
                "id=" + id +
                ", type='" + type + '\'' +
                '}';
    }
}
