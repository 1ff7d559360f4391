/*
 * Describes one currency (code, name, format, decimal string, exchange rate and a show flag)
 * together with lastUpdatedTime and apiCalled, and passes it between components as a Parcelable.
 * toString gives a compact brace-wrapped summary of four of the string fields only. The parcel
 * layout mixes types in a fixed order that writeToParcel and the Parcel constructor must share.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrencyModel implements Parcelable {

    private String currency_code;
    private String name;
    private String currency_format;
    private String decimal;
    /**
     * Primitive double, so an unset rate reads as 0.0 and never as null.
     */
    private double rate;
    private boolean show;
    /**
     * Stored as a long and written with writeLong. Its unit is whatever the caller supplies, since
     * the class never reads a clock.
     */
    private long lastUpdatedTime;
    private boolean apiCalled;

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public boolean isApiCalled() {
        return apiCalled;
    }

    public void setApiCalled(boolean apiCalled) {
        this.apiCalled = apiCalled;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public void setCurrency_format(String currency_format) {
        this.currency_format = currency_format;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getDecimal() {
        return decimal;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    @Override
    public String toString() {
        // Example: code "USD" with a null name gives {currency_code:'USD',name:'null',...},
        // because string concatenation prints null as the word null. Rate, show, lastUpdatedTime
        // and apiCalled are left out.
        return "{" +
                "currency_code:'" + currency_code + '\'' +
                ",name:'" + name + '\'' +
                ",currency_format:'" + currency_format + '\'' +
                ",decimal:'" + decimal + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.currency_code);
        dest.writeString(this.name);
        dest.writeString(this.currency_format);
        dest.writeString(this.decimal);
        // show is written before rate, the reverse of their declaration order; the reader follows
        // this write order, not the field list.
        dest.writeByte(this.show ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.rate);
        dest.writeLong(this.lastUpdatedTime);
        dest.writeByte(this.apiCalled ? (byte) 1 : (byte) 0);
    }

    public CurrencyModel() {
    }

    /**
     * Reads four strings, then a byte, a double, a long and a byte, the exact sequence written
     * above.
     */
    protected CurrencyModel(Parcel in) {
        this.currency_code = in.readString();
        this.name = in.readString();
        this.currency_format = in.readString();
        this.decimal = in.readString();
        this.show = in.readByte() != 0;
        this.rate = in.readDouble();
        this.lastUpdatedTime = in.readLong();
        this.apiCalled = in.readByte() != 0;
    }

    public static final Creator<CurrencyModel> CREATOR = new Creator<CurrencyModel>() {
        @Override
        public CurrencyModel createFromParcel(Parcel source) {
            return new CurrencyModel(source);
        }

        @Override
        public CurrencyModel[] newArray(int size) {
            return new CurrencyModel[size];
        }
    };
}
