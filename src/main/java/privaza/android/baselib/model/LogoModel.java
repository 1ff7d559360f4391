/*
 * Carries a logo's path, a position string, a type string and a show flag, and flattens them into
 * a Parcel. writeToParcel writes the three strings and then the flag, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LogoModel implements Parcelable {
    private String logo_path, position,type;
    private boolean show;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The three strings and the flag byte must keep this order, which the Parcel constructor
     * mirrors. show is stored as 1 or 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.logo_path);
        dest.writeString(this.position);
        dest.writeString(this.type);
        dest.writeByte(this.show ? (byte) 1 : (byte) 0);
    }

    public LogoModel() {
    }

    protected LogoModel(Parcel in) {
        this.logo_path = in.readString();
        this.position = in.readString();
        this.type = in.readString();
        // Any non-zero byte restores show as true.
        this.show = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LogoModel> CREATOR = new Parcelable.Creator<LogoModel>() {
        public LogoModel createFromParcel(Parcel source) {
            return new LogoModel(source);
        }

        public LogoModel[] newArray(int size) {
            return new LogoModel[size];
        }
    };
}
