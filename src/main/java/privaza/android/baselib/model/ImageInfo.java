/*
 * Carries one image's id and two source strings through an Android Parcel. writeToParcel and the
 * Parcel constructor handle the three strings in the same order. CREATOR is what the other models
 * pass in order to rebuild single images and image lists.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a product, variant or category.
 */
public class ImageInfo implements Parcelable {

    private String imageId;
    private String src;
    private String originalSrc;

    public ImageInfo() {
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setOriginalSrc(String originalSrc) {
        this.originalSrc = originalSrc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order imageId, src, originalSrc must match the constructor's reads. Because all
        // three are strings, swapping two lines would silently exchange their values. A null
        // string comes back as null.
        dest.writeString(this.imageId);
        dest.writeString(this.src);
        dest.writeString(this.originalSrc);
    }

    protected ImageInfo(Parcel in) {
        this.imageId = in.readString();
        this.src = in.readString();
        this.originalSrc = in.readString();
    }

    /**
     * CategoryModel, ProductModel and Variant all rely on this CREATOR, both for single images and
     * for typed lists of images.
     */
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
