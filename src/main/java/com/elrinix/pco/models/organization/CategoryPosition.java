/*
 * Models a position within a category, with its ids, quantity and labels, and can copy its state
 * from another instance or travel through a Parcel. copyFrom and the Parcel constructor both set
 * the id through setId, so the BaseModel copy stays equal to the local one. The order used by
 * writeToParcel, including the selected flag, is the layout the private constructor reads back.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class CategoryPosition extends BaseModel implements Parcelable {

    private int id;

    private String type;
    private int serviceTypeId;
    private int categoryId;
    private String serviceType;
    private int quantity;

    private String position;
    private String nameForDataAttr;

    private boolean canBeDeleted;

    private String categoryName;

    private int categorySequence;

    private String name;

    /**
     * Marked transient, yet writeToParcel still writes it, so a parceled copy keeps its selection;
     * copyFrom leaves it untouched.
     */
    private transient boolean selected;

    /**
     * Overwrites this object's fields with those of other, using setId so BaseModel gets the new
     * id too. categoryName is read straight from the field because it has no getter. serviceType
     * and selected are not copied and keep their current values here. other must be non-null or
     * the first getter call throws NullPointerException.
     */
    public void copyFrom(CategoryPosition other) {
        setId(other.getId());
        setType(other.getType());
        serviceTypeId = other.getServiceTypeId();
        categoryId = other.getCategoryId();
        serviceTypeId = other.getServiceTypeId();
        quantity = other.getQuantity();
        position = other.getPosition();
        nameForDataAttr = other.getNameForDataAttr();
        canBeDeleted = other.isCanBeDeleted();
        categoryName = other.categoryName;
        categorySequence = other.getCategorySequence();
        name = other.getName();
    }

    public int getId() {
        return id;
    }

    /**
     * Updates BaseModel before the local field so both report the same id.
     */
    @Override
    public void setId(int id) {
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
     * No-op: this model keeps no parent reference.
     */
    public void setParent(Parent parent) {}

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getNameForDataAttr() {
        return nameForDataAttr;
    }

    public boolean isCanBeDeleted() {
        return canBeDeleted;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategorySequence() {
        return categorySequence;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "CategoryPosition{" +
                "id=" + id +
                ", serviceTypeId=" + serviceTypeId +
                ", categoryId=" + categoryId +
                ", serviceType='" + serviceType + '\'' +
                ", quantity=" + quantity +
                ", position='" + position + '\'' +
                ", nameForDataAttr='" + nameForDataAttr + '\'' +
                ", canBeDeleted=" + canBeDeleted +
                ", type='" + type + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", categorySequence=" + categorySequence +
                ", name='" + name + '\'' +
                ", selected=" + selected +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fixed order is the parcel layout; the private constructor reads each value back at the
        // same position, which is why type sits between canBeDeleted and categoryName rather than
        // next to id.
        parcel.writeInt(id);
        parcel.writeInt(serviceTypeId);
        parcel.writeInt(categoryId);
        parcel.writeString(serviceType);
        parcel.writeInt(quantity);
        parcel.writeString(position);
        parcel.writeString(nameForDataAttr);
        // Each boolean goes out as one byte, 1 or 0; the reader treats only 1 as true.
        parcel.writeByte((byte) (canBeDeleted ? 1 : 0));
        parcel.writeString(type);
        parcel.writeString(categoryName);
        parcel.writeInt(categorySequence);
        parcel.writeString(name);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Parcelable.Creator<CategoryPosition> CREATOR = new Parcelable.Creator<CategoryPosition>() {
        @Override
        public CategoryPosition createFromParcel(Parcel parcel) {
            return new CategoryPosition(parcel);
        }

        @Override
        public CategoryPosition[] newArray(int size) {
            return new CategoryPosition[size];
        }
    };

    public CategoryPosition() {}

    /**
     * Reads values in writeToParcel's order; using setId here keeps BaseModel's id in step with
     * the local field.
     */
    private CategoryPosition(Parcel parcel) {
        this();
        setId(parcel.readInt());
        serviceTypeId = parcel.readInt();
        categoryId = parcel.readInt();
        serviceType = parcel.readString();
        quantity = parcel.readInt();
        position = parcel.readString();
        nameForDataAttr = parcel.readString();
        canBeDeleted = parcel.readByte() == 1;
        setType(parcel.readString());
        categoryName = parcel.readString();
        categorySequence = parcel.readInt();
        name = parcel.readString();
        selected = parcel.readByte() == 1;
    }
}
