/*
 * Holds one banner's data (ids, name, image info, position, timestamps as strings, URLs, type
 * strings, availability, tags, start and end time and an attached category) and lets it travel
 * between Android components as a Parcelable. The getters and setters read and replace fields
 * directly, with no checks or copying. writeToParcel and the Parcel constructor must walk the
 * fields in exactly the same order and with matching types, because a Parcel carries no field
 * names. CREATOR hands each incoming parcel to that constructor.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerModel implements Parcelable {

    private String banner_id;

    private String parent_id;

    private String banner_name;
    private ImageInfo imageInfo;
    private int position;
    private String published_at;
    private String updated_at;
    private String description;
    private String view_type;
    private String banner_url;
    private String web_url;
    private String link_type;
    private String image_type;
    /**
     * Serialized as a single byte, 1 for true and 0 for false; on reading, any non-zero byte
     * becomes true.
     */
    private boolean isAvailable;
    private String tags;
    private String start_time;
    private String end_time;
    /**
     * Nested Parcelable that sits in the parcel after tags and before start_time, not in
     * declaration order, so the wire order is set by writeToParcel and not by this field list.
     */
    private CategoryModel categoryModel;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    // The banner type is held in link_type
    public String getType_of_banner() {
        return link_type;
    }

    public void setType_of_banner(String type_of_banner) {
        this.link_type = type_of_banner;
    }

    public BannerModel() {
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPublished_at() {
        return published_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }


    public String getBanner_name() {
        return banner_name;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public String getView_type() {
        return view_type;
    }

    public void setView_type(String view_type) {
        this.view_type = view_type;
    }

    public String getImage_type() {
        return image_type;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }



    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence below is the wire format. Any insertion, removal or reorder must be
        // mirrored line for line in BannerModel(Parcel), or later fields are read from the wrong
        // positions. Null strings are written with a null marker and read back as null.
        dest.writeString(this.banner_id);
        dest.writeString(this.parent_id);
        dest.writeString(this.banner_name);
        // writeParcelable records the class name before the object, so a null imageInfo is written
        // as a null marker and read back as null.
        dest.writeParcelable(this.imageInfo, flags);
        dest.writeInt(this.position);
        dest.writeString(this.published_at);
        dest.writeString(this.updated_at);
        dest.writeString(this.description);
        dest.writeString(this.view_type);
        dest.writeString(this.banner_url);
        dest.writeString(this.web_url);
        dest.writeString(this.link_type);
        dest.writeString(this.image_type);
        // Example: isAvailable true writes byte 1, and the reader's readByte() != 0 turns it back
        // into true.
        dest.writeByte(this.isAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(this.tags);
        dest.writeParcelable(this.categoryModel, flags);
        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
    }

    /**
     * Rebuilds a banner by reading values in the order writeToParcel wrote them. Outside the
     * package and subclasses, it is reached through CREATOR.
     */
    protected BannerModel(Parcel in) {
        this.banner_id = in.readString();
        this.parent_id = in.readString();
        this.banner_name = in.readString();
        // The class loader lets readParcelable resolve the nested class name that writeParcelable
        // recorded.
        this.imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        this.position = in.readInt();
        this.published_at = in.readString();
        this.updated_at = in.readString();
        this.description = in.readString();
        this.view_type = in.readString();
        this.banner_url = in.readString();
        this.web_url = in.readString();
        this.link_type = in.readString();
        this.image_type = in.readString();
        // Inverse of the byte written for isAvailable.
        this.isAvailable = in.readByte() != 0;
        this.tags = in.readString();
        this.categoryModel = in.readParcelable(CategoryModel.class.getClassLoader());
        this.start_time = in.readString();
        this.end_time = in.readString();
    }

    /**
     * Android looks up this static field by name to build BannerModel instances and arrays from
     * parcels.
     */
    public static final Parcelable.Creator<BannerModel> CREATOR = new Parcelable.Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel source) {
            return new BannerModel(source);
        }

        @Override
        public BannerModel[] newArray(int size) {
            // Returns an array of nulls of the requested size; the caller fills the elements.
            return new BannerModel[size];
        }
    };
}
