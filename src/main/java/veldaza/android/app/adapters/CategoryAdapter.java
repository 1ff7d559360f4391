/*
 * Shows a list of layout entries either as category rows or as strips of promo banners, and opens
 * a screen or web page when one is tapped. getItemViewType sends promo entries with layout id "1"
 * or "square" to view type 1 and every other entry to type 0. onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills it using the theme, thumbnail and padding settings
 * from the shared category config. A tap on a category row goes through the OnItemClickListener
 * set on its holder and picks the next screen from the row's sub-list, category type and parent
 * id. A tap on a banner goes through handleBannerClick. Most branches of both paths send an
 * analytics event, and exceptions are passed to ErrorReporter rather than thrown.
 */
package veldaza.android.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.HashMap;

import veldaza.android.app.R;
import veldaza.android.app.activities.MainActivityContainer;
import veldaza.android.app.activities.ProductActivity;
import veldaza.android.app.activities.ProductDetailsActivity;
import veldaza.android.app.activities.SubCategoryActivity;
import veldaza.android.app.util.AnalyticsTracker;
import veldaza.android.app.util.AppConfigManager;
import veldaza.android.app.util.LogUtil;

import org.json.JSONObject;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.PlobalFunctions;

/**
 * One adapter serves a single list level: isRoot and config are fixed at construction, so every
 * category row in it gets the same thumbnail size, colours and visibility. The layouts list is
 * kept as passed, not copied, so the caller must notify the adapter after changing it.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This context is cast to Activity when a category row is tapped and when a web page is
     * launched from one, so it must be an Activity and not an application context.
     */
    private Context context;

    /**
     * Holds one entry per row. getItemCount returns its size, and both binding and click handling
     * index into it by adapter position.
     */
    private ArrayList<LayoutModel> layouts;

    /**
     * Must be non-null, because the constructor reads its thumbnail type. It supplies the theme
     * colours, the thumbnail rules and the "no_padding" view variant, and it is also parceled into
     * the intent that opens a nested category list.
     */
    private CategoryConfigModel config;

    /**
     * Only the value "circle" changes rendering: thumbnails are then drawn as circular drawables.
     * Any other value shows the plain bitmap. The constructor keeps the default "square" when the
     * config's type is empty.
     */
    private String thumbnailType = "square";

    /**
     * Decides whether the root or the children flag of the config controls thumbnail visibility.
     * It also picks the smaller thumbnail sizes used below the root level.
     */
    private boolean isRoot;

    private AnalyticsTracker analyticsTracker;
    private Picasso picasso;
    /**
     * Used as the base height for promo banner images. For example, a screen 1080 px wide gives
     * 540, and the card margin is then subtracted from it.
     */
    private int screenHalfWidth;
    /**
     * Kept for the custom tab in handleBannerClick, which takes its toolbar colour from the header
     * background colour.
     */
    private PlobalFunctions functions;

    public CategoryAdapter(Context context, ArrayList<LayoutModel> layouts, boolean isRoot, CategoryConfigModel config) {
        this.context = context;
        this.layouts = layouts;
        this.config = config;
        this.isRoot = isRoot;
        analyticsTracker = AnalyticsTracker.getInstance(context);

        // Picasso loads every banner except GIFs, which go through Glide.
        picasso = Picasso.with(context);


        if (!TextUtils.isEmpty(config.getThumbnail_type())) {
            thumbnailType = config.getThumbnail_type();
        }

        functions = PlobalFunctions.getInstance(context.getApplicationContext());
        // Integer division, so an odd width such as 1081 also gives 540.
        this.screenHalfWidth = functions.getScreenWidth()/2;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {

            default:
                if(!TextUtils.isEmpty(config.getThumbnail_view_type()) && config.getThumbnail_view_type().equals("no_padding")){
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_viewtype_category_no_padding_image, parent, false);
                    holder = new CategoryViewHolder(view);
                }else{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_viewtype_category, parent, false);
                    holder = new CategoryViewHolder(view);
                }
                break;

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                holder = new BannerViewHolder(view);
                break;


        }
        return holder;
    }


    @Override
    public int getItemViewType(int position) {
        LayoutModel element = layouts.get(position);
        String type = element.getType();

        int returnType = 0;

        switch (type) {
            case "promo":
                if(element.getLayout_id().equalsIgnoreCase("1")) {
                    returnType = 1;
                }else if(element.getLayout_id().equalsIgnoreCase("square")){
                    returnType = 1;
                }
                break;

            case "category":
                returnType = 0;
                break;


        }

        return returnType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try{
            LayoutModel element = layouts.get(position);
            switch (holder.getItemViewType()) {

                case 0:

                    // These values are captured as finals so that the click listener created below
                    // uses the model of this bind, even after the holder is recycled.
                    final CategoryModel categoryModel = element.getCategoryModel();
                    final String categoryName = categoryModel.getCategory_name();
                    final String parentId = categoryModel.getParent_id();

                    // Used later in the click listener to turn a product-type category into a
                    // ProductModel.
                    AppConfigManager appConfigManager = AppConfigManager.getInstance();
                    final CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;

                    // Setting the sub title
                    if(!TextUtils.isEmpty(categoryModel.getSub_title())){
                        categoryHolder.subTitleView.setVisibility(View.VISIBLE);
                        categoryHolder.subTitleView.setText(categoryModel.getSub_title());
                    }else{
                        // The subtitle is hidden explicitly because a recycled holder may still
                        // show the subtitle of an earlier row.
                        categoryHolder.subTitleView.setVisibility(View.GONE);
                    }



                    if (config != null) {

                        // Color.parseColor throws on a malformed string such as "#12". All four
                        // colours share this one try, so a bad value silently skips the colours
                        // after it. A null theme model also lands in this catch. A well-formed
                        // value such as "#1A2B3C" is applied.
                        try {
                            ThemeModel themeModel = config.getTheme_model();

                            if (!TextUtils.isEmpty(themeModel.getBg_color())) {
                                int bgColor = Color.parseColor(themeModel.getBg_color());
                                categoryHolder.mainLayout.setBackgroundColor(bgColor);
                            }

                            if (!TextUtils.isEmpty(themeModel.getText_color())) {
                                int titleColor = Color.parseColor(themeModel.getText_color());
                                categoryHolder.titleView.setTextColor(titleColor);
                            }

                            if (!TextUtils.isEmpty(themeModel.getSecondary_text_color())) {
                                int subTitleColor = Color.parseColor(themeModel.getSecondary_text_color());
                                categoryHolder.subTitleView.setTextColor(subTitleColor);
                            }

                            // Check if we have icon color available
                            if(!TextUtils.isEmpty(themeModel.getIcon_color())){
                                int iconColor = Color.parseColor(themeModel.getIcon_color());
                                // Setting the group image color
                                categoryHolder.titleGroupImage.setColorFilter(iconColor);
                            }

                        } catch (Exception e) {

                        }
                        // Thumbnail edge in pixels, taken from dimension resources. At the root
                        // level it is 60 by default and 80 with "no_padding"; at other levels it
                        // is 50 and 70 instead.
                        int height = (int) this.context.getResources().getDimension(R.dimen.top_margin_60);
                        if(!TextUtils.isEmpty(config.getThumbnail_view_type()) && config.getThumbnail_view_type().equals("no_padding")){
                            height = (int) this.context.getResources().getDimension(R.dimen.top_margin_80);
                        }

                        // Comes only from isRoot and the config, so it is the same for every row
                        // of this adapter.
                        boolean showThumbnailAtThisLevel;

                        if (this.isRoot) {
                            showThumbnailAtThisLevel = this.config.isShow_thumbnail_on_root();
                        } else {
                            showThumbnailAtThisLevel = this.config.isShow_thumbnail_on_children();
                            height = (int) this.context.getResources().getDimension(R.dimen.top_margin_50);
                            if(!TextUtils.isEmpty(config.getThumbnail_view_type()) && config.getThumbnail_view_type().equals("no_padding")){
                                height = (int) this.context.getResources().getDimension(R.dimen.top_margin_70);
                            }
                        }


                        if (showThumbnailAtThisLevel) {

                            // Width and height are set to the same value so the thumbnail box is
                            // square. This lets the circular drawable fill it evenly.
                            categoryHolder.imageView.getLayoutParams().width = height;
                            categoryHolder.imageView.getLayoutParams().height = height;

                            final ImageInfo imageInfo = categoryModel.getImageInfo();

                            if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                                // Glide decodes the image as a Bitmap and shows the no-image
                                // drawable until the load finishes. The custom target then chooses
                                // between circular and plain display.
                                Glide.with(context).load(imageInfo.getSrc()).asBitmap().placeholder(R.drawable.new_no_img)
                                        .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(categoryHolder.imageView) {
                                            @Override
                                            public void onResourceReady(Bitmap response, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                                if (thumbnailType.equals("circle")) {
                                                    // RoundedBitmapDrawable with setCircular(true) crops
                                                    // the bitmap to a circle within the square view.
                                                    android.support.v4.graphics.drawable.RoundedBitmapDrawable roundedDrawble = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), response);
                                                    roundedDrawble.setCircular(true);
                                                    categoryHolder.imageView.setImageDrawable(roundedDrawble);
                                                } else {
                                                    categoryHolder.imageView.setImageBitmap(response);
                                                }
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                // The superclass call shows Glide's error drawable
                                                // first; the lines below then replace it with the
                                                // no-image drawable in the matching shape.
                                                super.onLoadFailed(e, errorDrawable);

                                                if (thumbnailType.equals("circle")) {
                                                    Bitmap icon = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                                    android.support.v4.graphics.drawable.RoundedBitmapDrawable roundedDrawble = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), icon);
                                                    roundedDrawble.setCircular(true);
                                                    categoryHolder.imageView.setImageDrawable(roundedDrawble);
                                                } else {
                                                    categoryHolder.imageView.setImageResource(R.drawable.new_no_img);
                                                }

                                            }
                                        });
                            } else {
                                // A missing image or empty src gets the same placeholder as a
                                // failed load, so every visible thumbnail has an image. A load
                                // still pending for this recycled row is cancelled first.
                                Glide.clear(categoryHolder.imageView);
                                if (thumbnailType.equals("circle")) {
                                    Bitmap icon = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                    android.support.v4.graphics.drawable.RoundedBitmapDrawable roundedDrawble = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), icon);
                                    roundedDrawble.setCircular(true);
                                    categoryHolder.imageView.setImageDrawable(roundedDrawble);
                                } else {
                                    categoryHolder.imageView.setImageResource(R.drawable.new_no_img);
                                }
                            }

                        } else {
                            // Setting the image to GONE here removes the thumbnail space from
                            // every category row in this adapter, because the deciding flag is the
                            // same for all of them.
                            categoryHolder.imageView.setVisibility(View.GONE);
                        }


                    }
                    // Html.fromHtml renders markup and entities in the category name, so a name
                    // such as "Tea &amp; Coffee" shows as "Tea & Coffee".
                    categoryHolder.titleView.setText(Html.fromHtml(categoryName));

                    // Each bind installs a new listener on the holder, replacing the one from the
                    // holder's previous row. The listener acts on the model captured in this bind.
                    categoryHolder.setClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, boolean isLongClick) {

                            PlobalFunctions functions = PlobalFunctions.getInstance(context.getApplicationContext());
                            String categoryType = categoryModel.getCategoryType();

                            Intent intent ;

                            try {
                                LogUtil.log("CtgPg-RecyclerviewAdapterCategory-setClickListener-name-" + categoryModel.getCategory_name());


                                // A category with a non-empty sub-layout list opens the generic
                                // container activity. It passes that list and the config in a
                                // Bundle stored under the "TAG" extra, so the next level can build
                                // another adapter of this kind.
                                if(categoryModel.getSubCategorieLayoutModels() != null && categoryModel.getSubCategorieLayoutModels().size() > 0){

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("feature_name",categoryModel.getCategory_name());
                                    jsonObject.put("container_id","CONTAINER_CATEGORY");


                                    // The activity is started from the application context, unlike
                                    // the other branches, which use the adapter's context.
                                    intent = new Intent(context.getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", jsonObject.toString() );

                                    Bundle bundle = new Bundle();

                                    // The bundle keys come from string resources, so the receiving
                                    // screen has to read them with the same resources.
                                    bundle.putParcelableArrayList(context.getString(R.string.list),categoryModel.getSubCategorieLayoutModels());
                                    bundle.putParcelable(context.getString(R.string.config), config);

                                    intent.putExtra("TAG", bundle);

                                    context.startActivity(intent);

                                    trackCategory(categoryModel, null);

                                }else{
                                    // Category types are matched case-insensitively against string
                                    // resources. A null categoryType or parentId throws here, and
                                    // the outer catch reports it.
                                    if (categoryType.equalsIgnoreCase(context.getString(R.string.category))) {

                                        // A parent id of exactly "-1", ignoring case, opens the
                                        // product list for this category id. Any other parent id
                                        // opens the sub-category screen.
                                        if (parentId.equalsIgnoreCase("-1")) {

                                            intent = new Intent(context, ProductActivity.class);
                                            intent.putExtra("ID", categoryModel.getCategory_id());
                                            intent.putExtra(context.getString(R.string.title), categoryModel.getCategory_name());
                                            intent.putExtra(context.getString(R.string.categorymodel), categoryModel);
                                            context.startActivity(intent);

                                            trackCategory(categoryModel, null);

                                        } else {
                                            intent = new Intent(context, SubCategoryActivity.class);
                                            // Here the "ID" extra is the adapter position rather
                                            // than a category id. The extra model is the row's
                                            // LayoutModel, cast to Parcelable; if that cast fails,
                                            // the outer catch reports it.
                                            intent.putExtra("ID", position);
                                            intent.putExtra(context.getString(R.string.title), categoryModel.getCategory_name());
                                            intent.putExtra(context.getString(R.string.categorymodel), (Parcelable) layouts.get(position));
                                            context.startActivity(intent);
                                            trackCategory(categoryModel, null);

                                        }
                                    } else if (categoryType.equalsIgnoreCase(context.getString(R.string.product))) {

                                        try {
                                            // A failed conversion or launch is reported by this
                                            // inner catch. The slide animation after the outer try
                                            // still runs.
                                            ProductModel product = appConfigManager.categoryToProduct(categoryModel);

                                            intent = new Intent(context, ProductDetailsActivity.class);
                                            intent.putExtra("TAG", product);
                                            intent.putExtra("ID", 0);
                                            context.startActivity(intent);
                                            trackCategory(categoryModel, null);

                                        } catch (Exception e) {
                                            new ErrorReporter(context, e, "YOUR_APP_ID", "YOUR_APP_SECRET", this.getClass().getSimpleName()).execute();
                                        }

                                    } else if (categoryType.equalsIgnoreCase(context.getString(R.string.webview))) {

                                        try {

                                            // The web address is read from the category's tags.
                                            // The analytics calls run before the empty check, so a
                                            // tap is counted even when no page opens.
                                            String unParsedUrl =categoryModel.getTags();

                                            trackFeatureView(context.getString(R.string.tag_analytics_webview));

                                            trackCategory(categoryModel, null);

                                            if(!TextUtils.isEmpty(unParsedUrl)) {

                                                // The URL first passes through appendBrowsingParam,
                                                // and only the resulting string is parsed into a
                                                // Uri.
                                                Uri uri = Uri.parse(functions.appendBrowsingParam(unParsedUrl));

                                                android.support.customtabs.CustomTabsIntent.Builder intentBuilder = new android.support.customtabs.CustomTabsIntent.Builder();

                                                // change the title color based on toolbar
                                                intentBuilder.setToolbarColor(functions.getHeaderBgColor());
                                                // to show website in title in the URL view. By default only domain will be visible.
                                                intentBuilder.setShowTitle(true);
                                                // to set back button
                                                intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.back_arrow));
                                                intentBuilder.addDefaultShareMenuItem();
                                                // builds the custom tab intent
                                                android.support.customtabs.CustomTabsIntent customTabsIntent = intentBuilder.build();
                                                // start the activity, which opens in chrome custom tab
                                                customTabsIntent.launchUrl((Activity) context, uri);

                                            }

                                        } catch (Exception e) {
                                            new ErrorReporter(context, e, "YOUR_APP_ID", "YOUR_APP_SECRET", this.getClass().getSimpleName()).execute();
                                        }
                                    }
                                }


                            } catch (Exception e) {
                                new ErrorReporter(context, e, "YOUR_APP_ID", "YOUR_APP_SECRET", this.getClass().getSimpleName()).execute();
                            }

                            // apply animation here if any
                            Activity activity = (Activity) context;
                            // This runs after every tap, including taps that opened nothing. The
                            // cast sits outside every try, so a non-Activity context throws here.
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        }
                    });
                    break;


                case 1:
                    BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                    // If we don't have any banner then making the collection layout gone
                    if(element.getLimit() == 0){
                        bannerHolder.collectionLayout.setVisibility(View.GONE);
                    }else{

                        // Layout id "2" lines the banners up side by side; any other id stacks
                        // them.
                        if(element.getLayout_id().equalsIgnoreCase("2")){
                            bannerHolder.collectionLayout.setOrientation(LinearLayout.HORIZONTAL);
                        }else{
                            bannerHolder.collectionLayout.setOrientation(LinearLayout.VERTICAL);
                        }

                        // call the private method for adding the collection
                        populateBannerLayout(bannerHolder.collectionLayout, element);
                    }


                    break;
            }
        }catch(Exception e){
            new ErrorReporter(context, e, "YOUR_APP_ID", "YOUR_APP_SECRET", this.getClass().getSimpleName()).execute();
        }

    }


    @Override
    public int getItemCount() {
        // Each layout entry becomes exactly one row, whatever its view type.
        return this.layouts.size();
    }

    /**
     * Lets a holder pass its row position on a tap; isLongClick is always false in this adapter.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position, boolean isLongClick);
    }


    /**
     * Sends a screen-view event whose feature name is the given string, tagged with the platform
     * macro. Failures are reported, not thrown.
     */
    private void trackFeatureView(String feature){
        try {
            PlobalFunctions functions = PlobalFunctions.getInstance(context.getApplicationContext());
            JSONObject eventJson = new JSONObject();
            eventJson.put(context.getString(R.string.tag_analytics_feature_name), feature);
            eventJson.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            functions.sendAnalyticsEvents(macros, eventJson);
        }catch (Exception e){
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Builds the category id and name macros and a feature event with a click action. When
     * subCategory is non-null, its first sub-category adds id and name macros and the action
     * becomes the sub-category click. Every call in this adapter passes null, so events carry the
     * category click action and only the category macros.
     */
    private void trackCategory(CategoryModel categoryModel, CategoryModel subCategory) {
        try {

            PlobalFunctions functions = PlobalFunctions.getInstance(context.getApplicationContext());
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(context.getString(R.string.tag_analytics_macro_category_id), categoryModel.getCategory_id());
            macros.put(context.getString(R.string.tag_analytics_macro_category_name), categoryModel.getCategory_name());

            if (subCategory != null) {
                CategoryModel subCategoryModel = subCategory.getSubCategories().get(0);
                macros.put(context.getString(R.string.tag_analytics_macro_sub_category_id), subCategoryModel.getCategory_id());
                macros.put(context.getString(R.string.tag_analytics_macro_sub_category_name), subCategoryModel.getCategory_name());
            }


            JSONObject jsonObject = new JSONObject();
            jsonObject.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_category));


            if (subCategory != null) {
                jsonObject.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_subcategory_click));
            } else {
                jsonObject.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_category_click));
            }

            functions.sendAnalyticsEvents(macros,jsonObject);

            if (FacebookSdk.isInitialized()) {
            }
        } catch (Exception e) {
            new ErrorReporter(context, e, "YOUR_APP_ID", "YOUR_APP_SECRET", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * This function will add the collection (Featured collection or other large image) to the Current Object (LinearLayout)
     * The image url will taken from the banner models of the LayoutModel; GIF images are loaded with Glide, the others with Picasso
     * This function will also add the existing layout and then library will add the image in it
     */
    private void populateBannerLayout(LinearLayout layout, final LayoutModel element) {
        // The loop below indexes this list up to getLimit() minus 1, so the list must hold at
        // least that many banners. Otherwise get throws after the earlier banners were added, and
        // the catch in onBindViewHolder reports it.
        ArrayList<BannerModel> bannerList = element.getList();


        if (bannerList != null && bannerList.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            // first emptying the list if already present for reset purpose
            layout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            final int screenWidth = displayMetrics.widthPixels;

            // avoiding a division by zero by checking if the limit is more than 0
            float weight = 0;

            // Each child gets an equal share. With a limit of 4, for example, each weight is 0.25
            // and four banners split the strip evenly.
            if(element.getLimit() > 0){
                weight = 1.0f / element.getLimit();
            }

            for (int i = 0; i < element.getLimit(); i++) {

                final BannerModel bannerModel = bannerList.get(i);

                View child = null;

                final String banner_url = bannerModel.getBanner_url();

                // Banners with an empty URL are skipped, so a strip can show fewer children than
                // the limit. The tag still stores the list index i, so clicks report the banner's
                // position in the list.
                if (!TextUtils.isEmpty(banner_url)) {

                    if(element.getLayout_id().equalsIgnoreCase("2")){
                        child = inflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle, null);
                    }else{
                        child = inflater.inflate(R.layout.home_page_new_collection_image_layout, null);
                    }

                    TextView titleTextview = (TextView) child.findViewById(R.id.home_page_collection_image_layout_textView);

                    // if it is layout 2 then showing the title button
                    if(element.getLayout_id().equalsIgnoreCase("2")){
                        titleTextview.setText(bannerModel.getBanner_name());
                        titleTextview.setVisibility(View.VISIBLE);
                    }


                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = weight;
                    child.setLayoutParams(params);

                    final ImageView imageView = (ImageView) child.findViewById(R.id.popular_offer_1);
                    child.setTag(i);

                    // The image height starts at half the screen minus one card margin. For
                    // example, 540 minus a margin of 8 px gives 532 for layout "1". Layout
                    // "square" instead uses the full width minus two margins, such as 1080 - 16 =
                    // 1064. Other layout ids keep the XML height but still resize to 532.
                    int targetWidth = this.screenHalfWidth;
                    int cardHalfMargin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                    targetWidth -= cardHalfMargin;

                    if(element.getLayout_id().equalsIgnoreCase("1")){
                        imageView.getLayoutParams().height = targetWidth;
                    }else if(element.getLayout_id().equalsIgnoreCase("square")){
                        int margin = (int)context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) + (int)context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        targetWidth = screenWidth-margin;
                        imageView.getLayoutParams().height = targetWidth;
                    }


                    // Loading the image according to its type
                    if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                        // GIFs go through Glide so they animate. DiskCacheStrategy.SOURCE caches
                        // the original data, and load errors show the product no-image drawable.
                        Glide.with(context).load(banner_url).asGif().error(R.drawable.icon_product_no_image).crossFade().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(imageView);
                    } else {
                        // A width of 0 in resize makes Picasso keep the aspect ratio while scaling
                        // to targetWidth as the height. A failed load falls back to the same
                        // no-image drawable.
                        picasso.load(banner_url)
                                .resize(0, targetWidth)
                                .into(imageView, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        imageView.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                    }


                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index stays 0 if the tag is missing or does not parse as an
                            // integer.
                            int index = 0;
                            try {
                                index = Integer.parseInt(v.getTag().toString());
                            } catch (Exception e) {
                            }

                            // Every banner click is tagged with the promo type string and its list
                            // index for analytics.
                            handleBannerClick(context.getString(R.string.tag_type_promo), bannerModel, index);
                        }
                    });

                    layout.addView(child);

                }

            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }


    private void handleBannerClick(String type, BannerModel bannerModel, int position) {

        try {
            Intent intent;
            Uri uri;
            AppConfigManager appConfigManager = AppConfigManager.getInstance();

            // First we need to check the type of banner, whether it is categoty or product

            if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.webview))) {
                // Send him the webview screen

                if (TextUtils.isEmpty(bannerModel.getWeb_url()) || bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    // do nothing for safety
                } else {
                    JSONObject details = new JSONObject();

                    if (!TextUtils.isEmpty(bannerModel.getBanner_name())) {
                        details.put("feature_name", bannerModel.getBanner_name());
                    } else {
                        // A single space is stored when the banner has no name, so the
                        // feature_name key is never left empty.
                        details.put("feature_name", " ");
                    }

                    // The container receives the web URL inside elements_json, together with app
                    // details built by AppConfigManager.
                    details.put("container_id", "4");
                    details.put("app_details", appConfigManager.buildAppInfo(context));
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("webview_url", bannerModel.getWeb_url());
                    details.put("elements_json", jsonObject);

                    intent = new Intent(context, MainActivityContainer.class);
                    intent.putExtra("feature_details", details.toString());
                    context.startActivity(intent);
                }


            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.external_webview))) {


                if (TextUtils.isEmpty(bannerModel.getWeb_url()) || bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    // do nothing for safety
                } else {
                    // Open the url in a custom tab
                    uri = Uri.parse(bannerModel.getWeb_url());

                    android.support.customtabs.CustomTabsIntent.Builder intentBuilder = new android.support.customtabs.CustomTabsIntent.Builder();

                    // change the title color based on toolbar
                    intentBuilder.setToolbarColor(functions.getHeaderBgColor());
                    // to show website in title in the URL view. By default only domain will be visible.
                    intentBuilder.setShowTitle(true);
                    // to set back button
                    intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.back_arrow));
                    intentBuilder.addDefaultShareMenuItem();
                    // builds the custom tab intent
                    android.support.customtabs.CustomTabsIntent customTabsIntent = intentBuilder.build();
                    // start the activity, which opens in chrome custom tab
                    customTabsIntent.launchUrl(context, uri);
                }


            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.product))) {
                intent = new Intent(context, ProductDetailsActivity.class);
                // bannerToProduct turns the banner into the ProductModel passed under "TAG". If it
                // throws, the outer catch reports it and no analytics are sent.
                ProductModel product = appConfigManager.bannerToProduct(bannerModel);
                intent.putExtra("TAG", product);

                intent.putExtra("ID", 0);

                context.startActivity(intent);
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.category))) {
                intent = new Intent(context, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(context.getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(context.getString(R.string.categorymodel), bannerModel.getCategoryModel());
                context.startActivity(intent);
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.sub_categories))
                    || bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.all_products))) {
                intent = new Intent(context, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(context.getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(context.getString(R.string.categorymodel), bannerModel.getCategoryModel());
                context.startActivity(intent);

            }
            analyticsTracker.trackBannerClick(context, type, bannerModel, position);
        } catch (Exception e) {
            new ErrorReporter(context, e, "YOUR_APP_ID", "YOUR_APP_SECRET", this.getClass().getSimpleName()).execute();
        }


    }

    /**
     * Looks up its views once per inflated row and registers itself as the row's click listener.
     * Taps are forwarded to whichever OnItemClickListener the latest bind installed, with the
     * holder's current position; taps before the first bind are ignored.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView subTitleView;
        private ImageView imageView;
        private OnItemClickListener clickListener;
        private ConstraintLayout mainLayout;
        private ImageView titleGroupImage;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.viewtype_category_title_textview);
            this.subTitleView = (TextView) itemView.findViewById(R.id.viewtype_category_sub_title_textview);
            this.mainLayout = (ConstraintLayout) itemView.findViewById(R.id.viewtype_category_main_relativeLayout);
            this.titleGroupImage = (ImageView) itemView.findViewById(R.id.viewtype_category_title_group_imageView);
            this.imageView = (ImageView) itemView.findViewById(R.id.viewtype_category_imageView);
            itemView.setOnClickListener(this);
        }

        public void setClickListener(OnItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (this.clickListener != null) {
                this.clickListener.onItemClick(v, getPosition(), false);
            }
        }
    }

    /**
     * Holds the LinearLayout that populateBannerLayout clears and fills again on every bind.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder{
        LinearLayout collectionLayout;

        public BannerViewHolder(View itemView) {
            super(itemView);
            this.collectionLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
        }
    }
}
