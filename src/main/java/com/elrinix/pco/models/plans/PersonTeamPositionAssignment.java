/*
 * Links a person to a team position under a string id. It records the creation and update
 * timestamps as strings, a list of preferred weeks, a schedule preference and the nested Person.
 * As a Parcelable, writeToParcel writes type, id, createdAt, the week list, schedulePreference,
 * updatedAt and then the Person. The private Parcel constructor, reached through CREATOR, reads
 * them back in that same order. Only the type and the person have getters. setParent ignores its
 * argument.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PersonTeamPositionAssignment extends BaseModel implements Parcelable {
    private String type;

    private String id;

    private String createdAt;
    /**
     * Starts empty so the Parcel constructor can read into it; setPreferredWeeks replaces this
     * reference instead of copying.
     */
    private List<Integer> preferredWeeks = new ArrayList<>();
    private String schedulePreference;
    private String updatedAt;

    private Person person;

    public PersonTeamPositionAssignment() {
        super();
    }

    /**
     * The field order must mirror writeToParcel exactly; the nested Person is read last with its
     * own class loader.
     */
    private PersonTeamPositionAssignment(Parcel in) {
        this();
        type = in.readString();
        setId(in.readString());
        createdAt = in.readString();
        // readList appends into the existing empty list.
        in.readList(preferredWeeks, Integer.class.getClassLoader());
        schedulePreference = in.readString();
        updatedAt = in.readString();
        // Returns null when a null person was written, since writeParcelable records null as a
        // marker.
        person = in.readParcelable(Person.class.getClassLoader());
    }

    public Person getPerson() {
        return person;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns true to match the String id handled by setId(String).
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Passes the id to BaseModel, then keeps the local copy that writeToParcel and toString use.
     */
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setParent(Parent parent) {
        // noop
    }


    public void setPerson(Person person) {
        this.person = person;
    }

    public void setPreferredWeeks(List<Integer> preferredWeeks) {
        this.preferredWeeks = preferredWeeks;
    }

    public void setSchedulePreference(String schedulePreference) {
        this.schedulePreference = schedulePreference;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return "PersonTeamPositionAssignment{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", preferredWeeks=" + preferredWeeks +
                ", schedulePreference='" + schedulePreference + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", person=" + person +
                '}';
    }

    ///// Parcelable below

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonTeamPositionAssignment> CREATOR = new Creator<PersonTeamPositionAssignment>() {
        @Override
        public PersonTeamPositionAssignment createFromParcel(Parcel in) {
            return new PersonTeamPositionAssignment(in);
        }

        @Override
        public PersonTeamPositionAssignment[] newArray(int size) {
            return new PersonTeamPositionAssignment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(createdAt);
        dest.writeList(preferredWeeks);
        dest.writeString(schedulePreference);
        dest.writeString(updatedAt);
        // The flags are passed on so the nested Person is written with the same flags as this
        // object.
        dest.writeParcelable(person, flags);
    }
}
