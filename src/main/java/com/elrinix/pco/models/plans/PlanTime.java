/*
 * Holds one time entry of a plan: scheduled and actual start and end stamps, audit fields,
 * visibility, print and recorded flags, and four lists of category and team data. Gson maps these
 * fields from JSON through @SerializedName. Three transient flags (included, declined,
 * includedForPlanPerson) are skipped by Gson but written into the parcel, so they survive being
 * rebuilt from a parcel but not a JSON round trip. setParent fills planId from the parent, and the
 * parcel constructor refills the lists that the field initializers create.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.organization.CategoryReminder;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlanTime extends BaseModel implements Parcelable {

    private String type;

    /**
     * Gson sets this field by reflection, so setId is not run when parsing JSON; only code paths
     * that call setId also update the base class.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("type_to_s")
    private String typeToS;

    @SerializedName("created_by_id")
    private int createdById;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("ministry_id")
    private String ministryId;


    @SerializedName("plan_visible")
    private boolean planVisible;

    /**
     * Keeps the JSON spelling as its Java name; getTimeType and setTimeType are its accessors, and
     * toString labels it timeType.
     */
    @SerializedName("time_type")
    private String time_type;

    @SerializedName("name")
    private String name;

    @SerializedName("ends_at")
    private String endsAt;

    @SerializedName("actual_end")
    private String actualEnd;

    @SerializedName("plan_id")
    private int planId;

    /**
     * Created empty so a new instance never returns null from the getter, and so readList in the
     * parcel constructor has a list to fill.
     */
    @SerializedName("excluded_categories")
    private List<Integer> excludedCategories = new ArrayList<>();

    @SerializedName("included_category_ids")
    private List<Integer> includedCategoryIds = new ArrayList<>();

    /**
     * Also starts as an empty list, which setCategoryReminders can replace wholesale.
     */
    @SerializedName("category_reminders")
    private List<CategoryReminder> categoryReminders = new ArrayList<>();

    @SerializedName("ministry_time_split_teams_attributes")
    private List<MinistryTimeSplitTeamsAttributes> ministryTimeSplitTeamsAttributes = new ArrayList<>();

    @SerializedName("actual_start")
    private String actualStart;

    @SerializedName("updated_by_id")
    private int updatedById;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("starts_at")
    private String startsAt;

    @SerializedName("recorded")
    private boolean recorded;

    @SerializedName("print")
    private boolean print;

    /**
     * Client-side state only: transient keeps Gson from reading or writing it. It starts true.
     */
    private transient boolean included = true;

    /**
     * Transient as well; it starts false and is carried only through the parcel.
     */
    private transient boolean declined = false;

    private transient boolean includedForPlanPerson;

    public PlanTime() {
    }

    /**
     * Passes the id to BaseModel and mirrors it locally, so getId and the base class agree.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Copies the parent's id into planId; a null parent throws NullPointerException.
     */
    @Override
    public void setParent(Parent parent) {
        this.planId = parent.getId();
    }

    public int getId() { return id; }

    public int getPlanId() {
        return planId;
    }

    public String getTypeToS() {
        return typeToS;
    }

    public String getTimeType() {
        return time_type;
    }

    public void setTimeType(String timeType) {
        this.time_type = timeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMinistryId() {
        return ministryId;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    public String getActualStart() {
        return actualStart;
    }

    public void setActualStart(String actualStart) {
        this.actualStart = actualStart;
    }

    public String getActualEnd() {
        return actualEnd;
    }

    public void setActualEnd(String actualEnd) {
        this.actualEnd = actualEnd;
    }

    public boolean isRecorded() {
        return recorded;
    }

    public boolean isPlanVisible() {
        return planVisible;
    }

    public boolean isPrint() {
        return print;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getCreatedById() {
        return createdById;
    }

    public int getUpdatedById() {
        return updatedById;
    }

    /**
     * Returns the field itself, so changes a caller makes to this list change this PlanTime.
     */
    public List<Integer> getIncludedCategoryIds() {
        return includedCategoryIds;
    }

    public List<Integer> getExcludedCategories() {
        return excludedCategories;
    }

    public List<CategoryReminder> getCategoryReminders() {
        return categoryReminders;
    }

    public List<MinistryTimeSplitTeamsAttributes> getMinistryTimeSplitTeamsAttributes() {
        return ministryTimeSplitTeamsAttributes;
    }

    public void setCategoryReminders(List<CategoryReminder> categoryReminders) {
        this.categoryReminders = categoryReminders;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This layout differs from the declaration order (for example, id first and print before
        // endsAt). The parcel constructor mirrors this exact order, so both must change together.
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.typeToS);
        dest.writeInt(this.createdById);
        dest.writeString(this.updatedAt);
        dest.writeString(this.ministryId);
        // Booleans go out as single bytes, 1 for true and 0 for false.
        dest.writeByte(this.print ? (byte) 1 : (byte) 0);
        dest.writeString(this.endsAt);
        dest.writeByte(this.planVisible ? (byte) 1 : (byte) 0);
        dest.writeString(this.time_type);
        dest.writeString(this.name);
        dest.writeString(this.actualEnd);
        dest.writeInt(this.planId);
        // writeList writes each element with a type tag, so CategoryReminder and
        // MinistryTimeSplitTeamsAttributes elements must be types that Parcel can write.
        dest.writeList(this.excludedCategories);
        dest.writeList(this.includedCategoryIds);
        dest.writeList(this.categoryReminders);
        dest.writeList(this.ministryTimeSplitTeamsAttributes);
        dest.writeString(this.actualStart);
        dest.writeInt(this.updatedById);
        dest.writeString(this.createdAt);
        dest.writeString(this.startsAt);
        dest.writeByte(this.recorded ? (byte) 1 : (byte) 0);
        // The transient flags are parcelled too, so a PlanTime rebuilt from a parcel keeps its
        // included, declined and plan-person state.
        dest.writeByte(this.included ? (byte) 1 : (byte) 0);
        dest.writeByte(this.declined ? (byte) 1 : (byte) 0);
        dest.writeByte(this.includedForPlanPerson ? (byte) 1 : (byte) 0);
    }

    private PlanTime(Parcel in) {
        this();
        // Uses setId so BaseModel also gets the id.
        this.setId(in.readInt());
        this.type = in.readString();
        this.typeToS = in.readString();
        this.createdById = in.readInt();
        this.updatedAt = in.readString();
        this.ministryId = in.readString();
        this.print = in.readByte() == 1;
        this.endsAt = in.readString();
        this.planVisible = in.readByte() == 1;
        this.time_type = in.readString();
        this.name = in.readString();
        this.actualEnd = in.readString();
        this.planId = in.readInt();
        // Fills the list already built by the field initializer; the class loader lets Parcel
        // resolve each element's class.
        in.readList(this.excludedCategories, Integer.class.getClassLoader());
        in.readList(this.includedCategoryIds, Integer.class.getClassLoader());
        in.readList(this.categoryReminders, CategoryReminder.class.getClassLoader());
        in.readList(this.ministryTimeSplitTeamsAttributes, MinistryTimeSplitTeamsAttributes.class.getClassLoader());
        this.actualStart = in.readString();
        this.updatedById = in.readInt();
        this.createdAt = in.readString();
        this.startsAt = in.readString();
        this.recorded = in.readByte() == 1;
        // Overwrites the initializer defaults (true for included, false for declined) with the
        // parcelled values.
        this.included = in.readByte() == 1;
        this.declined = in.readByte() == 1;
        this.includedForPlanPerson = in.readByte() == 1;
    }

    /**
     * ScheduleAccept also uses this factory to read its typed list of times.
     */
    public static final Parcelable.Creator<PlanTime> CREATOR = new Parcelable.Creator<PlanTime>() {
        @Override
        public PlanTime createFromParcel(Parcel source) {
            return new PlanTime(source);
        }

        @Override
        public PlanTime[] newArray(int size) {
            return new PlanTime[size];
        }
    };

    @Override
    public String toString() {
        return "PlanTime{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", typeToS='" + typeToS + '\'' +
                ", createdById=" + createdById +
                ", updatedAt='" + updatedAt + '\'' +
                ", ministryId='" + ministryId + '\'' +
                ", print=" + print +
                ", endsAt='" + endsAt + '\'' +
                ", planVisible=" + planVisible +
                ", timeType='" + time_type + '\'' +
                ", name='" + name + '\'' +
                ", actualEnd='" + actualEnd + '\'' +
                ", planId=" + planId +
                ", excludedCategories=" + excludedCategories +
                ", includedCategoryIds=" + includedCategoryIds +
                ", categoryReminders=" + categoryReminders +
                ", ministryTimeSplitTeamsAttributes=" + ministryTimeSplitTeamsAttributes +
                ", actualStart='" + actualStart + '\'' +
                ", updatedById=" + updatedById +
                ", createdAt='" + createdAt + '\'' +
                ", startsAt='" + startsAt + '\'' +
                ", recorded=" + recorded +
                ", included=" + included +
                ", declined=" + declined +
                ", includedForPlanPerson=" + includedForPlanPerson +
                '}';
    }
}
