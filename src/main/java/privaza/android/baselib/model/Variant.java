/*
 * Parcels one product variant between Android components, including its own option and image
 * lists. writeToParcel writes strings, four floats, two ints, a flag byte and two typed lists in
 * that order. The protected Parcel constructor reads them back in the same order, and CREATOR
 * gives Parcel access to it. ProductModel nests a list of these and rebuilds them with this
 * CREATOR.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One purchasable variant of a product, with its prices, stock flag, options and images.
 */
public class Variant implements Parcelable {

    private String variants_Id;
    private String title;
    private String sku;
    /**
     * price, original_price and total_discount are stored separately, and none is derived from the
     * others here; a caller sets each one.
     */
    private float price;
    private float original_price;
    private float total_discount;
    private float weight;
    private String weight_unit;
    /**
     * quantity and position default to 0 until set.
     */
    private int quantity;
    private int position;
    /**
     * Read through isQuantityCheck and parcelled as one byte.
     */
    private boolean quantityCheck;
    private ArrayList<ProductOptions> optionList;
    private ArrayList<ImageInfo> imageInfoArrayList;

    public Variant() {
    }

    public String getVariants_Id() {
        return variants_Id;
    }

    public void setVariants_Id(String variants_Id) {
        this.variants_Id = variants_Id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(float original_price) {
        this.original_price = original_price;
    }

    public float getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(float total_discount) {
        this.total_discount = total_discount;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWeight_unit(String weight_unit) {
        this.weight_unit = weight_unit;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<ImageInfo> getImageInfoArrayList() {
        return imageInfoArrayList;
    }

    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArrayList) {
        this.imageInfoArrayList = imageInfoArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.variants_Id);
        dest.writeString(this.title);
        dest.writeString(this.sku);
        // Four floats are written in a row: price, original_price, total_discount, weight.
        // Reordering them on only one side would swap values without any error, since all four are
        // floats.
        dest.writeFloat(this.price);
        dest.writeFloat(this.original_price);
        dest.writeFloat(this.total_discount);
        dest.writeFloat(this.weight);
        dest.writeString(this.weight_unit);
        // quantity then position, both ints, so swapping their order on one side would also pass
        // silently.
        dest.writeInt(this.quantity);
        dest.writeInt(this.position);
        // For example, true writes byte 1, and the constructor's readByte() != 0 turns that 1 back
        // into true.
        dest.writeByte(this.quantityCheck ? (byte) 1 : (byte) 0);
        // Each list is written as a size followed by its elements. A null list writes -1 and reads
        // back as null, so null and empty lists stay distinct.
        dest.writeTypedList(this.optionList);
        dest.writeTypedList(this.imageInfoArrayList);
    }

    protected Variant(Parcel in) {
        this.variants_Id = in.readString();
        this.title = in.readString();
        this.sku = in.readString();
        this.price = in.readFloat();
        this.original_price = in.readFloat();
        this.total_discount = in.readFloat();
        this.weight = in.readFloat();
        this.weight_unit = in.readString();
        this.quantity = in.readInt();
        this.position = in.readInt();
        this.quantityCheck = in.readByte() != 0;
        // This is the same ProductOptions.CREATOR that ProductModel uses for its own option list.
        this.optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        this.imageInfoArrayList = in.createTypedArrayList(ImageInfo.CREATOR);
    }

    /**
     * Parcel locates this field by the exact name CREATOR, and ProductModel passes it to
     * createTypedArrayList.
     */
    public static final Creator<Variant> CREATOR = new Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel source) {
            return new Variant(source);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };
}
