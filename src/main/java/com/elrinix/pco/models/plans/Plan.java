/*
 * Holds a plan's scalar header fields, its counts, five related objects and eight lists in one
 * Parcelable object. The id goes through setId so BaseModel holds the same value.
 * cloneExcludePlanPeople builds a new plan that shares most of this one's references.
 * writeToParcel and the private Parcel constructor must list the fields in the same order, because
 * a parcel carries no field names. The counts are plain ints that nothing here derives from the
 * lists.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * A plan (service) of a service type: its header fields and counts, as stored in the plans table,
 * and the items, people, positions, times, notes and attachments loaded with it. The lists start
 * empty; callers set them to null to mark a part that failed to load, and append to them
 * otherwise.
 */
public class Plan extends BaseModel implements Parcelable {

    /**
     * Mirror of BaseModel's id; assign it only through setId, or BaseModel keeps its old value.
     */
    private int id;
    private String type;
    /**
     * A separate int from the serviceType object; setting one never updates the other, so the two
     * can disagree.
     */
    private int serviceTypeId;
    private int totalLength;
    private int nextPlanId;
    private int prevPlanId;
    /**
     * Each count is stored as given and never recomputed from its list. For example, itemsCount
     * can be 12 while planItems holds 3 entries.
     */
    private int itemsCount;
    private int otherTimeCount;
    private int planNotesCount;
    private int rehearsalTimeCount;
    private int serviceTimeCount;
    private int planPeopleCount;
    private int neededPositionsCount;
    private int attachmentsCount;
    /**
     * The title, date and timestamp fields are kept as raw strings; nothing here parses or formats
     * them.
     */
    private String planTitle;
    private String seriesTitle;
    private String serviceTypeName;
    private String dates;
    private String shortDates;
    private String sortDate;
    private String permissions;
    private String createdAt;
    private String updatedAt;
    private String totalLengthFormatted;
    private String sortBy;
    /**
     * One string holding every id; splitting it on commas is left to whoever reads it.
     */
    private String commaSeparatedAttachmentTypeIds;
    private String filesExpireAt;
    private String lastTimeAt;
    private String combinedStatus;
    /**
     * All four flags read false until set, both on a new Plan and on a clone of a plan where they
     * were never set.
     */
    private boolean publicFlag;
    private boolean scheduled;
    private boolean notViewable;
    private boolean multiDay;
    /**
     * These five references start as null and are written to the parcel with writeParcelable,
     * which also handles null.
     */
    private ServiceType serviceType;
    private Series series;
    private Organization organization;
    private Person createdBy;
    private Person updatedBy;
    /**
     * Each list starts as an empty ArrayList, so getters and addPlanPerson work on a freshly built
     * plan. After a setter stores null, getPlanPeople returns null and addPlanPerson throws
     * NullPointerException.
     */
    private List<PlanItem> planItems = new ArrayList<>();
    private List<PlanPerson> planPeople = new ArrayList<>();
    private List<PlanPosition> positions = new ArrayList<>();
    private List<PlanTime> serviceTimes = new ArrayList<>();
    private List<PlanTime> rehearsalTimes = new ArrayList<>();
    private List<PlanTime> otherTimes = new ArrayList<>();
    private List<PlanNote> planNotes = new ArrayList<>();
    private List<Attachment> attachments = new ArrayList<>();

    /**
     * Leaves every field at its default and every list empty. Both the clone method and the Parcel
     * constructor build on it.
     */
    public Plan() {
    }

    /**
     * Copies every field into a new plan, except the plan people, which start as an empty list.
     * The other lists and objects are shared with this plan, not copied.
     */
    public Plan cloneExcludePlanPeople() {
        // A new Plan brings its own empty planPeople list, and that list is what excludes the plan
        // people; none of the lines below assign it.
        Plan clone = new Plan();
        // Goes through setId so the clone's BaseModel id matches too.
        clone.setId(id);
        clone.type = type;
        clone.serviceTypeId = serviceTypeId;
        clone.totalLength = totalLength;
        clone.nextPlanId = nextPlanId;
        clone.prevPlanId = prevPlanId;
        clone.itemsCount = itemsCount;
        clone.otherTimeCount = otherTimeCount;
        clone.planNotesCount = planNotesCount;
        clone.rehearsalTimeCount = rehearsalTimeCount;
        clone.serviceTimeCount = serviceTimeCount;
        // The count is copied even though the list is not. A plan with planPeopleCount 5 gives a
        // clone that still reports 5 while getPlanPeople() returns an empty list.
        clone.planPeopleCount = planPeopleCount;
        clone.neededPositionsCount = neededPositionsCount;
        clone.attachmentsCount = attachmentsCount;
        clone.planTitle = planTitle;
        clone.seriesTitle = seriesTitle;
        clone.serviceTypeName = serviceTypeName;
        clone.dates = dates;
        clone.shortDates = shortDates;
        clone.sortDate = sortDate;
        clone.permissions = permissions;
        clone.createdAt = createdAt;
        clone.updatedAt = updatedAt;
        clone.totalLengthFormatted = totalLengthFormatted;
        clone.sortBy = sortBy;
        clone.commaSeparatedAttachmentTypeIds = commaSeparatedAttachmentTypeIds;
        clone.filesExpireAt = filesExpireAt;
        clone.lastTimeAt = lastTimeAt;
        clone.combinedStatus = combinedStatus;
        clone.publicFlag = publicFlag;
        clone.scheduled = scheduled;
        clone.notViewable = notViewable;
        clone.multiDay = multiDay;
        // Because the references are shared, changing a field on the clone's series or serviceType
        // object changes the original's as well.
        clone.serviceType = serviceType;
        clone.series = series;
        clone.organization = organization;
        clone.createdBy = createdBy;
        clone.updatedBy = updatedBy;
        // Appending to clone.getPlanItems() also shows up in this plan. Calling setPlanItems on
        // the clone swaps only the clone's reference and leaves this plan untouched.
        clone.planItems = planItems;
        clone.positions = positions;
        clone.serviceTimes = serviceTimes;
        clone.rehearsalTimes = rehearsalTimes;
        clone.otherTimes = otherTimes;
        clone.planNotes = planNotes;
        clone.attachments = attachments;
        return clone;
    }

    public int getId() {
        return id;
    }

    /**
     * Keeps the local id and BaseModel's copy in step.
     */
    @Override
    public void setId(int id) {
        // BaseModel first, then the local field that getId reads.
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
     * The service type comes from the service_type relationship, so the parent is ignored.
     */
    @Override
    public void setParent(Parent parent) {

    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    public int getNextPlanId() {
        return nextPlanId;
    }

    public void setNextPlanId(int nextPlanId) {
        this.nextPlanId = nextPlanId;
    }

    public int getPrevPlanId() {
        return prevPlanId;
    }

    public void setPrevPlanId(int prevPlanId) {
        this.prevPlanId = prevPlanId;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    public int getOtherTimeCount() {
        return otherTimeCount;
    }

    public void setOtherTimeCount(int otherTimeCount) {
        this.otherTimeCount = otherTimeCount;
    }

    public int getPlanNotesCount() {
        return planNotesCount;
    }

    public void setPlanNotesCount(int planNotesCount) {
        this.planNotesCount = planNotesCount;
    }

    public int getRehearsalTimeCount() {
        return rehearsalTimeCount;
    }

    public void setRehearsalTimeCount(int rehearsalTimeCount) {
        this.rehearsalTimeCount = rehearsalTimeCount;
    }

    public int getServiceTimeCount() {
        return serviceTimeCount;
    }

    public void setServiceTimeCount(int serviceTimeCount) {
        this.serviceTimeCount = serviceTimeCount;
    }

    public int getPlanPeopleCount() {
        return planPeopleCount;
    }

    public void setPlanPeopleCount(int planPeopleCount) {
        this.planPeopleCount = planPeopleCount;
    }

    public int getNeededPositionsCount() {
        return neededPositionsCount;
    }

    public void setNeededPositionsCount(int neededPositionsCount) {
        this.neededPositionsCount = neededPositionsCount;
    }

    public int getAttachmentsCount() {
        return attachmentsCount;
    }

    public void setAttachmentsCount(int attachmentsCount) {
        this.attachmentsCount = attachmentsCount;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public String getDates() {
        return dates;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public String getShortDates() {
        return shortDates;
    }

    public void setShortDates(String shortDates) {
        this.shortDates = shortDates;
    }

    public String getSortDate() {
        return sortDate;
    }

    public void setSortDate(String sortDate) {
        this.sortDate = sortDate;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getTotalLengthFormatted() {
        return totalLengthFormatted;
    }

    public void setTotalLengthFormatted(String totalLengthFormatted) {
        this.totalLengthFormatted = totalLengthFormatted;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public String getCommaSeparatedAttachmentTypeIds() {
        return commaSeparatedAttachmentTypeIds;
    }

    public void setCommaSeparatedAttachmentTypeIds(String commaSeparatedAttachmentTypeIds) {
        this.commaSeparatedAttachmentTypeIds = commaSeparatedAttachmentTypeIds;
    }

    public String getFilesExpireAt() {
        return filesExpireAt;
    }

    public void setFilesExpireAt(String filesExpireAt) {
        this.filesExpireAt = filesExpireAt;
    }

    public String getLastTimeAt() {
        return lastTimeAt;
    }

    public void setLastTimeAt(String lastTimeAt) {
        this.lastTimeAt = lastTimeAt;
    }

    public String getCombinedStatus() {
        return combinedStatus;
    }

    public void setCombinedStatus(String combinedStatus) {
        this.combinedStatus = combinedStatus;
    }

    public boolean isPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(boolean publicFlag) {
        this.publicFlag = publicFlag;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public boolean isNotViewable() {
        return notViewable;
    }

    public void setNotViewable(boolean notViewable) {
        this.notViewable = notViewable;
    }

    public boolean isMultiDay() {
        return multiDay;
    }

    public void setMultiDay(boolean multiDay) {
        this.multiDay = multiDay;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public Series getSeries() {
        return series;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public Person getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Person createdBy) {
        this.createdBy = createdBy;
    }

    public Person getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(Person updatedBy) {
        this.updatedBy = updatedBy;
    }

    public List<PlanItem> getPlanItems() {
        return planItems;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to that list
     * show up here.
     */
    public void setPlanItems(List<PlanItem> planItems) {
        this.planItems = planItems;
    }

    public List<PlanPerson> getPlanPeople() {
        return planPeople;
    }

    public void setPlanPeople(List<PlanPerson> planPeople) {
        this.planPeople = planPeople;
    }

    /**
     * Appends to whatever list planPeople refers to right now. After setPlanPeople(list), it adds
     * to the caller's list. On a clone, it adds to the clone's own list and never to the
     * original's.
     */
    public void addPlanPerson(PlanPerson planPerson) {
        planPeople.add(planPerson);
    }

    public List<PlanPosition> getPositions() {
        return positions;
    }

    public void setPositions(List<PlanPosition> positions) {
        this.positions = positions;
    }

    public List<PlanTime> getServiceTimes() {
        return serviceTimes;
    }

    public void setServiceTimes(List<PlanTime> serviceTimes) {
        this.serviceTimes = serviceTimes;
    }

    public List<PlanTime> getRehearsalTimes() {
        return rehearsalTimes;
    }

    public void setRehearsalTimes(List<PlanTime> rehearsalTimes) {
        this.rehearsalTimes = rehearsalTimes;
    }

    public List<PlanTime> getOtherTimes() {
        return otherTimes;
    }

    public void setOtherTimes(List<PlanTime> otherTimes) {
        this.otherTimes = otherTimes;
    }

    public List<PlanNote> getPlanNotes() {
        return planNotes;
    }

    public void setPlanNotes(List<PlanNote> planNotes) {
        this.planNotes = planNotes;
    }

    /**
     * Returns the live list, so callers add attachments by appending to it directly.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    @Override
    public String toString() {
        // Calls toString on every nested object and list element, so the output grows with the
        // plan's contents. Null references and null lists print as "null".
        return "Plan{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", totalLength=" + totalLength +
                ", nextPlanId=" + nextPlanId +
                ", prevPlanId=" + prevPlanId +
                ", itemsCount=" + itemsCount +
                ", otherTimeCount=" + otherTimeCount +
                ", planNotesCount=" + planNotesCount +
                ", rehearsalTimeCount=" + rehearsalTimeCount +
                ", serviceTimeCount=" + serviceTimeCount +
                ", planPeopleCount=" + planPeopleCount +
                ", neededPositionsCount=" + neededPositionsCount +
                ", attachmentsCount=" + attachmentsCount +
                ", planTitle='" + planTitle + '\'' +
                ", seriesTitle='" + seriesTitle + '\'' +
                ", serviceTypeName='" + serviceTypeName + '\'' +
                ", dates='" + dates + '\'' +
                ", shortDates='" + shortDates + '\'' +
                ", sortDate='" + sortDate + '\'' +
                ", permissions='" + permissions + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", totalLengthFormatted='" + totalLengthFormatted + '\'' +
                ", sortBy='" + sortBy + '\'' +
                ", commaSeparatedAttachmentTypeIds='" + commaSeparatedAttachmentTypeIds + '\'' +
                ", filesExpireAt='" + filesExpireAt + '\'' +
                ", lastTimeAt='" + lastTimeAt + '\'' +
                ", combinedStatus='" + combinedStatus + '\'' +
                ", publicFlag=" + publicFlag +
                ", scheduled=" + scheduled +
                ", notViewable=" + notViewable +
                ", multiDay=" + multiDay +
                ", serviceType=" + serviceType +
                ", series=" + series +
                ", organization=" + organization +
                ", createdBy=" + createdBy +
                ", updatedBy=" + updatedBy +
                ", planItems=" + planItems +
                ", planPeople=" + planPeople +
                ", positions=" + positions +
                ", serviceTimes=" + serviceTimes +
                ", rehearsalTimes=" + rehearsalTimes +
                ", otherTimes=" + otherTimes +
                ", planNotes=" + planNotes +
                ", attachments=" + attachments +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Plan(Parcel) reads in exactly this order. Booleans go as one byte, 1 for true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is ids and counts as ints, then strings, then flag bytes, then the five
        // objects, then the eight lists. Inserting a field means adding it at the same position in
        // Plan(Parcel).
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeInt(serviceTypeId);
        dest.writeInt(totalLength);
        dest.writeInt(nextPlanId);
        dest.writeInt(prevPlanId);
        dest.writeInt(itemsCount);
        dest.writeInt(otherTimeCount);
        dest.writeInt(planNotesCount);
        dest.writeInt(rehearsalTimeCount);
        dest.writeInt(serviceTimeCount);
        dest.writeInt(planPeopleCount);
        dest.writeInt(neededPositionsCount);
        dest.writeInt(attachmentsCount);
        dest.writeString(planTitle);
        dest.writeString(seriesTitle);
        dest.writeString(serviceTypeName);
        dest.writeString(dates);
        dest.writeString(shortDates);
        dest.writeString(sortDate);
        dest.writeString(permissions);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeString(totalLengthFormatted);
        dest.writeString(sortBy);
        dest.writeString(commaSeparatedAttachmentTypeIds);
        dest.writeString(filesExpireAt);
        dest.writeString(lastTimeAt);
        dest.writeString(combinedStatus);
        dest.writeByte((byte) (publicFlag ? 1 : 0));
        dest.writeByte((byte) (scheduled ? 1 : 0));
        dest.writeByte((byte) (notViewable ? 1 : 0));
        dest.writeByte((byte) (multiDay ? 1 : 0));
        // writeParcelable writes the object's class name before its data, and writes a null marker
        // for a null reference, so readParcelable can rebuild the value or return null.
        dest.writeParcelable(serviceType, flags);
        dest.writeParcelable(series, flags);
        dest.writeParcelable(organization, flags);
        dest.writeParcelable(createdBy, flags);
        dest.writeParcelable(updatedBy, flags);
        // writeTypedList writes the size followed by each element through its own writeToParcel,
        // and writes -1 for a null list. Every element class must therefore be Parcelable.
        dest.writeTypedList(planItems);
        dest.writeTypedList(planPeople);
        dest.writeTypedList(positions);
        dest.writeTypedList(serviceTimes);
        dest.writeTypedList(rehearsalTimes);
        dest.writeTypedList(otherTimes);
        dest.writeTypedList(planNotes);
        dest.writeTypedList(attachments);
    }

    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel in) {
            return new Plan(in);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };

    /**
     * The lists are read back as written, so a null list stays null.
     */
    private Plan(Parcel in) {
        // this() sets up the empty lists, but every list is replaced by the createTypedArrayList
        // calls below.
        this();
        // setId rather than a direct assignment, so BaseModel's id is restored as well.
        setId(in.readInt());
        type = in.readString();
        serviceTypeId = in.readInt();
        totalLength = in.readInt();
        nextPlanId = in.readInt();
        prevPlanId = in.readInt();
        itemsCount = in.readInt();
        otherTimeCount = in.readInt();
        planNotesCount = in.readInt();
        rehearsalTimeCount = in.readInt();
        serviceTimeCount = in.readInt();
        planPeopleCount = in.readInt();
        neededPositionsCount = in.readInt();
        attachmentsCount = in.readInt();
        planTitle = in.readString();
        seriesTitle = in.readString();
        serviceTypeName = in.readString();
        dates = in.readString();
        shortDates = in.readString();
        sortDate = in.readString();
        permissions = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        totalLengthFormatted = in.readString();
        sortBy = in.readString();
        commaSeparatedAttachmentTypeIds = in.readString();
        filesExpireAt = in.readString();
        lastTimeAt = in.readString();
        combinedStatus = in.readString();
        // Only a byte equal to 1 reads as true; 0, or any other value, reads as false.
        publicFlag = in.readByte() == 1;
        scheduled = in.readByte() == 1;
        notViewable = in.readByte() == 1;
        multiDay = in.readByte() == 1;
        // The class loader lets Android find the concrete class whose name writeParcelable stored.
        serviceType = in.readParcelable(ServiceType.class.getClassLoader());
        series = in.readParcelable(Series.class.getClassLoader());
        organization = in.readParcelable(Organization.class.getClassLoader());
        // createdBy and updatedBy were written as separate entries. Even when both pointed at one
        // Person before parceling, they come back as two distinct objects with equal contents.
        createdBy = in.readParcelable(Person.class.getClassLoader());
        updatedBy = in.readParcelable(Person.class.getClassLoader());
        // createTypedArrayList reads the size and rebuilds each element through the given CREATOR,
        // returning a new ArrayList. A stored size of -1 gives null.
        planItems = in.createTypedArrayList(PlanItem.CREATOR);
        planPeople = in.createTypedArrayList(PlanPerson.CREATOR);
        positions = in.createTypedArrayList(PlanPosition.CREATOR);
        // All three time lists use PlanTime.CREATOR, so only their order tells them apart:
        // service, then rehearsal, then other, exactly as written.
        serviceTimes = in.createTypedArrayList(PlanTime.CREATOR);
        rehearsalTimes = in.createTypedArrayList(PlanTime.CREATOR);
        otherTimes = in.createTypedArrayList(PlanTime.CREATOR);
        planNotes = in.createTypedArrayList(PlanNote.CREATOR);
        // Attachments come last here because they were written last; reading stops after them.
        attachments = in.createTypedArrayList(Attachment.CREATOR);
    }
}
