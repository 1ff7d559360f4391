/*
 * Holds image display settings (a view type, an alignment type and a pixel width) and makes them
 * Parcelable. It writes the two strings and then the int, the same order the Parcel constructor
 * reads them back.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageConfigModel implements Parcelable {

	private String image_view_type;
	private String image_alignment_type;
	/**
	 * An int, so it is 0 until set or read from a parcel.
	 */
	private int half_width_px;

	public String getImage_view_type() {
		return image_view_type;
	}

	public void setImage_view_type(String image_view_type) {
		this.image_view_type = image_view_type;
	}

	public String getImage_alignment_type() {
		return image_alignment_type;
	}

	public void setImage_alignment_type(String image_alignment_type) {
		this.image_alignment_type = image_alignment_type;
	}

	public int getHalf_width_px() {
		return half_width_px;
	}

	public void setHalf_width_px(int half_width_px) {
		this.half_width_px = half_width_px;
	}

	@Override
	public String toString() {
		// The int is wrapped in single quotes like the strings; with only the width set to 120 it
		// prints {image_view_type:'null',image_alignment_type:'null',half_width_px:'120'}.
		return "{" +
				"image_view_type:'" + image_view_type + '\'' +
				",image_alignment_type:'" + image_alignment_type + '\'' +
				",half_width_px:'" + half_width_px + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.image_view_type);
		dest.writeString(this.image_alignment_type);
		dest.writeInt(this.half_width_px);
	}

	public ImageConfigModel() {
	}

	protected ImageConfigModel(Parcel in) {
		this.image_view_type = in.readString();
		this.image_alignment_type = in.readString();
		this.half_width_px = in.readInt();
	}

	public static final Parcelable.Creator<ImageConfigModel> CREATOR = new Parcelable.Creator<ImageConfigModel>() {
		@Override
		public ImageConfigModel createFromParcel(Parcel source) {
			return new ImageConfigModel(source);
		}

		@Override
		public ImageConfigModel[] newArray(int size) {
			return new ImageConfigModel[size];
		}
	};
}
