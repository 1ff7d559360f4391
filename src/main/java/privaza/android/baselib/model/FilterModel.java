/*
 * Represents one filter with an id, name, type, its list of FilterValueModel options, the chosen
 * subset and a separate selected-count, and supports both parceling and shallow cloning.
 * writeToParcel and the Parcel constructor share one order. The two lists are written as typed
 * lists and rebuilt through FilterValueModel.CREATOR.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FilterModel implements Parcelable, Cloneable {
	private String id;
	private String name;
	private String type;


	private ArrayList<FilterValueModel> values;
	private ArrayList<FilterValueModel> selectedValues;

	/**
	 * Plain counter starting at 0. Nothing in this class recomputes it from selectedValues, so it
	 * changes only through its setter or a parcel.
	 */
	private int values_selected_count = 0;

	public FilterModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}



	public ArrayList<FilterValueModel> getValues() {
		return values;
	}

	public void setValues(ArrayList<FilterValueModel> values) {
		this.values = values;
	}

	public int getValues_selected_count() {
		return values_selected_count;
	}

	public void setValues_selected_count(int values_selected_count) {
		this.values_selected_count = values_selected_count;
	}

	/**
	 * Returns a shallow copy of this filter.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies field by field, so the copy shares the same values and
		// selectedValues lists; adding to a list through one filter shows up in both.
		return super.clone();
	}

	public ArrayList<FilterValueModel> getSelectedValues() {
		return selectedValues;
	}

	public void setSelectedValues(ArrayList<FilterValueModel> selectedValues) {
		this.selectedValues = selectedValues;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.type);
		// A null list is written as length -1, and createTypedArrayList turns it back into null;
		// an empty list stays empty.
		dest.writeTypedList(this.values);
		dest.writeTypedList(this.selectedValues);
		dest.writeInt(this.values_selected_count);
	}

	protected FilterModel(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.type = in.readString();
		this.values = in.createTypedArrayList(FilterValueModel.CREATOR);
		this.selectedValues = in.createTypedArrayList(FilterValueModel.CREATOR);
		this.values_selected_count = in.readInt();
	}

	public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
		@Override
		public FilterModel createFromParcel(Parcel source) {
			return new FilterModel(source);
		}

		@Override
		public FilterModel[] newArray(int size) {
			return new FilterModel[size];
		}
	};
}
