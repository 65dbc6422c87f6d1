/*
 * Represents one recurring service time of a service type, with day, minute of day, sort key,
 * display text and a checked flag. It is filled through setters, through setParent, which takes
 * the service type id from the parent, or through copyFrom. It moves between Android components as
 * a Parcelable whose write and read orders must match field for field.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class RegularServiceTime extends BaseModel implements Parcelable {
  private int id;

  private String type;

  private int serviceTypeId;

  private String dayOfWeek;

  private int minuteOfDay;

  private String sortKey;

  private String description;

  private String abbreviatedToS;

  /**
   * No setter exists, so only copyFrom and the Parcel constructor assign it; a new instance starts
   * false.
   */
  private boolean isChecked;

  /**
   * Overwrites every field with the values of from, including the checked flag that has no public
   * setter; from must be non-null. Every field is a primitive or String, so afterwards this object
   * shares no mutable state with from. setId keeps the base class id in step.
   */
  public void copyFrom(RegularServiceTime from) {
    setId(from.getId());
    this.type = from.getType();
    this.serviceTypeId = from.getServiceTypeId();
    this.dayOfWeek = from.getDayOfWeek();
    this.minuteOfDay = from.getMinuteOfDay();
    this.sortKey = from.getSortKey();
    this.description = from.getDescription();
    this.abbreviatedToS = from.getAbbreviatedToS();
    this.isChecked = from.isChecked();
  }

  public int getId() {
    return id;
  }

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
    this.serviceTypeId = parent.getId();
  }

  @Override
  public void setType(String type) {
    this.type = type;
  }

  public String getDayOfWeek() {
    return dayOfWeek;
  }

  public void setDayOfWeek(String dayOfWeek) {
    this.dayOfWeek = dayOfWeek;
  }

  public int getMinuteOfDay() {
    return minuteOfDay;
  }

  public void setMinuteOfDay(int minuteOfDay) {
    this.minuteOfDay = minuteOfDay;
  }

  public String getSortKey() {
    return sortKey;
  }

  public void setSortKey(String sortKey) {
    this.sortKey = sortKey;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getAbbreviatedToS() {
    return abbreviatedToS;
  }

  public void setAbbreviatedToS(String abbreviatedToS) {
    this.abbreviatedToS = abbreviatedToS;
  }

  public boolean isChecked() {
    return isChecked;
  }

  public int getServiceTypeId() {
    return serviceTypeId;
  }

  public void setServiceTypeId(int serviceTypeId) {
    this.serviceTypeId = serviceTypeId;
  }

  @Override
  public int describeContents() { return 0; }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(type);
    dest.writeInt(serviceTypeId);
    dest.writeString(dayOfWeek);
    dest.writeInt(minuteOfDay);
    dest.writeString(sortKey);
    dest.writeString(description);
    dest.writeString(abbreviatedToS);
    // The flag goes out as a single byte, 1 or 0, and is read back as true only for 1.
    dest.writeByte((byte) (isChecked ? 1 : 0));
  }

  public static final Parcelable.Creator<RegularServiceTime> CREATOR = new Parcelable.Creator<RegularServiceTime>() {

    @Override
    public RegularServiceTime createFromParcel(Parcel source) {
      return new RegularServiceTime(source);
    }

    @Override
    public RegularServiceTime[] newArray(int size) {
      return new RegularServiceTime[size];
    }
  };

  private RegularServiceTime(Parcel p) {
    this();
    // Reads mirror writeToParcel's order: int, string, int, string, int, three strings, then a
    // byte.
    setId(p.readInt());
    type = p.readString();
    serviceTypeId = p.readInt();
    dayOfWeek = p.readString();
    minuteOfDay = p.readInt();
    sortKey = p.readString();
    description = p.readString();
    abbreviatedToS = p.readString();
    isChecked = (p.readByte() == 1);
  }

  public RegularServiceTime() {}

  @Override
  public String toString() {
    return "RegularServiceTime{" +
        "id=" + id +
        ", type='" + type + '\'' +
        ", serviceTypeId=" + serviceTypeId +
        ", dayOfWeek='" + dayOfWeek + '\'' +
        ", minuteOfDay=" + minuteOfDay +
        ", sortKey='" + sortKey + '\'' +
        ", description='" + description + '\'' +
        ", abbreviatedToS='" + abbreviatedToS + '\'' +
        ", isChecked=" + isChecked +
        '}';
  }
}
