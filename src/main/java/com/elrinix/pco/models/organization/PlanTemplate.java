/*
 * Carries a plan template's id, type and name and parcels them in that fixed order, with CREATOR
 * rebuilding an instance through the private Parcel constructor.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanTemplate extends BaseModel implements Parcelable {
  private int id;

  private String type;

  private String name;

  @Override
  public String getType() {
    return type;
  }

  @Override
  public void setId(int id) {
    // Mirrors the id into the base class so both copies match.
    super.setId(id);
    this.id = id;
  }

  @Override
  public void setParent(Parent parent) {}

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void setType(String type) {
    this.type = type;
  }

  @Override
  public int describeContents() { return 0; }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(type);
    dest.writeString(name);
  }

  public static final Parcelable.Creator<PlanTemplate> CREATOR = new Parcelable.Creator<PlanTemplate>() {

    @Override
    public PlanTemplate createFromParcel(Parcel source) {
      return new PlanTemplate(source);
    }

    @Override
    public PlanTemplate[] newArray(int size) {
      return new PlanTemplate[size];
    }
  };

  private PlanTemplate(Parcel p) {
    this();
    // Reads in the same order as writeToParcel (int, string, string); going through setId also
    // sets the base class id.
    setId(p.readInt());
    type = p.readString();
    name = p.readString();
  }

  public PlanTemplate() {}

  @Override
  public String toString() {
    return "PlanTemplate{" +
        "id=" + id +
        ", type='" + type + '\'' +
        ", name='" + name + '\'' +
        '}';
  }
}
