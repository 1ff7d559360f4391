/*
 * Carries display settings for a category: a nested theme, two flags about showing thumbnails at
 * root and child level, and two thumbnail type strings. The setters replace fields as given.
 * writeToParcel and the Parcel constructor share one fixed field order: theme first, then the two
 * flags as bytes, then the two strings.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryConfigModel implements Parcelable {

    /**
     * Nested Parcelable written first; a null theme is written as a null marker and restored as
     * null.
     */
    private ThemeModel theme_model;
    private boolean show_thumbnail_on_root;
    private boolean show_thumbnail_on_children;
    private String thumbnail_type;
    private String thumbnail_view_type;

    public String getThumbnail_type() {
        return thumbnail_type;
    }

    public void setThumbnail_type(String thumbnail_type) {
        this.thumbnail_type = thumbnail_type;
    }

    public ThemeModel getTheme_model() {
        return theme_model;
    }

    public void setTheme_model(ThemeModel theme_model) {
        this.theme_model = theme_model;
    }

    public boolean isShow_thumbnail_on_root() {
        return show_thumbnail_on_root;
    }

    public void setShow_thumbnail_on_root(boolean show_thumbnail_on_root) {
        this.show_thumbnail_on_root = show_thumbnail_on_root;
    }

    public boolean isShow_thumbnail_on_children() {
        return show_thumbnail_on_children;
    }

    public void setShow_thumbnail_on_children(boolean show_thumbnail_on_children) {
        this.show_thumbnail_on_children = show_thumbnail_on_children;
    }

    public String getThumbnail_view_type() {
        return thumbnail_view_type;
    }

    public void setThumbnail_view_type(String thumbnail_view_type) {
        this.thumbnail_view_type = thumbnail_view_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.theme_model, flags);
        // Each flag takes one byte, 1 for true and 0 for false, and the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.show_thumbnail_on_root ? (byte) 1 : (byte) 0);
        dest.writeByte(this.show_thumbnail_on_children ? (byte) 1 : (byte) 0);
        dest.writeString(this.thumbnail_type);
        dest.writeString(this.thumbnail_view_type);
    }

    public CategoryConfigModel() {
    }

    /**
     * Must read in the same order writeToParcel writes. Both booleans are single bytes, so
     * swapping their reads would silently exchange the root and child settings without any error.
     */
    protected CategoryConfigModel(Parcel in) {
        this.theme_model = in.readParcelable(ThemeModel.class.getClassLoader());
        this.show_thumbnail_on_root = in.readByte() != 0;
        this.show_thumbnail_on_children = in.readByte() != 0;
        this.thumbnail_type = in.readString();
        this.thumbnail_view_type = in.readString();
    }

    /**
     * Entry point Android uses to rebuild instances and arrays from a parcel.
     */
    public static final Creator<CategoryConfigModel> CREATOR = new Creator<CategoryConfigModel>() {
        @Override
        public CategoryConfigModel createFromParcel(Parcel source) {
            return new CategoryConfigModel(source);
        }

        @Override
        public CategoryConfigModel[] newArray(int size) {
            return new CategoryConfigModel[size];
        }
    };
}
