package privaza.android.baselib.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.clevertap.android.sdk.CleverTapAPI;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;

/**
 * The app's in-memory shop state: the home and promotional banners.
 */
public class CartManager {

    private static CartManager instance;
    private final ArrayList<BannerModel> homeBanners = new ArrayList<>();
    private final ArrayList<BannerModel> promoBanners = new ArrayList<>();

    private CartManager() {
    }

    public static synchronized CartManager getInstance(Context context) {
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }

    public ArrayList<BannerModel> getHomeBanners() {
        return homeBanners;
    }

    public ArrayList<BannerModel> getPromoBanners() {
        return promoBanners;
    }

    // The signed-in customer's addresses, the address an add, update or delete works on, and the
    // engagement SDK's client.
    private static CleverTapAPI cleverTap;
    private List<AddressModel> addresses = new ArrayList<>();
    private AddressModel defaultAddress;

    public static synchronized CleverTapAPI getCleverTap(Context context) {
        if (cleverTap == null) {
            cleverTap = new CleverTapAPI();
        }
        return cleverTap;
    }

    public List<AddressModel> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<AddressModel> addresses) {
        this.addresses = addresses;
    }

    public void clearAddresses() {
        addresses = new ArrayList<>();
        defaultAddress = null;
    }

    public AddressModel getDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(AddressModel defaultAddress) {
        this.defaultAddress = defaultAddress;
    }
}
