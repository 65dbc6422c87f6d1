/*
 * Models a service type in an organization together with five child collections: regular service
 * times, nested service types, plan note categories, attachments and plan person categories. The
 * no-argument constructor creates all five lists empty, and the Parcel constructor calls it first
 * so each readTypedList has a list to fill. Nested service types are parceled with this class's
 * own CREATOR, so a tree of service types is written and rebuilt recursively through the same
 * writeToParcel and constructor. setParent copies the parent's id into organizationId and leaves
 * parentId to its own setter.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class ServiceType extends BaseModel implements Parcelable {

  private int id;

  private int organizationId;

  private String name;

  /**
   * Separate from organizationId: setParent never touches it, only setParentId and the Parcel
   * constructor do.
   */
  private int parentId;

  private String type;

  private String container;

  private int containerId;

  private int sequence;

  private List<RegularServiceTime> regularServiceTimes;

  private boolean attachmentTypesEnabled;

  private String permissions;

  /**
   * Holds further ServiceType objects, so one service type can nest others.
   */
  private List<ServiceType> serviceTypes;

  private List<PlanNoteCategory> planNoteCategories;

  private List<Attachment> attachments;

  private List<PlanPersonCategory> planPersonCategories;

  private String frequency;

  public int getId() { return id; }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public void setId(int id) {
    super.setId(id);
    this.id = id;
  }

  @Override
  public void setParent(Parent parent) {
    // Takes only the parent's id; a null parent throws NullPointerException.
    this.organizationId = parent.getId();
  }

  @Override
  public void setType(String type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getContainer() { return container; }

  public void setContainer(String container) { this.container = container; }

  public int getContainerId() { return containerId; }

  public void setContainerId(int containerId) { this.containerId = containerId; }

  public int getSequence() {
    return sequence;
  }

  public void setSequence(int sequence) {
    this.sequence = sequence;
  }

  /**
   * This and the other list getters return the live list, not a copy, so callers fill or edit the
   * collections in place; both constructors leave each list non-null.
   */
  public List<RegularServiceTime> getRegularServiceTimes() {
    return regularServiceTimes;
  }

  public String getFrequency() {
    return frequency;
  }

  public void setFrequency(String frequency) {
    this.frequency = frequency;
  }

  public int getOrganizationId() {
    return organizationId;
  }

  public void setOrganizationId(int organizationId) {
    this.organizationId = organizationId;
  }

  public int getParentId() {
    return parentId;
  }

  public void setParentId(int parentId) {
    this.parentId = parentId;
  }

  public boolean isAttachmentTypesEnabled() {
    return attachmentTypesEnabled;
  }

  public void setAttachmentTypesEnabled(boolean attachmentTypesEnabled) {
    this.attachmentTypesEnabled = attachmentTypesEnabled;
  }

  public String getPermissions() {
    return permissions;
  }

  public void setPermissions(String permissions) {
    this.permissions = permissions;
  }

  public List<ServiceType> getServiceTypes() {
    return serviceTypes;
  }

  public List<Attachment> getAttachments() {
    return attachments;
  }

  public List<PlanNoteCategory> getPlanNoteCategories() {
    return planNoteCategories;
  }

  public List<PlanPersonCategory> getPlanPersonCategories() {
    return planPersonCategories;
  }

  @Override
  public int describeContents() { return 0; }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeInt(organizationId);
    dest.writeString(name);
    dest.writeInt(parentId);
    dest.writeString(type);
    dest.writeString(container);
    dest.writeInt(containerId);
    dest.writeInt(sequence);
    // The flag is written before regularServiceTimes, unlike the field order. The constructor
    // follows this write order, not the declaration order, so any change must be made to both.
    dest.writeByte((byte) (attachmentTypesEnabled ? 1 : 0));
    dest.writeTypedList(regularServiceTimes);
    dest.writeString(permissions);
    // Each child ServiceType writes its own fields and lists here, so the parcel grows with the
    // depth and size of the tree.
    dest.writeTypedList(serviceTypes);
    dest.writeTypedList(planNoteCategories);
    dest.writeTypedList(attachments);
    dest.writeTypedList(planPersonCategories);
    dest.writeString(frequency);
  }

  public static final Parcelable.Creator<ServiceType> CREATOR = new Parcelable.Creator<ServiceType>() {
    @Override
    public ServiceType createFromParcel(Parcel source) {
      return new ServiceType(source);
    }

    @Override
    public ServiceType[] newArray(int size) {
      return new ServiceType[size];
    }
  };

  private ServiceType(Parcel p) {
    this();
    // setId also passes the id to the base class.
    setId(p.readInt());
    organizationId = p.readInt();
    name = p.readString();
    parentId = p.readInt();
    type =p.readString();
    container = p.readString();
    containerId = p.readInt();
    sequence = p.readInt();
    attachmentTypesEnabled = (p.readByte() == 1);
    // Each readTypedList fills a list created by this() and must use the same element type as the
    // matching writeTypedList.
    p.readTypedList(regularServiceTimes, RegularServiceTime.CREATOR);
    permissions = p.readString();
    // Each child is rebuilt through ServiceType.CREATOR, and so through this same constructor.
    p.readTypedList(serviceTypes, ServiceType.CREATOR);
    p.readTypedList(planNoteCategories, PlanNoteCategory.CREATOR);
    p.readTypedList(attachments, Attachment.CREATOR);
    p.readTypedList(planPersonCategories, PlanPersonCategory.CREATOR);
    frequency = p.readString();
  }

  public ServiceType() {
    regularServiceTimes = new ArrayList<>();
    serviceTypes = new ArrayList<>();
    planNoteCategories = new ArrayList<>();
    attachments = new ArrayList<>();
    planPersonCategories = new ArrayList<>();
  }

  @Override
  public String toString() {
    return "ServiceType{" +
        "id=" + id +
        ", organizationId=" + organizationId +
        ", name='" + name + '\'' +
        ", parentId=" + parentId +
        ", type='" + type + '\'' +
        ", container='" + container + '\'' +
        ", containerId=" + containerId +
        ", sequence=" + sequence +
        ", attachmentTypesEnabled=" + attachmentTypesEnabled +
        ", regularServiceTimes=" + regularServiceTimes +
        ", permissions='" + permissions + '\'' +
        ", serviceTypes=" + serviceTypes +
        ", planNoteCategories=" + planNoteCategories +
        ", attachments=" + attachments +
        ", planPersonCategories=" + planPersonCategories +
        ", frequency='" + frequency + '\'' +
        '}';
  }
}
