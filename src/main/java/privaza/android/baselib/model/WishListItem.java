/*
 * Represents a wish-list entry: a product, a variant chosen by index and id, a position and a
 * store-availability flag, and passes it through an Android Parcel. writeToParcel and the Parcel
 * constructor, used by CREATOR, handle the same fields in the same order, with the nested product
 * last.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WishListItem implements Parcelable {
    private int variantIndex;
    private String variant_id;
    private int position;
    private boolean isAvailable_onStore;
    private ProductModel mProduct;

    public ProductModel getProduct() {
        return mProduct;
    }

    public void setProduct(ProductModel mProduct) {
        this.mProduct = mProduct;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public boolean isAvailable_onStore() {
        return isAvailable_onStore;
    }

    public void setIsAvailable_onStore(boolean isAvailable_onStore) {
        this.isAvailable_onStore = isAvailable_onStore;
    }


    public int describeContents() {
        return 0;
    }

    /**
     * variantIndex and position are both ints with a string between them, and this order must stay
     * in step with the constructor or their values land in each other's fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.variantIndex);
        dest.writeString(this.variant_id);
        dest.writeInt(this.position);
        dest.writeByte(this.isAvailable_onStore ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mProduct, flags);
    }

    public WishListItem() {
    }

    protected WishListItem(Parcel in) {
        this.variantIndex = in.readInt();
        this.variant_id = in.readString();
        this.position = in.readInt();
        this.isAvailable_onStore = in.readByte() != 0;
        // The product is read last, matching its place in writeToParcel, and ProductModel's class
        // loader is used to find its creator.
        this.mProduct = in.readParcelable(ProductModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<WishListItem> CREATOR = new Parcelable.Creator<WishListItem>() {
        public WishListItem createFromParcel(Parcel source) {
            return new WishListItem(source);
        }

        public WishListItem[] newArray(int size) {
            return new WishListItem[size];
        }
    };
}
