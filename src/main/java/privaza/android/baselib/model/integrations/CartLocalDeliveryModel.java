/*
 * Holds the delivery slot service URL, the chosen date and the loaded slots. Being Serializable
 * lets it sit in an IntegrationsModel's detailsObject without breaking that object's
 * serialization.
 */
package privaza.android.baselib.model.integrations;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The local-delivery integration of the cart: the time slot service URL, the date the customer
 * picked and the slots loaded for it.
 */
public class CartLocalDeliveryModel implements Serializable {

    private String url;
    private String selected_date;
    /**
     * An ArrayList of strings, so it serializes along with the rest. It stays null until
     * setTimeListArrayList is called.
     */
    private ArrayList<String> timeListArrayList;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSelected_date() {
        return selected_date;
    }

    public void setSelected_date(String selected_date) {
        this.selected_date = selected_date;
    }

    public void setTimeListArrayList(ArrayList<String> timeListArrayList) {
        this.timeListArrayList = timeListArrayList;
    }
}
