/*
 * Holds one block of a screen layout, with its type, ids, name, limits, position, timer and extra
 * details, plus the banners, products, category and nested layouts it carries, and flattens it
 * into an Android Parcel so it can move between components. writeToParcel lays the fields down in
 * a fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same sequence, so the two must always change together. Nested values are parceled through their
 * own creators or class loaders. The request, decoration and cache flags are mutable state that
 * callers set and read.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LayoutModel implements Parcelable {
    private String type;
    private String id;
    private String layout_id;
    private String name;
    private ArrayList<BannerModel> list;
    private ArrayList<ProductModel> productModel;
    private ArrayList<LayoutModel> layoutModels;
    private CategoryModel categoryModel;
    private String extra_details;
    private String timer;
    /**
     * limit and originalLimit are both parceled, but setLimit leaves originalLimit alone, so a
     * caller can change limit and still read the first value back.
     */
    private int position, limit,originalLimit;
    /**
     * These two flags are not written by writeToParcel, so a copy rebuilt from a Parcel starts
     * with both false whatever the source held.
     */
    private boolean is_api_request_sent, cache_disabled;
    /**
     * These start false explicitly, and unlike the pair above they are parceled, one byte each.
     */
    private boolean is_request_sent = false;
    private boolean is_item_decorated = false;

    public LayoutModel() {

    }


    public int getOriginalLimit() {
        return originalLimit;
    }

    public void setOriginalLimit(int originalLimit) {
        this.originalLimit = originalLimit;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public boolean isIs_item_decorated() {
        return is_item_decorated;
    }

    public void setIs_item_decorated(boolean is_item_decorated) {
        this.is_item_decorated = is_item_decorated;
    }

    public boolean isIs_request_sent() {
        return is_request_sent;
    }

    public void setIs_request_sent(boolean is_request_sent) {
        this.is_request_sent = is_request_sent;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLayout_id() {
        return layout_id;
    }

    public void setLayout_id(String layout_id) {
        this.layout_id = layout_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<BannerModel> getList() {
        return list;
    }

    public void setList(ArrayList<BannerModel> list) {
        this.list = list;
    }

    public ArrayList<ProductModel> getProductModel() {
        return productModel;
    }

    public void setProductModel(ArrayList<ProductModel> productModel) {
        this.productModel = productModel;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Reads in exactly the order writeToParcel writes: two ints, five strings, two typed lists,
     * the nested layout list, the category, position, two flag bytes and finally timer. Moving or
     * adding a read without the matching write shifts every later value.
     */
    protected LayoutModel(Parcel in) {
        limit = in.readInt();
        originalLimit=in.readInt();
        type = in.readString();
        id = in.readString();
        layout_id = in.readString();
        name = in.readString();
        extra_details = in.readString();
        list = in.createTypedArrayList(BannerModel.CREATOR);
        productModel = in.createTypedArrayList(ProductModel.CREATOR);
        // A fresh list is created before readList fills it, so after unparceling layoutModels is
        // never null.
        layoutModels = new ArrayList<LayoutModel>();
        // Nested entries are LayoutModel instances, so this class's own loader is passed to locate
        // their CREATOR.
        in.readList(layoutModels, LayoutModel.class.getClassLoader());
        categoryModel = in.readParcelable(CategoryModel.class.getClassLoader());
        position = in.readInt();
        // Any non-zero byte is read back as true.
        is_request_sent = in.readByte() != 0;
        is_item_decorated = in.readByte() != 0;
        timer=in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<LayoutModel> CREATOR = new Creator<LayoutModel>() {
        @Override
        public LayoutModel createFromParcel(Parcel in) {
            return new LayoutModel(in);
        }

        @Override
        public LayoutModel[] newArray(int size) {
            return new LayoutModel[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public ArrayList<LayoutModel> getLayoutModels() {
        return layoutModels;
    }

    public void setLayoutModels(ArrayList<LayoutModel> layoutModels) {
        this.layoutModels = layoutModels;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public boolean isCache_disabled() {
        return cache_disabled;
    }

    public void setCache_disabled(boolean cache_disabled) {
        this.cache_disabled = cache_disabled;
    }

    public boolean isIs_api_request_sent() {
        return is_api_request_sent;
    }

    public void setIs_api_request_sent(boolean is_api_request_sent) {
        this.is_api_request_sent = is_api_request_sent;
    }

    public void setExtra_details(String extra_details) {
        this.extra_details = extra_details;
    }

    /**
     * Each write must stay in step with the matching read in the Parcel constructor. The int pairs
     * and runs of strings share types, so a one-sided reorder would put values into the wrong
     * fields without any error.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(limit);
        dest.writeInt(originalLimit);
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(layout_id);
        dest.writeString(name);
        dest.writeString(extra_details);
        dest.writeTypedList(list);
        dest.writeTypedList(productModel);
        // writeList tags each element with its class, which is what lets the nested layouts come
        // back through the class loader given on the read side.
        dest.writeList(layoutModels);
        dest.writeParcelable(categoryModel, flags);
        dest.writeInt(position);
        // Each flag becomes 1 for true and 0 for false.
        dest.writeByte((byte) (is_request_sent ? 1 : 0));
        dest.writeByte((byte) (is_item_decorated ? 1 : 0));
        dest.writeString(timer);
    }
}
