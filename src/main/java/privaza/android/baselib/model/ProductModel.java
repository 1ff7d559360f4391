/*
 * Holds one shop product and moves it between Android components as a Parcelable, together with
 * nested images, options and variants that parcel themselves through their own CREATOR fields.
 * writeToParcel flattens the string fields first, then the single image, the three typed lists,
 * and finally the flags and the translated description. The Parcel constructor reads everything
 * back in that same order. The two public fields sit outside the getters and setters but are still
 * parcelled, so values assigned to them also survive the trip.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A shop product with its images, options and variants; jsonObject holds its Gson form.
 */
public class ProductModel implements Parcelable {

    private String product_id;
    private String title;
    private String description;
    private String vendor;
    private String productHandle;
    private String productURL;
    private String created_at;
    private String updated_at;
    private String published_at;
    private String tags;
    private String jsonObject;
    private String cursor;
    private ImageInfo imageInfo;
    private ArrayList<ImageInfo> imageInfoList;
    private ArrayList<ProductOptions> optionList;
    private ArrayList<Variant> variantList;
    /**
     * Both flags default to false until their setters run, and each is parcelled as one byte.
     */
    private boolean isOutOfStock;
    private boolean isAllDetailsAvailable;

    /**
     * A public field that is written after isAllDetailsAvailable as one byte and read back in the
     * same position.
     */
    public boolean language_api_called;
    /**
     * Stays null until assigned. It is parcelled as the final string, so the constructor must also
     * read it last.
     */
    public String product_selected_lang_description;

    public ProductModel() {
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getProductHandle() {
        return productHandle;
    }

    public void setProductHandle(String productHandle) {
        this.productHandle = productHandle;
    }

    public String getProductURL() {
        return productURL;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getPublished_at() {
        return published_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public void setIsAllDetailsAvailable(boolean isAllDetailsAvailable) {
        this.isAllDetailsAvailable = isAllDetailsAvailable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twelve strings come first, in this order, and the constructor reads the same twelve in
        // the same order. A new string field must be inserted at the same place on both sides.
        dest.writeString(this.product_id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.vendor);
        dest.writeString(this.productHandle);
        dest.writeString(this.productURL);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeString(this.published_at);
        dest.writeString(this.tags);
        dest.writeString(this.jsonObject);
        dest.writeString(this.cursor);
        // The image is written with its class name and read back using ImageInfo's class loader. A
        // null image returns as null.
        dest.writeParcelable(this.imageInfo, flags);
        // Each list is written with a size prefix. A null list is written as -1 and rebuilt as
        // null, so null and empty lists stay distinct after the trip.
        dest.writeTypedList(this.imageInfoList);
        dest.writeTypedList(this.optionList);
        dest.writeTypedList(this.variantList);
        // Three flag bytes follow, with true written as 1 and false as 0; reading maps any nonzero
        // byte to true.
        dest.writeByte(this.isOutOfStock ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAllDetailsAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.language_api_called ? (byte) 1 : (byte) 0);
        dest.writeString(this.product_selected_lang_description);
    }

    /**
     * Mirrors writeToParcel field for field. If the two drift apart, later fields receive bytes
     * meant for others, or reading fails.
     */
    protected ProductModel(Parcel in) {
        this.product_id = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.vendor = in.readString();
        this.productHandle = in.readString();
        this.productURL = in.readString();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.published_at = in.readString();
        this.tags = in.readString();
        this.jsonObject = in.readString();
        this.cursor = in.readString();
        this.imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        this.imageInfoList = in.createTypedArrayList(ImageInfo.CREATOR);
        // ProductOptions.CREATOR is used here and again inside each Variant, so the same option
        // type is rebuilt at two levels.
        this.optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        this.variantList = in.createTypedArrayList(Variant.CREATOR);
        this.isOutOfStock = in.readByte() != 0;
        this.isAllDetailsAvailable = in.readByte() != 0;
        this.language_api_called = in.readByte() != 0;
        this.product_selected_lang_description = in.readString();
    }

    /**
     * Parcel locates this field by the name CREATOR, so the name and its public static final
     * modifiers must not change.
     */
    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel source) {
            return new ProductModel(source);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };
}
