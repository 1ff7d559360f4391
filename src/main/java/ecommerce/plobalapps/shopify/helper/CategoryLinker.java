package ecommerce.plobalapps.shopify.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import privaza.android.baselib.model.CategoryModel;

/**
 * Links categories to the store's collections: tags, handles and date spans.
 */
public class CategoryLinker {

    private final Context context;

    public CategoryLinker(Context context) {
        this.context = context;
    }

    /** Whole units from start to end, e.g. 10 days 12 hours in DAYS gives 10. */
    public static long daysBetween(Date start, Date end, TimeUnit unit) {
        return unit.convert(end.getTime() - start.getTime(), TimeUnit.MILLISECONDS);
    }

    /** The tags as given, in order. */
    public ArrayList<String> toTagList(String[] tags) {
        return new ArrayList<>(Arrays.asList(tags));
    }

    /**
     * Reads a collection link ("/collections/handle" or "/collections/handle/tag1+tag2") into the
     * category's handle and tags; other links leave the category unchanged.
     */
    public void linkCategory(CategoryModel category, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        List<String> segments = Uri.parse(url).getPathSegments();
        int at = segments.indexOf("collections");
        if (at < 0 || at + 1 >= segments.size()) {
            return;
        }
        category.setHandle(segments.get(at + 1));
        if (at + 2 < segments.size()) {
            String tags = segments.get(at + 2);
            category.setTags(tags);
            category.setTagsForCategory(toTagList(tags.split("\\+")));
        }
    }
}
