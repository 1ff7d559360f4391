/*
 * Holds a colour scheme and moves it through an Android Parcel. The scheme is five colours stored
 * as strings (background, text, secondary background, secondary text and icon), plus a nested
 * LogoModel and a flag for showing text. writeToParcel writes the five colour strings, then the
 * logo, then the flag, and the Parcel constructor, reached through CREATOR, reads them back in
 * that order. The logo is rebuilt by LogoModel's own Parcel code.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemeModel implements Parcelable {
    /**
     * Colour values are kept as plain strings. Nothing here parses or checks them, so their format
     * is whatever callers store.
     */
    private String bg_color,text_color,secondary_bg_color,secondary_text_color, icon_color;
    private LogoModel logoModel;
    private boolean showText;
    public String getSecondary_bg_color() {
        return secondary_bg_color;
    }

    public void setSecondary_bg_color(String secondary_bg_color) {
        this.secondary_bg_color = secondary_bg_color;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public void setIcon_color(String icon_color) {
        this.icon_color = icon_color;
    }

    public LogoModel getLogoModel() {
        return logoModel;
    }

    public void setLogoModel(LogoModel logoModel) {
        this.logoModel = logoModel;
    }

    public String getSecondary_text_color() {
        return secondary_text_color;
    }

    public void setSecondary_text_color(String secondary_text_color) {
        this.secondary_text_color = secondary_text_color;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The five string writes share one type, so reordering them on only one side would put colours
     * into the wrong fields without any error.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bg_color);
        dest.writeString(this.text_color);
        dest.writeString(this.secondary_bg_color);
        dest.writeString(this.secondary_text_color);
        dest.writeString(this.icon_color);
        dest.writeParcelable(this.logoModel, flags);
        dest.writeByte(this.showText ? (byte) 1 : (byte) 0);
    }

    public ThemeModel() {
    }

    protected ThemeModel(Parcel in) {
        this.bg_color = in.readString();
        this.text_color = in.readString();
        this.secondary_bg_color = in.readString();
        this.secondary_text_color = in.readString();
        this.icon_color = in.readString();
        // Uses LogoModel's class loader so its CREATOR can be located when the nested logo is
        // read.
        this.logoModel = in.readParcelable(LogoModel.class.getClassLoader());
        this.showText = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ThemeModel> CREATOR = new Parcelable.Creator<ThemeModel>() {
        public ThemeModel createFromParcel(Parcel source) {
            return new ThemeModel(source);
        }

        public ThemeModel[] newArray(int size) {
            return new ThemeModel[size];
        }
    };
}
