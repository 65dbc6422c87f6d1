/*
 * Holds an HTML body identified by a string id and passes it through Android Parcels as three
 * strings, type, id and html, in that order in both directions. isIdAString reports true, and the
 * String setId override stores the id both in BaseModel and locally. setParent does nothing.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class MessageHtml extends BaseModel implements Parcelable {

    private String type;
    private String id;

    private String html;


    @Override
    public String getType() {
        return type;
    }

    /**
     * Reports true, matching the String form of setId used by this model.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
    }


    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MessageHtml{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", html='" + html + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Type is written before id here, the reverse of Message and MessageGroup; the constructor
        // reads back in this same order.
        parcel.writeString(type);
        parcel.writeString(id);

        parcel.writeString(html);
    }

    private MessageHtml(Parcel in) {
        this();
        type = in.readString();
        // Goes through setId so BaseModel also receives the string id.
        setId(in.readString());

        html = in.readString();
    }

    public MessageHtml() {}

    public static final Parcelable.Creator<MessageHtml> CREATOR
            = new Parcelable.Creator<MessageHtml>() {
        public MessageHtml createFromParcel(Parcel in) {
            return new MessageHtml(in);
        }

        public MessageHtml[] newArray(int size) {
            return new MessageHtml[size];
        }
    };
}
