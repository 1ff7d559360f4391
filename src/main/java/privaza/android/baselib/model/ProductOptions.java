/*
 * Parcels one product option: its id, name, position, value list and their translated
 * counterparts. writeToParcel and the protected constructor handle the six fields in one fixed
 * order. CREATOR lets ProductModel and Variant rebuild lists of options. The class exposes setters
 * only, so values go in through them or through a Parcel.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A product option such as size or colour, with its values and their translations.
 */
public class ProductOptions implements Parcelable {

    private String options_id;
    private String name;
    private int position;
    private ArrayList<String> values;
    private String translated_name;
    private ArrayList<String> translated_values;

    public ProductOptions() {
    }

    public void setOptions_id(String options_id) {
        this.options_id = options_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public void setTranslated_name(String translated_name) {
        this.translated_name = translated_name;
    }

    public void setTranslated_values(ArrayList<String> translated_values) {
        this.translated_values = translated_values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.options_id);
        dest.writeString(this.name);
        // Position is a plain int that is 0 until set, parcelled with writeInt and read with
        // readInt.
        dest.writeInt(this.position);
        // writeStringList writes the size and then each string. A null list becomes -1 and comes
        // back from createStringArrayList as null, so a missing translation list stays missing
        // rather than turning empty.
        dest.writeStringList(this.values);
        dest.writeString(this.translated_name);
        dest.writeStringList(this.translated_values);
    }

    /**
     * Reads the six fields in the write order; the two string lists and the three strings must
     * stay in matching positions, or values land in the wrong field.
     */
    protected ProductOptions(Parcel in) {
        this.options_id = in.readString();
        this.name = in.readString();
        this.position = in.readInt();
        this.values = in.createStringArrayList();
        this.translated_name = in.readString();
        this.translated_values = in.createStringArrayList();
    }

    public static final Creator<ProductOptions> CREATOR = new Creator<ProductOptions>() {
        @Override
        public ProductOptions createFromParcel(Parcel source) {
            return new ProductOptions(source);
        }

        @Override
        public ProductOptions[] newArray(int size) {
            return new ProductOptions[size];
        }
    };
}
