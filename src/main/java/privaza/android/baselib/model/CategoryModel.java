/*
 * Describes one menu category as a Parcelable, so it can be passed between Android components
 * along with its nested sub-categories and sub-layouts. writeToParcel and the protected Parcel
 * constructor are a pair: the constructor reads the fields in exactly the order they are written,
 * and CREATOR gives Parcel access to that constructor. Sub-categories go through the same pair
 * again, so a whole category tree is flattened and rebuilt in one pass.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A category or collection entry of the shop menu, possibly holding sub-categories or sub-layouts.
 */
public class CategoryModel implements Parcelable {

    private String category_id;
    private String category_name;
    private String categoryType;
    private String sub_title;
    private String handle;
    private String parent_id;
    private String tags;
    private String sortOrder;
    private int position;
    private boolean isAvailable;
    private ImageInfo imageInfo;
    private ArrayList<String> tagsForCategory;
    /**
     * Each child is a full CategoryModel, so the tree may nest to any depth, and writing and
     * reading recurse once per level.
     */
    private ArrayList<CategoryModel> subCategories;
    /**
     * These are read back with LayoutModel.CREATOR, so this list only round-trips while
     * LayoutModel reads its own fields in the order it writes them.
     */
    private ArrayList<LayoutModel> subCategorieLayoutModels;

    public CategoryModel() {
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ArrayList<String> getTagsForCategory() {
        return tagsForCategory;
    }

    public void setTagsForCategory(ArrayList<String> tagsForCategory) {
        this.tagsForCategory = tagsForCategory;
    }

    public ArrayList<CategoryModel> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(ArrayList<CategoryModel> subCategories) {
        this.subCategories = subCategories;
    }

    public ArrayList<LayoutModel> getSubCategorieLayoutModels() {
        return subCategorieLayoutModels;
    }

    public void setSubCategorieLayoutModels(ArrayList<LayoutModel> subCategorieLayoutModels) {
        this.subCategorieLayoutModels = subCategorieLayoutModels;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, which is the only special content
        // this flag reports.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is a contract with the Parcel constructor. Adding, removing or swapping
        // a line on one side but not the other shifts every later read onto the wrong field. A
        // null string is written as a null marker and read back as null.
        dest.writeString(this.category_id);
        dest.writeString(this.category_name);
        dest.writeString(this.categoryType);
        dest.writeString(this.sub_title);
        dest.writeString(this.handle);
        dest.writeString(this.parent_id);
        dest.writeString(this.tags);
        dest.writeString(this.sortOrder);
        dest.writeInt(this.position);
        // The flag is stored as one byte, 1 for true and 0 for false. The constructor maps any
        // nonzero byte back to true, so true is written as 1 and comes back as true.
        dest.writeByte(this.isAvailable ? (byte) 1 : (byte) 0);
        // The class name is written before the ImageInfo fields, so the reader can find
        // ImageInfo.CREATOR. A null image is written as a null marker and read back as null.
        dest.writeParcelable(this.imageInfo, flags);
        dest.writeStringList(this.tagsForCategory);
        // writeTypedList writes the list size and then each element's fields without class names,
        // which is why the reader must name CategoryModel.CREATOR. A null list is written as -1
        // and read back as null, while an empty list comes back empty.
        dest.writeTypedList(this.subCategories);
        dest.writeTypedList(this.subCategorieLayoutModels);
    }

    protected CategoryModel(Parcel in) {
        this.category_id = in.readString();
        this.category_name = in.readString();
        this.categoryType = in.readString();
        this.sub_title = in.readString();
        this.handle = in.readString();
        this.parent_id = in.readString();
        this.tags = in.readString();
        this.sortOrder = in.readString();
        this.position = in.readInt();
        this.isAvailable = in.readByte() != 0;
        // The ImageInfo class loader is passed because Parcel's default loader may not see app
        // classes, and reading the nested image could then fail.
        this.imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        this.tagsForCategory = in.createStringArrayList();
        // This uses the class's own CREATOR, so each sub-category is rebuilt by this same
        // constructor.
        this.subCategories = in.createTypedArrayList(CategoryModel.CREATOR);
        this.subCategorieLayoutModels = in.createTypedArrayList(LayoutModel.CREATOR);
    }

    /**
     * Parcel finds this field by the exact name CREATOR, so it must stay public, static and named
     * so.
     */
    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel source) {
            return new CategoryModel(source);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
