/*
 * A Parcelable holder for one address. The fields are filled by the twelve-argument constructor or
 * by the Parcel constructor, and the setters change only id, email and isDefault. writeToParcel
 * writes the twelve constructor fields in parameter order and then email and isDefault, and the
 * Parcel constructor reads them back in the same order. Adding or moving a field therefore means
 * changing both methods together, or every later field is read into the wrong place.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A customer's postal address. A guest's address also carries the guest's email.
 */
public class AddressModel implements Parcelable {

    private String id;
    private String address1;
    private String address2;
    private String phone;
    private String company;
    private String firstName;
    private String lastName;
    private String zip;
    private String country;
    private String city;
    private String province;
    private String countryCode;
    private String email;
    private boolean isDefault;

    public AddressModel() {
    }

    /**
     * The parameter order must match the order writeToParcel uses, because the Parcel constructor
     * passes its reads straight into this constructor. email and isDefault are not set here.
     */
    public AddressModel(String id, String address1, String address2, String phone, String company, String firstName,
                        String lastName, String zip, String country, String city, String province, String countryCode) {
        this.id = id;
        this.address1 = address1;
        this.address2 = address2;
        this.phone = phone;
        this.company = company;
        this.firstName = firstName;
        this.lastName = lastName;
        this.zip = zip;
        this.country = country;
        this.city = city;
        this.province = province;
        this.countryCode = countryCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getPhone() {
        return phone;
    }

    public String getCompany() {
        return company;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    protected AddressModel(Parcel in) {
        // Java evaluates these arguments left to right, so the twelve reads fill id through
        // countryCode in the order they were written.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        // These two are read after the constructor fields, matching their position at the end of
        // writeToParcel.
        email = in.readString();
        isDefault = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(phone);
        dest.writeString(company);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(zip);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(countryCode);
        dest.writeString(email);
        // The boolean is written as a single byte, 1 or 0, and the Parcel constructor reads any
        // non-zero byte as true.
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };
}
