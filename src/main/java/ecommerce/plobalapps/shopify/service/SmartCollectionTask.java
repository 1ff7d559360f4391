/*
 * Reuses CustomCollectionTask's request and reply unchanged, overriding only the request type and
 * the key collectionsKey returns.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.common.LibConstants;

/**
 * Fetches the shop's smart (rule-based) collections as categories; replies as CustomCollectionTask.
 */
public class SmartCollectionTask extends CustomCollectionTask {

    public SmartCollectionTask(int what, Messenger replyTo, Context context) {
        super(what, replyTo, context);
    }

    @Override
    int requestType() {
        return LibConstants.REQUEST_TYPE.SMART_COLLECTION_REQUEST;
    }

    @Override
    String collectionsKey() {
        // This key is what distinguishes the reply from the custom-collection one.
        return "smart_collections";
    }
}
