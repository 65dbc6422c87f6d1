/*
 * Describes a team leader link between a person and a team, with three flags for which kinds of
 * responses are sent, and parcels those values for Android. Unlike the other models here its id is
 * a String, so it overrides isIdAString and the String form of setId, and writes the id with
 * writeString.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class TeamLeader extends BaseModel implements Parcelable {

  private String id;

  private String type;

  private boolean sendResponsesForAccepts;

  private boolean sendResponsesForBlockouts;

  private boolean sendResponsesForDeclines;

  private int personId;

  private int teamId;

  @Override
  public boolean isIdAString() { return true; }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public void setId(String id) {
    super.setId(id);
    this.id = id;
  }

  @Override
  public void setParent(Parent parent) {}

  @Override
  public void setType(String type) {
    this.type = type;
  }

  public void setPersonId(int personId) {
    this.personId = personId;
  }

  public void setTeamId(int teamId) {
    this.teamId = teamId;
  }

  public void setSendResponsesForAccepts(boolean sendResponsesForAccepts) { this.sendResponsesForAccepts = sendResponsesForAccepts; }

  public void setSendResponsesForBlockouts(boolean sendResponsesForBlockouts) { this.sendResponsesForBlockouts = sendResponsesForBlockouts; }

  public void setSendResponsesForDeclines(boolean sendResponsesForDeclines) { this.sendResponsesForDeclines = sendResponsesForDeclines; }

  @Override
  public int describeContents() { return 0; }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(type);
    // Each flag takes one byte, 1 for true and 0 for false, and comes back true only for 1.
    dest.writeByte((byte) (sendResponsesForAccepts ? 1 : 0));
    dest.writeByte((byte) (sendResponsesForBlockouts ? 1 : 0));
    dest.writeByte((byte) (sendResponsesForDeclines ? 1 : 0));
    dest.writeInt(personId);
    dest.writeInt(teamId);
  }

  public static final Parcelable.Creator<TeamLeader> CREATOR = new Parcelable.Creator<TeamLeader>() {

    @Override
    public TeamLeader createFromParcel(Parcel source) {
      return new TeamLeader(source);
    }

    @Override
    public TeamLeader[] newArray(int size) {
      return new TeamLeader[size];
    }
  };

  private TeamLeader(Parcel p) {
    this();
    // Reads must keep writeToParcel's order: two strings, three bytes, two ints.
    setId(p.readString());
    type = p.readString();
    sendResponsesForAccepts = (p.readByte() == 1);
    sendResponsesForBlockouts = (p.readByte() == 1);
    sendResponsesForDeclines = (p.readByte() == 1);
    personId = p.readInt();
    teamId = p.readInt();
  }

  public TeamLeader() {}

  @Override
  public String toString() {
    return "TeamLeader{" +
        "id='" + id + '\'' +
        ", type='" + type + '\'' +
        ", sendResponsesForAccepts=" + sendResponsesForAccepts +
        ", sendResponsesForBlockouts=" + sendResponsesForBlockouts +
        ", sendResponsesForDeclines=" + sendResponsesForDeclines +
        ", personId=" + personId +
        ", teamId=" + teamId +
        '}';
  }
}
