/*
 * Parcels one payment option's id, name and label as three strings. writeToParcel writes them, and
 * the Parcel constructor, which CREATOR calls, reads them back in the same order.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One active payment option of the shop's checkout settings; label holds its wallet key, if any.
 */
public class PaymentOptionsModel implements Parcelable {

    private String id;
    private String name;
    private String label;

    public PaymentOptionsModel() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, name, label. Swapping two lines
     * would silently exchange their values, since all three are strings and nothing fails.
     */
    protected PaymentOptionsModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        label = in.readString();
    }

    /**
     * Parcel locates this field by the name CREATOR, so it must stay public, static and final
     * under that name.
     */
    public static final Creator<PaymentOptionsModel> CREATOR = new Creator<PaymentOptionsModel>() {
        @Override
        public PaymentOptionsModel createFromParcel(Parcel in) {
            return new PaymentOptionsModel(in);
        }

        @Override
        public PaymentOptionsModel[] newArray(int size) {
            return new PaymentOptionsModel[size];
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

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(label);
    }
}
