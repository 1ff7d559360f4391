/*
 * Represents one cart line: a product, the chosen variant by index and id, a quantity, a position
 * and an out-of-stock flag. It can be written into an Android Parcel and rebuilt from it, with
 * writeToParcel and the Parcel constructor, used by CREATOR, agreeing on a fixed field order. The
 * nested product travels through its own Parcelable handling.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShoppingCartItem implements Parcelable {
    private ProductModel product;
    private int variantIndex;
    private String variant_id;
    private int quantity, position;
    private boolean isOutOfStock;

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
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

    public int describeContents() {
        return 0;
    }

    /**
     * position is written before quantity, and the constructor reads them in that order. Both are
     * ints, so swapping only one side would quietly exchange their values rather than fail.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.product, flags);
        dest.writeInt(this.variantIndex);
        dest.writeString(this.variant_id);
        dest.writeInt(this.position);
        dest.writeInt(this.quantity);
        dest.writeByte(this.isOutOfStock ? (byte) 1 : (byte) 0);
    }

    public ShoppingCartItem() {
    }

    protected ShoppingCartItem(Parcel in) {
        // ProductModel's class loader is passed so the nested product's CREATOR can be found when
        // it is rebuilt.
        this.product = in.readParcelable(ProductModel.class.getClassLoader());
        this.variantIndex = in.readInt();
        this.variant_id = in.readString();
        this.position = in.readInt();
        this.quantity = in.readInt();
        this.isOutOfStock = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ShoppingCartItem> CREATOR = new Parcelable.Creator<ShoppingCartItem>() {
        public ShoppingCartItem createFromParcel(Parcel source) {
            return new ShoppingCartItem(source);
        }

        public ShoppingCartItem[] newArray(int size) {
            return new ShoppingCartItem[size];
        }
    };
}
