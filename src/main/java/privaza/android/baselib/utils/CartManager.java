package privaza.android.baselib.utils;

import android.content.Context;

import java.util.ArrayList;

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
}
