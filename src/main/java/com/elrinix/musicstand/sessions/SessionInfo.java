/*
 * Describes one session peer whose fields are read and written by Gson under @SerializedName keys.
 * It can also be flattened into a string-keyed map, or passed between Android components as a
 * Parcelable. Parceling writes seven fields in a fixed order, and the private Parcel constructor
 * reads them back in that same order.
 */
package com.elrinix.musicstand.sessions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SessionInfo implements Parcelable {

    @SerializedName("deviceOS")
    private String deviceOS;
    @SerializedName("connectionType")
    private String connectionType;
    @SerializedName("name")
    private String name;
    @SerializedName("peerId")
    private String peerId; // Internal id
    @SerializedName("uuid")
    private String UUID; // Secondary internal id
    @SerializedName("orgId")
    private int orgId; // Organization id
    @SerializedName("planId")
    private int planId; // The plan the session is related to
    /**
     * Serialized under the JSON key commandArray rather than under the field name.
     */
    @SerializedName("commandArray")
    private Object[] command;

    /* * * * * * * * *
     * TO MAP
     * * * * * * * * */

    public Map<String, Object> createSessionInfoMap(){
        // Keys repeat the serialized names. orgId and planId are autoboxed to Integer, and null
        // strings are stored as null values, which HashMap permits.
        Map<String, Object> map = new HashMap<>();
        map.put("deviceOS", getDeviceOS());
        map.put("connectionType", getConnectionType());
        map.put("name", getName());
        map.put("peerId", getPeerId());
        map.put("uuid", getUUID());
        map.put("orgId", getOrgId());
        map.put("planId", getPlanId());
        return map;
    }

    /* * * * * * * * * *
     * GETTERS & SETTERS
     * * * * * * * * * */

    public String getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public Object[] getCommand() {
        return command;
    }

    public void setCommand(Object[] command) {
        this.command = command;
    }

    /* * * * * * * * *
     * TO STRING
     * * * * * * * * */

    @Override
    public String toString() {
        // Arrays.toString prints the command elements and yields "null" when no command is set.
        return "SessionInfo [deviceOS=" + deviceOS + ", connectionType="
                + connectionType + ", name=" + name + ", peerId=" + peerId
                + ", UUID=" + UUID + ", orgId=" + orgId + ", planId=" + planId
                + ", commands=" + Arrays.toString(command) + "]";
    }

    /* * * * * * * *
     * PARCELABLE
     * * * * * * * */

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        // This write order is the contract with SessionInfo(Parcel): reordering or adding a field
        // on one side without the other shifts every later read.
        dest.writeString(deviceOS);
        dest.writeString(connectionType);
        dest.writeString(name);
        dest.writeString(peerId);
        dest.writeString(UUID);
        dest.writeInt(orgId);
        dest.writeInt(planId);
    }

    /**
     * Static field that Android's Parcelable machinery uses to rebuild single instances and typed
     * arrays from a parcel.
     */
    public static final Creator<SessionInfo> CREATOR = new Creator<SessionInfo>() {
        @Override
        public SessionInfo createFromParcel(Parcel in) {
            return new SessionInfo(in);
        }

        @Override
        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };

    public SessionInfo (){}

    private SessionInfo (Parcel in){
        // Reads must follow the exact sequence of writeToParcel; strings written as null come back
        // as null.
        this();
        deviceOS = in.readString();
        connectionType = in.readString();
        name = in.readString();
        peerId = in.readString();
        UUID = in.readString();
        orgId = in.readInt();
        planId = in.readInt();
    }

}
