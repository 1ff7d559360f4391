/*
 * Passes one order-summary row between Android components as a Parcelable. It writes id, name,
 * amount and the isAdd flag in the same order that the Parcel constructor reads them, and CREATOR
 * hands Parcel that constructor.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the order summary: a named amount that adds to the total (isAdd) or is deducted.
 */
public class OrderDetailsItemModel implements Parcelable {

    private String id;
    private String name;
    /**
     * Written with writeFloat and read with readFloat, so the exact float value survives the trip.
     */
    private float amount;
    private boolean isAdd;

    public OrderDetailsItemModel() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. A change to one method must be mirrored
     * in the other, or every later field reads the wrong bytes.
     */
    protected OrderDetailsItemModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        amount = in.readFloat();
        isAdd = in.readByte() != 0;
    }

    public static final Creator<OrderDetailsItemModel> CREATOR = new Creator<OrderDetailsItemModel>() {
        @Override
        public OrderDetailsItemModel createFromParcel(Parcel in) {
            return new OrderDetailsItemModel(in);
        }

        @Override
        public OrderDetailsItemModel[] newArray(int size) {
            return new OrderDetailsItemModel[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeFloat(amount);
        // The flag goes as one byte: true is written as 1 and the constructor's != 0 check turns
        // it back into true, while false goes as 0.
        dest.writeByte((byte) (isAdd ? 1 : 0));
    }
}
