/*
 * Represents one person scheduled on a plan, with Gson mapping the JSON key named in each
 * SerializedName onto its field. The whole object, including its working state, moves between
 * Android components as a Parcelable. Fields marked transient are skipped by Gson's default
 * handling but still travel through the Parcel, so conflicts, nested plans, time lists and
 * declined time ids survive a Parcel round trip without being read from or written to JSON. The
 * private Parcel constructor and writeToParcel must visit the same 35 values in the same order.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.people.AvailabilityConflict;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlanPerson extends BaseModel implements Parcelable {

    /**
     * Gson matches this field to the JSON key in the annotation, and the remaining annotated
     * fields follow the same snake_case to camelCase pattern.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("type")
    private String type;

    @SerializedName("plan_id")
    private int planId;

    @SerializedName("responds_to_id")
    private int respondsToId;

    @SerializedName("position")
    private String position;

    @SerializedName("prepare_notification")
    private boolean prepareNotification;

    @SerializedName("category_id")
    private int categoryId;

    @SerializedName("times")
    private String times;

    @SerializedName("notes")
    private String notes;

    @SerializedName("person_id")
    private int personId;

    @SerializedName("category_name")
    private String categoryName;

    @SerializedName("category_sequence")
    private int categorySequence;

    @SerializedName("category_schedule_to")
    private String categoryScheduleTo;

    @SerializedName("person_name")
    private String personName;

    @SerializedName("status")
    private String status;

    @SerializedName("person_photo_thumbnail")
    private String personPhotoThumbnail;

    @SerializedName("plan_position_id")
    private int planPositionId;

    @SerializedName("quantity")
    private int quantity;

    /**
     * transient excludes this field and the other transient fields below from Gson's default
     * handling, but writeToParcel still writes them, so they survive a Parcel round trip.
     */
    private transient String backgroundCheckConflict;

    /**
     * Starts as an empty list because the Parcel constructor fills it in place with readTypedList,
     * which needs a non-null list. The same holds for the other list fields below.
     */
    private transient List<PlanPerson> planConflicts = new ArrayList<>();

    private transient List<AvailabilityConflict> availabilityConflicts = new ArrayList<>();

    private transient String schedulingConflictType;

    private transient String schedulingConflicts;

    private transient String preferred;

    /**
     * Nested plans are parcelled whole through writeParcelable, so a null plan is written and read
     * back as null.
     */
    private transient Plan plan;

    private transient Plan lastUsedPlan;

    private transient boolean loadingConflicts;

    private transient String positionDisplayTimes;

    private transient boolean canAcceptPartial;

    private transient List<PlanTime> rehearsalTimes = new ArrayList<>();
    private transient List<PlanTime> otherTimes = new ArrayList<>();
    private transient List<PlanTime> serviceTimes = new ArrayList<>();

    private transient List<Integer> declinedTimeIds = new ArrayList<>();

    private transient int serviceTypeId;

    /**
     * Neither transient nor annotated, so Gson maps it by its own field name, scheduleId. It also
     * travels in the Parcel as the last value.
     */
    private String scheduleId;

    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    public int getPlanId() {
        return planId;
    }

    public int getRespondsToId() {
        return respondsToId;
    }

    public String getPosition() {
        return position;
    }

    public boolean isPrepareNotification() {
        return prepareNotification;
    }

    public int getCategoryId() {
        return categoryId;
    }


    public String getTimes() {
        return times;
    }

    public String getNotes() {
        return notes;
    }

    public int getPersonId() {
        return personId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategorySequence() {
        return categorySequence;
    }

    public String getCategoryScheduleTo() {
        return categoryScheduleTo;
    }

    public String getPersonName() {
        return personName;
    }

    public String getStatus() {
        return status;
    }

    public String getPersonPhotoThumbnail() {
        return personPhotoThumbnail;
    }

    public String getPositionDisplayTimes() {
        return positionDisplayTimes;
    }

    public boolean isCanAcceptPartial() {
        return canAcceptPartial;
    }

    /**
     * Returns the live list rather than a copy, so callers that add or remove ids change this
     * object's state.
     */
    public List<Integer> getDeclinedTimeIds() {
        return declinedTimeIds;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    /**
     * Stores the id in BaseModel as well as locally, so getId and writeToParcel see the same
     * value.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setRespondsToId(int respondsToId) {
        this.respondsToId = respondsToId;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPrepareNotification(boolean prepareNotification) {
        this.prepareNotification = prepareNotification;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategorySequence(int categorySequence) {
        this.categorySequence = categorySequence;
    }

    public void setCategoryScheduleTo(String categoryScheduleTo) {
        this.categoryScheduleTo = categoryScheduleTo;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPersonPhotoThumbnail(String personPhotoThumbnail) {
        this.personPhotoThumbnail = personPhotoThumbnail;
    }

    public void setPositionDisplayTimes(String positionDisplayTimes) {
        this.positionDisplayTimes = positionDisplayTimes;
    }

    public void setCanAcceptPartial(boolean canAcceptPartial) {
        this.canAcceptPartial = canAcceptPartial;
    }

    /**
     * Replaces the list with the caller's reference rather than copying it, so later changes to
     * that list show here.
     */
    public void setDeclinedTimeIds(List<Integer> declinedTimeIds) {
        this.declinedTimeIds = declinedTimeIds;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    /**
     * Ignores the parent, so planId is set only through setPlanId, from JSON or from a Parcel.
     */
    @Override
    public void setParent(Parent parent) {

    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    /**
     * Prints nested conflicts, plans and time lists through their own toString methods, so the
     * output grows with the size of those lists.
     */
    @Override
    public String toString() {
        return "PlanPerson{" +
                "availabilityConflicts=" + availabilityConflicts +
                ", id=" + id +
                ", type='" + type + '\'' +
                ", planId=" + planId +
                ", respondsToId=" + respondsToId +
                ", position='" + position + '\'' +
                ", prepareNotification=" + prepareNotification +
                ", categoryId=" + categoryId +
                ", times='" + times + '\'' +
                ", notes='" + notes + '\'' +
                ", personId=" + personId +
                ", categoryName='" + categoryName + '\'' +
                ", categorySequence=" + categorySequence +
                ", categoryScheduleTo='" + categoryScheduleTo + '\'' +
                ", personName='" + personName + '\'' +
                ", status='" + status + '\'' +
                ", personPhotoThumbnail='" + personPhotoThumbnail + '\'' +
                ", planPositionId=" + planPositionId +
                ", quantity=" + quantity +
                ", planConflicts=" + planConflicts +
                ", schedulingConflicts='" + schedulingConflicts + '\'' +
                ", preferred='" + preferred + '\'' +
                ", plan=" + plan +
                ", lastUsedPlan=" + lastUsedPlan +
                ", loadingConflicts=" + loadingConflicts +
                ", positionDisplayTimes='" + positionDisplayTimes + '\'' +
                ", canAcceptPartial=" + canAcceptPartial +
                ", rehearsalTimes=" + rehearsalTimes +
                ", otherTimes=" + otherTimes +
                ", serviceTimes=" + serviceTimes +
                ", declinedTimeIds=" + declinedTimeIds +
                ", serviceTypeId=" + serviceTypeId +
                ", scheduleId=" + scheduleId +
                '}';
    }

    /*
     * Parcelable implementation
     */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild PlanPerson instances and arrays from a Parcel. The Parcel constructor
     * also uses it recursively for planConflicts, which holds other PlanPerson objects.
     */
    public static final Creator<PlanPerson> CREATOR = new Creator<PlanPerson>() {
        public PlanPerson createFromParcel(Parcel in) {
            return new PlanPerson(in);
        }
        public PlanPerson[] newArray(int size) {
            return new PlanPerson[size];
        }
    };

    /**
     * This no-argument constructor serves Gson and the Parcel constructor and leaves the list
     * fields at their empty initial values.
     */
    public PlanPerson() {
    }

    /**
     * Rebuilds the object in the exact order writeToParcel writes it. Fields with setters go
     * through them, while fields such as planPositionId, quantity and the conflict state are
     * assigned directly.
     */
    private PlanPerson(Parcel in) {
        this();
        setId(in.readInt());
        setType(in.readString());
        setPlanId(in.readInt());
        setRespondsToId(in.readInt());
        setPosition(in.readString());
        // Booleans travel as one byte each, 1 for true and 0 for false, here and for
        // loadingConflicts and canAcceptPartial.
        setPrepareNotification(in.readByte() == 1);
        setCategoryId(in.readInt());
        setTimes(in.readString());
        setNotes(in.readString());
        setPersonId(in.readInt());
        setCategoryName(in.readString());
        setCategorySequence(in.readInt());
        setCategoryScheduleTo(in.readString());
        setPersonName(in.readString());
        setStatus(in.readString());
        setPersonPhotoThumbnail(in.readString());
        // planPositionId and quantity have no setters, so they are assigned directly. Both also
        // come from JSON through their annotations.
        planPositionId = in.readInt();
        quantity  = in.readInt();
        backgroundCheckConflict = in.readString();
        // Each typed list is read with the CREATOR of its element type, which must match the type
        // writeTypedList used for that list.
        in.readTypedList(planConflicts, PlanPerson.CREATOR);
        in.readTypedList(availabilityConflicts, AvailabilityConflict.CREATOR);
        schedulingConflictType = in.readString();
        schedulingConflicts = in.readString();
        preferred = in.readString();
        // Plan's class loader lets the Parcel resolve the nested Plan class. plan is written
        // first, so it must be read before lastUsedPlan.
        plan = in.readParcelable(Plan.class.getClassLoader());
        lastUsedPlan = in.readParcelable(Plan.class.getClassLoader());
        loadingConflicts = in.readByte() == 1;
        positionDisplayTimes = in.readString();
        canAcceptPartial = in.readByte() == 1;
        in.readTypedList(rehearsalTimes, PlanTime.CREATOR);
        in.readTypedList(otherTimes, PlanTime.CREATOR);
        in.readTypedList(serviceTimes, PlanTime.CREATOR);
        // declinedTimeIds is an untyped list, so it uses readList with Integer's class loader to
        // pair with writeList.
        in.readList(declinedTimeIds, Integer.class.getClassLoader());
        setServiceTypeId(in.readInt());
        setScheduleId(in.readString());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes values in the order the Parcel constructor reads them. A new field must go at the
        // same place in both methods, or every later value is read into the wrong field.
        parcel.writeInt(getId());
        parcel.writeString(getType());
        parcel.writeInt(getPlanId());
        parcel.writeInt(getRespondsToId());
        parcel.writeString(getPosition());
        parcel.writeByte((byte) (isPrepareNotification() ? 1 : 0));
        parcel.writeInt(getCategoryId());
        parcel.writeString(getTimes());
        parcel.writeString(getNotes());
        parcel.writeInt(getPersonId());
        parcel.writeString(getCategoryName());
        parcel.writeInt(getCategorySequence());
        parcel.writeString(getCategoryScheduleTo());
        parcel.writeString(getPersonName());
        parcel.writeString(getStatus());
        parcel.writeString(getPersonPhotoThumbnail());
        parcel.writeInt(planPositionId);
        parcel.writeInt(quantity);
        parcel.writeString(backgroundCheckConflict);
        parcel.writeTypedList(planConflicts);
        parcel.writeTypedList(availabilityConflicts);
        parcel.writeString(schedulingConflictType);
        parcel.writeString(schedulingConflicts);
        parcel.writeString(preferred);
        // Passes the flags argument on, so nested plans are written under the same Parcel flags as
        // this object.
        parcel.writeParcelable(plan, i);
        parcel.writeParcelable(lastUsedPlan, i);
        parcel.writeByte((byte) (loadingConflicts ? 1 : 0));
        parcel.writeString(positionDisplayTimes);
        parcel.writeByte((byte) (canAcceptPartial ? 1 : 0));
        parcel.writeTypedList(rehearsalTimes);
        parcel.writeTypedList(otherTimes);
        parcel.writeTypedList(serviceTimes);
        // writeList records each Integer with a type tag, which readList with Integer's loader
        // turns back into Integer values.
        parcel.writeList(declinedTimeIds);
        parcel.writeInt(getServiceTypeId());
        parcel.writeString(getScheduleId());
    }
}
