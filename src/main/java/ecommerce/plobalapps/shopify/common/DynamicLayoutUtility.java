/*
 * Turns a JSON layout description into LayoutModel lists for a dynamically built screen.
 * getCategoryElementsList walks the entries and keeps only those whose "show" is true. It fills
 * "promo" entries with banners from getBannerList and "category" entries with a CategoryModel from
 * parseCategory. For "group" categories, parseCategory calls getCategoryElementsList again on
 * their "items", so nesting in the JSON becomes nesting of models. getCategoryThemeConfig
 * separately maps a theme object to a CategoryConfigModel. Every parser catches its own
 * exceptions: the list parsers and parseCategory return whatever they built before the failure,
 * while getCategoryThemeConfig returns null.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.helper.CategoryLinker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ThemeModel;

/**
 * Stateless helper reached through a lazily created singleton; the only field is the instance
 * itself.
 */
public class DynamicLayoutUtility {

    private DynamicLayoutUtility() {

    }

    private static DynamicLayoutUtility instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DynamicLayoutUtility getInstance() {
        if (instance == null) {
            instance = new DynamicLayoutUtility();
        }

        return instance;
    }


    /**
     * Returns one LayoutModel per visible entry, in array order. Entries whose type is neither
     * "promo" nor "category" are still added, carrying only type, limit and layout_id. Any
     * exception, including a null categoryArray, ends the loop, and the entries added so far are
     * returned. parent_id only reaches the category models built here.
     */
    public ArrayList<LayoutModel> getCategoryElementsList(Context mContext, JSONArray categoryArray, String parent_id) {

        ArrayList<LayoutModel> layoutModelList = new ArrayList<>();
        try {
            Utility mUtility = Utility.getInstance(mContext);
            CategoryLinker categoryLinker = new CategoryLinker(mContext);
            for (int i = 0; i < categoryArray.length(); i++) {
                LayoutModel layoutModel = new LayoutModel();
                JSONObject layoutObject = categoryArray.getJSONObject(i);

                // Defaulting to "" instead of null keeps the string switch below from throwing; ""
                // matches no case, so an untyped entry gets no list or category.
                String category_type = "";
                if (!layoutObject.isNull("type")) {
                    category_type = layoutObject.getString("type");
                    layoutModel.setType(category_type);
                }




                // A missing or JSON-null limit becomes 0.
                int limit = (!layoutObject.isNull("limit")) ? layoutObject.getInt("limit") : 0;
                layoutModel.setLimit(limit);


                String layout_id = "";
                if (!layoutObject.isNull("layout_id")) {
                    layout_id = layoutObject.getString("layout_id");
                }
                layoutModel.setLayout_id(layout_id);

                // A missing or null "show" counts as hidden, so only entries with an explicit true
                // are kept. Fields read above are simply discarded for hidden entries.
                boolean isVisible = (!layoutObject.isNull("show")) ? layoutObject.getBoolean("show") : false;

                if (!isVisible) {
                    continue;
                }

                switch (category_type) {
                    case "promo":
                        layoutModel.setList(
                                getBannerList(mContext, mUtility, categoryLinker, layoutObject));

                        if (layoutModel.getList() == null) {
                            layoutModel.setLimit(0);
                        } else {
                            // Clamps the limit to the number of banners actually kept, e.g. limit
                            // 5 with 3 surviving banners becomes 3; a limit already at or below
                            // the size is left alone.
                            int size = layoutModel.getList().size();
                            if (layoutModel.getLimit() > size) {
                                layoutModel.setLimit(size);
                            }
                        }
                        break;

                    case "category":
                        // The position is the index in the full array, hidden entries included, so
                        // positions can have gaps: if entry 1 is hidden, the kept categories get 0
                        // and 2.
                        layoutModel.setCategoryModel(
                                parseCategory(mContext, i, layoutObject, parent_id));
                        break;
                }
                layoutModelList.add(layoutModel);

            }

        } catch (Exception ex) {
        }

        return layoutModelList;
    }

    /**
     * Builds one CategoryModel from a layout entry. Fields are filled in order until something
     * throws, so a bad field leaves the later fields unset rather than failing the whole layout.
     */
    private CategoryModel parseCategory(Context mContext, int position, JSONObject catObject, String parentId) {
        CategoryModel mCategoryModel = new CategoryModel();
        mCategoryModel.setPosition(position);
        try {

            String link_type = "";
            if (!catObject.isNull("link_type")) {

                link_type = catObject.getString("link_type");
                // url and page links are both shown in a webview
                if (link_type.equals("url") || link_type.equals("page")) {
                    // Both link types are replaced by the webview string resource, so all later
                    // comparisons see that value instead of "url" or "page".
                    link_type = mContext.getString(R.string.webview);
                }
            }
            mCategoryModel.setCategoryType(link_type);
            String category_id = "";
            // The id stays "" when absent or null.
            if (!catObject.isNull("id"))
                category_id = catObject.getString("id");

            // For webview categories the id is also stored as tags.
            if (mCategoryModel.getCategoryType().equals(mContext.getString(R.string.webview))) {
                mCategoryModel.setTags(category_id);
            }

            mCategoryModel.setCategory_id(category_id);
            String category_title = (!catObject.isNull("title")) ? catObject.getString("title") : "";
            mCategoryModel.setCategory_name(category_title);

            if (!catObject.isNull("subtitle")) {
                String sub_title = catObject.getString("subtitle");
                mCategoryModel.setSub_title(sub_title);
            }


            if (!catObject.isNull("tags")) {

                String tags_string = catObject.getString("tags");
                if (!TextUtils.isEmpty(tags_string)) {
                    // Lowercases first and splits on bare commas without trimming, e.g. "Sale,
                    // New" gives "sale" and " new".
                    String[] tags_array = tags_string.toLowerCase().split(",");
                    CategoryLinker mLinker = new CategoryLinker(mContext);
                    mCategoryModel.setTagsForCategory(mLinker.toTagList(tags_array));
                }

            }

            if (!catObject.isNull("thumbnail_url")) {
                String url = catObject.getString("thumbnail_url");
                ImageInfo image = new ImageInfo();
                image.setSrc(url);
                mCategoryModel.setImageInfo(image);
            }

            String sort_type = (!catObject.isNull("sort_type")) ? catObject.getString("sort_type") : "";

            mCategoryModel.setSortOrder(sort_type);


            // Only "group" categories recurse. Their items are parsed as a nested layout list,
            // with this category's id as the parent id, and the group keeps the caller's parentId.
            // Every other type is marked "-1".
            if (mCategoryModel.getCategoryType().equals("group")) {

                // Uses has rather than isNull, so a missing "items" gives an empty array and no
                // recursion.
                JSONArray sub_categories = catObject.has("items") ? catObject.getJSONArray("items") : new JSONArray();
                if (sub_categories.length() > 0) {

                    ArrayList<LayoutModel> categoryModelList = getCategoryElementsList(mContext, sub_categories, mCategoryModel.getCategory_id());
                    mCategoryModel.setSubCategorieLayoutModels(categoryModelList);
                }
                mCategoryModel.setParent_id(parentId);
            } else {
                //No parent
                mCategoryModel.setParent_id("-1");
            }
        } catch (Exception ex) {
        }

        return mCategoryModel;
    }


    /**
     * Returns null for null input or for any failed read, e.g. a non-boolean
     * show_thumbnail_on_root. Colors are copied as plain strings, with title_color, subtitle_color
     * and nav_icon_color stored as text, secondary text and icon colors.
     */
    public CategoryConfigModel getCategoryThemeConfig(JSONObject obj) {
        if (obj != null) {

            try {
                CategoryConfigModel mCategoryConfigModel = new CategoryConfigModel();
                ThemeModel model = new ThemeModel();

                if (!obj.isNull("bg_color")) {
                    model.setBg_color(obj.getString("bg_color"));
                }
                if (!obj.isNull("title_color")) {
                    model.setText_color(obj.getString("title_color"));
                }
                if (!obj.isNull("subtitle_color")) {
                    model.setSecondary_text_color(obj.getString("subtitle_color"));
                }
                if (!obj.isNull("nav_icon_color")) {
                    model.setIcon_color(obj.getString("nav_icon_color"));
                }
                if (!obj.isNull("show_thumbnail_on_root")) {
                    mCategoryConfigModel.setShow_thumbnail_on_root(obj.getBoolean("show_thumbnail_on_root"));
                }
                if (!obj.isNull("show_thumbnail_on_children")) {
                    mCategoryConfigModel.setShow_thumbnail_on_children(obj.getBoolean("show_thumbnail_on_children"));
                }
                if (!obj.isNull("thumbnail_type")) {
                    mCategoryConfigModel.setThumbnail_type(obj.getString("thumbnail_type"));
                }
                if (!obj.isNull("thumbnail_view_type")) {
                    mCategoryConfigModel.setThumbnail_view_type(obj.getString("thumbnail_view_type"));
                }

                mCategoryConfigModel.setTheme_model(model);
                return mCategoryConfigModel;

            } catch (Exception ex) {
            }

        }

        return null;
    }


    /**
     * Parses the "data" array of a promo entry; if "data" is missing, the exception is caught and
     * an empty list is returned. A banner is dropped when its image_url is empty, when its end
     * time has passed, or when "show" is not true. These checks run in that order.
     */
    public ArrayList<BannerModel> getBannerList(Context mContext, Utility mUtility, CategoryLinker linker, JSONObject layoutObject) {
        ArrayList<BannerModel> bannerModelList = new ArrayList<BannerModel>();
        try {


            JSONArray banners_array = layoutObject.getJSONArray("data");

            int banner_position = 0;
            for (int j = 0; j < banners_array.length(); j++) {
                JSONObject js_obj = banners_array.getJSONObject(j);
                BannerModel banner_model = new BannerModel();

                String banner_name = (!js_obj.isNull("title")) ? js_obj.getString("title") : "";
                banner_model.setBanner_name(banner_name);

                String banner_id = (!js_obj.isNull("banner_id")) ? js_obj.getString("banner_id") : "";
                banner_model.setBanner_id(banner_id);

                String banner_image = (!js_obj.isNull("image_url")) ? js_obj.getString("image_url") : "";

                // Banners without an image are skipped before any further fields are read.
                if (TextUtils.isEmpty(banner_image)) {
                    continue;
                }

                // This URL may be rewritten below for category banners whose image path is
                // relative.
                banner_model.setBanner_url(banner_image);
                String url = (!js_obj.isNull("url")) ? js_obj.getString("url") : "";

                String web_url = (!js_obj.isNull("web_url")) ? js_obj.getString("web_url") : "";
                banner_model.setWeb_url(web_url);

                String sort_order = (!js_obj.isNull("sort_order")) ? js_obj.getString("sort_order") : "";

                String type_of_banner = (!js_obj.isNull("link_type")) ? js_obj.getString("link_type") : "";
                banner_model.setType_of_banner(type_of_banner);

                String view_type = (!js_obj.isNull("view_type")) ? js_obj.getString("view_type") : "";
                banner_model.setView_type(view_type);
                if (!js_obj.isNull("image_type")) {
                    String image_type = js_obj.getString("image_type");
                    banner_model.setImage_type(image_type);
                }

                if (!js_obj.isNull("handle")) {
                    String handle = js_obj.getString("handle");
                }

                if (!js_obj.isNull("tags")) {
                    String tags = js_obj.getString("tags");
                }

                if (!js_obj.isNull("start_time")) {
                    String start_time = js_obj.getString("start_time");
                    banner_model.setStart_time(start_time);

                }

                if (!js_obj.isNull("end_time")) {
                    String end_time = js_obj.getString("end_time");
                    banner_model.setEnd_time(end_time);

                    if (!TextUtils.isEmpty(end_time)) {
                        // skip banners whose end time (epoch millis) has already passed
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            TimeZone timeZone = TimeZone.getTimeZone("GMT");
                            simpleDateFormat.setTimeZone(timeZone);
                            String dateStr = simpleDateFormat.format(Long.parseLong(end_time));
                            Date d = simpleDateFormat.parse(dateStr);
                            // getTime returns the current instant, so the time zone passed here
                            // does not change the comparison.
                            Calendar cal = Calendar.getInstance(timeZone);
                            if (cal.getTime().after(d)) {
                                continue;
                            }
                        } catch (Exception ex) {
                        }

                    }

                }


                // As with layout entries, a missing "show" hides the banner.
                boolean isBannerVisible = (!js_obj.isNull("show")) ? js_obj.getBoolean("show") : false;

                if (!isBannerVisible) {
                    continue;
                }
                // The counter only advances for kept banners, so positions run 0..n-1 with no
                // gaps.
                banner_model.setPosition(banner_position);
                banner_position++;

                // Compared case-insensitively against string resources; matching banners get a
                // child CategoryModel whose position is the raw array index j, unlike the
                // contiguous banner position.
                if (type_of_banner.equalsIgnoreCase(mContext.getString(R.string.category)) || type_of_banner.equalsIgnoreCase(mContext.getString(R.string.sub_categories))) {

                    CategoryModel childCategory = new CategoryModel();
                    childCategory.setCategory_id(banner_id);
                    childCategory.setCategory_name(banner_name);
                    childCategory.setIsAvailable(true);
                    childCategory.setPosition(j);
                    childCategory.setSortOrder(sort_order);

                    if (banner_image.startsWith("http://") || banner_image.startsWith("https://")) {
                        banner_model.setBanner_url(banner_image);
                    } else {
                        // A relative image path gets the scheme resource, "://" and the shop URL
                        // prepended; no separator is added, so the path must supply its own
                        // leading slash, e.g. "/img/a.png".
                        banner_model.setBanner_url(mContext.getString(R.string.shop_url_scheme) + "://" + mUtility.getShop_url() + banner_image);
                    }

                    linker.linkCategory(childCategory, url);
                    banner_model.setCategoryModel(childCategory);
                }


                // Always true at this point, since hidden banners were skipped above.
                banner_model.setIsAvailable(isBannerVisible);

                bannerModelList.add(banner_model);


            }

        } catch (Exception ex) {
        }

        return bannerModelList;

    }


}
