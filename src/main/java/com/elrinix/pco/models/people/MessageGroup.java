/*
 * Holds a message group's id, type, subject, sender address, message count, message type, system
 * flag and uuid, and carries it through Android Parcels. Values arrive through the setters. setId
 * also passes the id to BaseModel, while setParent ignores its argument. writeToParcel and the
 * private Parcel constructor share one field order, and CREATOR rebuilds instances from it.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class MessageGroup extends BaseModel implements Parcelable {

    /**
     * Local copy of the id, written together with BaseModel's copy by setId.
     */
    private int id;
    private String type;
    private String createdAt;
    private String fromAddress;
    private int messageCount;
    private String messageType;
    private String subject;
    private boolean systemMessage;
    private String uuid;

    @Override
    public String getType() {
        return type;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public String getSubject() {
        return subject;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    @Override
    public void setParent(Parent parent) {
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSystemMessage(boolean systemMessage) {
        this.systemMessage = systemMessage;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "MessageGroup{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", fromAddress='" + fromAddress + '\'' +
                ", messageCount=" + messageCount +
                ", messageType='" + messageType + '\'' +
                ", subject='" + subject + '\'' +
                ", systemMessage=" + systemMessage +
                ", uuid='" + uuid + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor field for field.
        parcel.writeInt(id);
        parcel.writeString(type);

        parcel.writeString(createdAt);
        parcel.writeString(fromAddress);
        parcel.writeInt(messageCount);
        parcel.writeString(messageType);
        parcel.writeString(subject);
        // The flag is stored as one byte: 1 for true, 0 for false.
        parcel.writeByte(systemMessage ? ((byte)1) :((byte)0));
        parcel.writeString(uuid);
    }

    private MessageGroup(Parcel in) {
        this();
        // Uses setId rather than a plain field write so BaseModel receives the id as well.
        setId(in.readInt());
        type = in.readString();

        createdAt = in.readString();
        fromAddress = in.readString();
        messageCount = in.readInt();
        messageType = in.readString();
        subject = in.readString();
        // Only a byte equal to 1 becomes true; 0 or any other value, such as 2, reads back as
        // false.
        systemMessage = in.readByte() == 1 ? true : false;
        uuid = in.readString();
    }

    public MessageGroup() {}

    public static final Parcelable.Creator<MessageGroup> CREATOR
            = new Parcelable.Creator<MessageGroup>() {
        public MessageGroup createFromParcel(Parcel in) {
            return new MessageGroup(in);
        }

        public MessageGroup[] newArray(int size) {
            return new MessageGroup[size];
        }
    };
}
