package privaza.android.baselib.model;

/**
 * A customer's postal address.
 */
public class AddressModel {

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
}
