/*
 * Holds one selectable value of a filter or input: label, input type, value, id, required flag,
 * default values, display view, position, a map from string keys to string lists, and an enabled
 * flag. It is Parcelable. writeToParcel and the Parcel constructor share one field order, and the
 * map travels as a Java-serialized object inside the parcel.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterValueModel implements Parcelable {

	private String label;
	private String input_type;
	/**
	 * Starts as the empty string, but a null value that is parceled comes back as null. The
	 * default therefore holds only for objects built with the no-arg constructor.
	 */
	private String value = "";
	private String id;
	private boolean required;
	private String default_values;
	private String display_view;
	private int position;
	/**
	 * HashMap and ArrayList both implement Serializable, which lets writeSerializable handle the
	 * whole structure. Deserializing builds new map and list objects, so the rebuilt map is
	 * separate from the one written.
	 */
	private HashMap<String, ArrayList<String>> mapping;
	private boolean is_enabled;

	public FilterValueModel() {
	}

	public HashMap<String, ArrayList<String>> getMapping() {
		return mapping;
	}

	public void setMapping(HashMap<String, ArrayList<String>> mapping) {
		this.mapping = mapping;
	}


	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getInput_type() {
		return input_type;
	}

	public void setInput_type(String input_type) {
		this.input_type = input_type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefault_values() {
		return default_values;
	}

	public void setDefault_values(String default_values) {
		this.default_values = default_values;
	}

	public String getDisplay_view() {
		return display_view;
	}

	public void setDisplay_view(String display_view) {
		this.display_view = display_view;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isIs_enabled() {
		return is_enabled;
	}

	public void setIs_enabled(boolean is_enabled) {
		this.is_enabled = is_enabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.label);
		dest.writeString(this.input_type);
		dest.writeString(this.value);
		dest.writeString(this.id);
		dest.writeByte(this.required ? (byte) 1 : (byte) 0);
		dest.writeString(this.default_values);
		dest.writeString(this.display_view);
		dest.writeInt(this.position);
		// A null map is written as a null marker, and readSerializable then returns null.
		dest.writeSerializable(this.mapping);
		dest.writeByte(this.is_enabled ? (byte) 1 : (byte) 0);
	}

	protected FilterValueModel(Parcel in) {
		this.label = in.readString();
		this.input_type = in.readString();
		this.value = in.readString();
		this.id = in.readString();
		this.required = in.readByte() != 0;
		this.default_values = in.readString();
		this.display_view = in.readString();
		this.position = in.readInt();
		// The stream yields a plain Object and the generic types are not checked at runtime, so a
		// map with other element types would fail only when its entries are used.
		this.mapping = (HashMap<String, ArrayList<String>>) in.readSerializable();
		this.is_enabled = in.readByte() != 0;
	}

	public static final Parcelable.Creator<FilterValueModel> CREATOR = new Parcelable.Creator<FilterValueModel>() {
		@Override
		public FilterValueModel createFromParcel(Parcel source) {
			return new FilterValueModel(source);
		}

		@Override
		public FilterValueModel[] newArray(int size) {
			return new FilterValueModel[size];
		}
	};
}
