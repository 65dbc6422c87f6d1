/*
 * Holds one message sent to a person as plain string and int fields, and carries it between
 * Android components through a Parcel. Values come in through the setters. setId also hands the id
 * to BaseModel, and setParent copies the parent's id into personId. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order, and CREATOR is the hook
 * Android calls to rebuild an instance from that data. The toPerson reference is never parceled.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class Message extends BaseModel implements Parcelable {

    /**
     * Local copy of the id that BaseModel also stores; setId writes both, so assign it only
     * through setId to keep the two equal.
     */
    private int id;

    private String type;
    /**
     * Filled from the Parent passed to setParent and kept separate from toPersonId.
     */
    private int personId;
    private int messageGroupId;
    private int messageGroupCount;
    private String messageGroupSubject;

    /**
     * This and the other string fields, including the timestamp-like ones, are kept exactly as
     * received; nothing here parses or checks them, and any of them may be null.
     */
    private String appName;
    private String bouncedAt;
    private String createdAt;
    private String deliveryStatus;
    private String fileUrl;
    private String fromAddress;
    private String fromName;
    private String kind;
    private String readAt;
    private String rejectReason;
    private String rejectionNotificationSentAt;
    private String sentAt;
    private String subject;
    private String toAddresses;
    private int toPersonId;

    /**
     * Marked transient, so Java serialization skips it, and writeToParcel leaves it out too, so a
     * Message rebuilt from a Parcel always has toPerson null.
     */
    private transient Person toPerson;

    @Override
    public String getType() {
        return type;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, so there are no content flags to
        // report.
        return 0;
    }

    public String getAppName() {
        return appName;
    }

    public String getBouncedAt() {
        return bouncedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getFromName() {
        return fromName;
    }

    public int getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public int getMessageGroupCount() {
        return messageGroupCount;
    }

    public int getMessageGroupId() {
        return messageGroupId;
    }

    public String getMessageGroupSubject() {
        return messageGroupSubject;
    }

    public int getPersonId() {
        return personId;
    }

    public String getReadAt() {
        return readAt;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getRejectionNotificationSentAt() {
        return rejectionNotificationSentAt;
    }

    public String getSentAt() {
        return sentAt;
    }

    public String getSubject() {
        return subject;
    }

    public String getToAddresses() {
        return toAddresses;
    }

    public int getToPersonId() {
        return toPersonId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBouncedAt(String bouncedAt) {
        this.bouncedAt = bouncedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    @Override
    public void setId(int id) {
        // Calls BaseModel first so the base class sees the id, then keeps the local copy that
        // getId, toString and writeToParcel read.
        super.setId(id);
        this.id = id;
    }


    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setMessageGroupCount(int messageGroupCount) {
        this.messageGroupCount = messageGroupCount;
    }

    public void setMessageGroupId(int messageGroupId) {
        this.messageGroupId = messageGroupId;
    }

    public void setMessageGroupSubject(String messageGroupSubject) {
        this.messageGroupSubject = messageGroupSubject;
    }

    @Override
    public void setParent(Parent parent) {
        // Only the parent's id is kept, not the object itself; a null parent throws
        // NullPointerException here.
        this.personId = parent.getId();
    }

    public void setReadAt(String readAt) {
        this.readAt = readAt;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public void setRejectionNotificationSentAt(String rejectionNotificationSentAt) {
        this.rejectionNotificationSentAt = rejectionNotificationSentAt;
    }

    public void setSentAt(String sentAt) {
        this.sentAt = sentAt;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setToAddresses(String toAddresses) {
        this.toAddresses = toAddresses;
    }

    public void setToPersonId(int toPersonId) {
        this.toPersonId = toPersonId;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }


    @Override
    public String toString() {
        // Prints every field including toPerson; unset strings show as 'null' inside the quotes
        // and unset ints as 0.
        return "Message{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", personId=" + personId +
                ", messageGroupId=" + messageGroupId +
                ", messageGroupCount=" + messageGroupCount +
                ", messageGroupSubject='" + messageGroupSubject + '\'' +
                ", appName='" + appName + '\'' +
                ", bouncedAt='" + bouncedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", deliveryStatus='" + deliveryStatus + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", fromAddress='" + fromAddress + '\'' +
                ", fromName='" + fromName + '\'' +
                ", kind='" + kind + '\'' +
                ", readAt='" + readAt + '\'' +
                ", rejectReason='" + rejectReason + '\'' +
                ", rejectionNotificationSentAt='" + rejectionNotificationSentAt + '\'' +
                ", sentAt='" + sentAt + '\'' +
                ", subject='" + subject + '\'' +
                ", toAddresses='" + toAddresses + '\'' +
                ", toPersonId=" + toPersonId +
                ", toPerson=" + toPerson +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This sequence is the parceled format: the Parcel constructor reads the ints and strings
        // back in exactly this order. Adding, removing or moving a field means changing both
        // places together, or later values land in the wrong fields. The flags argument is not
        // used.
        parcel.writeInt(id);
        parcel.writeString(type);

        parcel.writeInt(personId);
        parcel.writeInt(messageGroupId);
        parcel.writeInt(messageGroupCount);
        parcel.writeString(messageGroupSubject);

        parcel.writeString(appName);
        parcel.writeString(bouncedAt);
        parcel.writeString(createdAt);
        parcel.writeString(deliveryStatus);
        parcel.writeString(fileUrl);
        parcel.writeString(fromAddress);
        parcel.writeString(fromName);
        parcel.writeString(kind);
        parcel.writeString(readAt);
        parcel.writeString(rejectReason);
        parcel.writeString(rejectionNotificationSentAt);
        parcel.writeString(sentAt);
        parcel.writeString(subject);
        parcel.writeString(toAddresses);
        // toPersonId is the last value written; toPerson is not written at all.
        parcel.writeInt(toPersonId);
    }

    private Message(Parcel in) {
        // Runs the no-arg constructor, then routes the id through setId so BaseModel gets it as
        // well as this class.
        this();
        setId(in.readInt());
        // The remaining reads mirror writeToParcel one for one: type, then personId,
        // messageGroupId, messageGroupCount, messageGroupSubject, and so on down to toPersonId.
        type = in.readString();

        personId = in.readInt();
        messageGroupId = in.readInt();
        messageGroupCount = in.readInt();
        messageGroupSubject = in.readString();

        appName = in.readString();
        bouncedAt = in.readString();
        createdAt = in.readString();
        deliveryStatus = in.readString();
        fileUrl = in.readString();
        fromAddress = in.readString();
        fromName = in.readString();
        kind = in.readString();
        readAt = in.readString();
        rejectReason = in.readString();
        rejectionNotificationSentAt = in.readString();
        sentAt = in.readString();
        subject = in.readString();
        toAddresses = in.readString();
        toPersonId = in.readInt();
    }

    public Message() {}

    /**
     * Android finds this static field by name to unparcel a Message. createFromParcel delegates to
     * the private constructor, and newArray returns an array of the requested size whose slots are
     * all null.
     */
    public static final Parcelable.Creator<Message> CREATOR
            = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
