/*
 * Holds a new order of plan item ids for one plan, using the plan id as its own id.
 * newPlanItemOrder fills its list from a caller's ids. The parcel carries the id, the type and the
 * ordered ids in that order.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class PlanItemOrder extends BaseModel implements Parcelable {

    /**
     * For example, planId 12 with [5, 3, 9] gives an order whose id is 12 and whose ids are [5, 3,
     * 9]. A null or empty list leaves the ids empty.
     */
    public static PlanItemOrder newPlanItemOrder(int planId, List<Integer> newPlanItemOrder) {
        PlanItemOrder pio = new PlanItemOrder();
        pio.setId(planId);
        if (newPlanItemOrder != null && newPlanItemOrder.size() > 0) {
            // Copies the values into this object's own list, so later changes to the caller's list
            // do not affect it.
            pio.getOrderedItemIds().addAll(newPlanItemOrder);
        }
        return pio;
    }

    private List<Integer> orderedItemIds = new ArrayList<>();

    private int id;

    private String type;

    public PlanItemOrder() {

    }

    private PlanItemOrder(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
        // readList needs the Integer class loader to rebuild the boxed values that writeList
        // wrote.
        in.readList(orderedItemIds, Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(type);
        out.writeList(orderedItemIds);
    }

    public static final Parcelable.Creator<PlanItemOrder> CREATOR
            = new Parcelable.Creator<PlanItemOrder>() {
        @Override
        public PlanItemOrder createFromParcel(Parcel in) {
            return new PlanItemOrder(in);
        }

        @Override
        public PlanItemOrder[] newArray(int size) {
            return new PlanItemOrder[size];
        }
    };

    public List<Integer> getOrderedItemIds() {
        return orderedItemIds;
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

    /**
     * Replaces the list object itself. Passing null makes getOrderedItemIds return null, and
     * newPlanItemOrder's addAll would then throw.
     */
    public void setOrderedItemIds(List<Integer> orderedItemIds) {
        this.orderedItemIds = orderedItemIds;
    }

    @Override
    public void setParent(Parent parent) {
        // do nothing
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PlanItemOrder{" +
                "id=" + id +
                ", orderedItemIds=" + orderedItemIds +
                '}';
    }
}
