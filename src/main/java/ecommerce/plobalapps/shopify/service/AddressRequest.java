/*
 * Reads the guest's address list as JSON from private preferences, keyed by the address's email.
 * It then changes the list according to the tag and writes it back, publishes it to CartManager,
 * and replies on the messenger. A list tag skips all writing, so it only reads and publishes. Any
 * failure, including a failed reply, goes to ErrorReporter, and no reply is sent.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ecommerce.plobalapps.shopify.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;

/**
 * A guest's addresses, kept on the device under the guest's email: list, add, update (tag_update)
 * or delete one. Like AddressBookLoader it puts the list into CartManager and replies with what,
 * REQUEST_STATUS true and the tag.
 */
public class AddressRequest {
    private static final String GUEST_ADDRESSES = "guest_addresses";
    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    private AddressModel address;
    private String tag;

    public AddressRequest(int what, Messenger replyTo, Context context, AddressModel address, String tag) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.address = address;
        this.tag = tag;
    }

    public void send() {
        try {
            SharedPreferences preferences = context.getSharedPreferences(GUEST_ADDRESSES, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // A missing key yields "[]", so the first add for an email starts from an empty list
            // rather than null.
            List<AddressModel> addresses = gson.fromJson(preferences.getString(address.getEmail(), "[]"),
                    new TypeToken<ArrayList<AddressModel>>() { }.getType());
            if (!tag.equalsIgnoreCase(context.getString(R.string.list))) {
                // An update or delete finds the stored address by id; an add gets a new id.
                for (int i = 0; i < addresses.size(); i++) {
                    // Removing the match first lets an update replace the stored entry instead of
                    // duplicating it. The break stops at the first match, so at most one entry is
                    // removed, and an id that matches nothing removes nothing.
                    if (addresses.get(i).getId().equals(address.getId())) {
                        addresses.remove(i);
                        break;
                    }
                }
                if (tag.equalsIgnoreCase(context.getString(R.string.add))) {
                    // The new id is set only after the search, so an add never replaces an
                    // existing entry.
                    address.setId(UUID.randomUUID().toString());
                }
                // For delete, the match is already gone and nothing is put back. Add, update and
                // any other non-list tag append the address at the end, so an updated address
                // moves to the last position.
                if (!tag.equalsIgnoreCase(context.getString(R.string.delete))) {
                    addresses.add(address);
                }
                // commit writes synchronously, so the stored list is saved before the reply goes
                // out.
                preferences.edit().putString(address.getEmail(), gson.toJson(addresses)).commit();
            }
            // CartManager is set even for a list request, so callers read the addresses there
            // rather than from the reply.
            CartManager.getInstance(context).setAddresses(addresses);

            Message message = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", tag);
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
