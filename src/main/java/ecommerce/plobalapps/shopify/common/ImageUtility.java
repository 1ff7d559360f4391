/*
 * A single static helper that puts a size suffix before the extension of an image URL's file name
 * and keeps any query string as it is.
 */
package ecommerce.plobalapps.shopify.common;

import android.text.TextUtils;

/**
 * Builds the URL of a resized copy of a store image: the store's image server serves a copy for a
 * file name ending in "_WIDTHxHEIGHT", optionally "_CROP" and "@SCALE", before the extension.
 */
public class ImageUtility {

    /**
     * For example "https://img.example/a/shirt.jpg?v=3" with 300, 450, "crop_top" and "2x" gives
     * "https://img.example/a/shirt_300x450_crop_top@2x.jpg?v=3". A URL whose file name has no
     * extension is returned as it is.
     */
    public static String getSizedImageUrl(String url, int width, int height, String crop, String scale) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // The query string is split off first, so a dot inside it, as in "?v=1.2", is not taken
        // for the extension.
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        String rest = query < 0 ? "" : url.substring(query);
        int dot = path.lastIndexOf('.');
        // This covers both a path with no dot, where -1 is never above the slash index, and a dot
        // that sits only in a directory name, as in "/a.b/file".
        if (dot <= path.lastIndexOf('/')) {
            return url;
        }
        // Width and height are written as they stand, so 0 and 0 give "_0x0".
        String size = "_" + width + "x" + height;
        if (!TextUtils.isEmpty(crop)) {
            size = size + "_" + crop;
        }
        if (!TextUtils.isEmpty(scale)) {
            size = size + "@" + scale;
        }
        return path.substring(0, dot) + size + path.substring(dot) + rest;
    }
}
