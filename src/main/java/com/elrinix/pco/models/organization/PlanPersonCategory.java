/*
 * Holds one category of plan people for a service type, with its ordered positions, default
 * notification settings and three client-side flags, and passes it between Android components as a
 * Parcelable. Values arrive through the setters or through the private Parcel constructor that
 * CREATOR calls. writeToParcel and that constructor must list the same fields in the same order,
 * because a Parcel is read back purely by position. The no-argument constructor always creates an
 * empty positions list, and the Parcel constructor calls it first so readTypedList has a list to
 * fill.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;

import java.util.ArrayList;
import java.util.List;

public class PlanPersonCategory extends BaseModel implements Parcelable {

  private int id;

  private int serviceTypeId;

  private int ministryId;

  private int sequence;

  private String serviceType;

  private String nameForDataAttr;

  private List<CategoryPosition> positions;

  private String type;

  private String name;

  private int scheduledViewersSee;

  private String scheduleTo;

  /**
   * transient keeps these three flags out of Java serialization and any serializer that honors the
   * modifier, yet writeToParcel and the Parcel constructor still carry them, so they survive a
   * Parcel round trip.
   */
  private transient boolean excluded = false;

  /**
   * Starts at -1 rather than the int default of 0, and is parceled as a plain int, so -1 comes
   * back unchanged.
   */
  private transient int reminderIndex = -1;

  private transient boolean selected;

  private MinistryTimeSplitTeamsAttributes ministryTimeSplitTeamsAttributes;

  private boolean rstsEnabled;

  private boolean changingInclusionAllowed;

  private boolean assignedDirectly;

  private boolean defaultPrepareNotifications;

  private String defaultStatus;

  private int defaultRespondsTo;

  public int getId() {
    return id;
  }

  @Override
  public void setId(int id) {
    // Keeps the base class's id in step with the local copy that getId, writeToParcel and toString
    // read.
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
   * Ignores the parent, so assigning one changes nothing here; serviceTypeId is set only through
   * its own setter or a Parcel.
   */
  @Override
  public void setParent(Parent parent) { /*no op*/ }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns the live list, not a copy, so callers that add or remove positions change this object.
   */
  public List<CategoryPosition> getPositions() {
    return positions;
  }

  public String getScheduleTo() {
    return scheduleTo;
  }

  public void setScheduleTo(String scheduleTo) {
    this.scheduleTo = scheduleTo;
  }

  public int getSequence() {
    return sequence;
  }

  public void setSequence(int sequence) {
    this.sequence = sequence;
  }

  public int getServiceTypeId() {
    return serviceTypeId;
  }

  public void setServiceTypeId(int serviceTypeId) {
    this.serviceTypeId = serviceTypeId;
  }

  public void setAssignedDirectly(boolean assignedDirectly) { this.assignedDirectly = assignedDirectly; }

  public void setDefaultPrepareNotifications(boolean defaultPrepareNotifications) {
    this.defaultPrepareNotifications = defaultPrepareNotifications;
  }

  public void setDefaultRespondsTo(int defaultRespondsTo) {
    this.defaultRespondsTo = defaultRespondsTo;
  }

  public void setDefaultStatus(String defaultStatus) { this.defaultStatus = defaultStatus; }

  @Override
  public int describeContents() { return 0; }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeInt(serviceTypeId);
    dest.writeInt(ministryId);
    dest.writeInt(sequence);
    dest.writeString(serviceType);
    dest.writeString(nameForDataAttr);
    dest.writeTypedList(positions);
    dest.writeString(type);
    dest.writeString(name);
    dest.writeInt(scheduledViewersSee);
    dest.writeString(scheduleTo);
    // Booleans go out as one byte, 1 for true and 0 for false; the constructor treats only 1 as
    // true.
    dest.writeByte((byte) (excluded ? 1 : 0));
    dest.writeInt(reminderIndex);
    dest.writeByte((byte) (selected ? 1 : 0));
    // writeParcelable records the class name ahead of the object, so a null value also comes back
    // as null.
    dest.writeParcelable(ministryTimeSplitTeamsAttributes, flags);
    dest.writeByte((byte) (rstsEnabled ? 1 : 0));
    dest.writeByte((byte) (changingInclusionAllowed ? 1 : 0));
    dest.writeByte((byte) (assignedDirectly ? 1 : 0));
    dest.writeByte((byte) (defaultPrepareNotifications ? 1 : 0));
    dest.writeString(defaultStatus);
    dest.writeInt(defaultRespondsTo);
  }

  public static final Parcelable.Creator<PlanPersonCategory> CREATOR = new Parcelable.Creator<PlanPersonCategory>() {

    @Override
    public PlanPersonCategory createFromParcel(Parcel source) {
      return new PlanPersonCategory(source);
    }

    @Override
    public PlanPersonCategory[] newArray(int size) {
      return new PlanPersonCategory[size];
    }
  };

  private PlanPersonCategory(Parcel p) {
    this();
    // Reads must follow exactly the write order in writeToParcel: swapping two reads of the same
    // kind silently puts values into the wrong fields, and a mismatched kind shifts every later
    // read. Going through setId gives the base class the id too.
    setId(p.readInt());
    serviceTypeId = p.readInt();
    ministryId = p.readInt();
    sequence = p.readInt();
    serviceType = p.readString();
    nameForDataAttr = p.readString();
    // positions was created by this(), since readTypedList fills an existing list instead of
    // returning a new one.
    p.readTypedList(positions, CategoryPosition.CREATOR);
    type = p.readString();
    name = p.readString();
    scheduledViewersSee = p.readInt();
    scheduleTo = p.readString();
    excluded = (p.readByte() == 1);
    reminderIndex = p.readInt();
    selected = (p.readByte() == 1);
    // The class loader of MinistryTimeSplitTeamsAttributes lets the Parcel resolve the class name
    // written alongside the object.
    ministryTimeSplitTeamsAttributes = p.readParcelable(MinistryTimeSplitTeamsAttributes.class.getClassLoader());
    rstsEnabled = (p.readByte() == 1);
    changingInclusionAllowed = (p.readByte() == 1);
    assignedDirectly = (p.readByte() == 1);
    defaultPrepareNotifications = (p.readByte() == 1);
    defaultStatus = p.readString();
    defaultRespondsTo = p.readInt();
  }

  public PlanPersonCategory() {
    positions = new ArrayList<>();
  }

  @Override
  public String toString() {
    return "PlanPersonCategory{" +
        "id=" + id +
        ", serviceTypeId=" + serviceTypeId +
        ", ministryId=" + ministryId +
        ", sequence=" + sequence +
        ", serviceType='" + serviceType + '\'' +
        ", nameForDataAttr='" + nameForDataAttr + '\'' +
        ", positions=" + positions +
        ", type='" + type + '\'' +
        ", name='" + name + '\'' +
        ", scheduledViewersSee=" + scheduledViewersSee +
        ", scheduleTo='" + scheduleTo + '\'' +
        ", excluded=" + excluded +
        ", reminderIndex=" + reminderIndex +
        ", selected=" + selected +
        ", ministryTimeSplitTeamsAttributes=" + ministryTimeSplitTeamsAttributes +
        ", rstsEnabled=" + rstsEnabled +
        ", changingInclusionAllowed=" + changingInclusionAllowed +
        ", assignedDirectly=" + assignedDirectly +
        ", defaultPrepareNotifications=" + defaultPrepareNotifications +
        ", defaultStatus='" + defaultStatus + '\'' +
        ", defaultRespondsTo=" + defaultRespondsTo +
        '}';
  }
}
