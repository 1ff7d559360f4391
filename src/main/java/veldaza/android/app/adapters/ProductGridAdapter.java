/*
 * Binds products to grid cards in a RecyclerView. The constructor fixes the card size from a
 * dimension and reads an optional image setting from AppConfig, which onCreateViewHolder uses to
 * pick the image width and height that ProductViewHolder applies when it looks up its views.
 * onBindViewHolder fills the title, stock state, prices from the first variant and the image
 * through Picasso, and sets a click handler that opens ProductDetailsActivity with the product and
 * the list type and source page. Every position reports view type 1, the one type for which a
 * holder is built and bound.
 */
package veldaza.android.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import veldaza.android.app.R;
import veldaza.android.app.activities.ProductDetailsActivity;
import veldaza.android.app.util.LogUtil;

import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.BaseUtils;
import privaza.android.baselib.utils.Logger;

public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * itemHeight is the dimension in pixels, truncated to int; it serves as card width, image
     * width and both Picasso target sides.
     */
    private final int viewType = 0, itemHeight;
    private Context context;
    private String listType, sourcePage;
    private ArrayList<ProductModel> products;
    /**
     * Stays null when the client info has no image setting, and onCreateViewHolder then keeps
     * square itemHeight sizes with type "original".
     */
    private ImageConfigModel imageConfig;

    private BaseUtils priceFormatter;

    public ProductGridAdapter(Context context, ArrayList<ProductModel> products, String listType, String sourcePage) {
        this.context = context;
        this.products = products;
        this.priceFormatter = BaseUtils.getInstance(this.context.getApplicationContext());
        itemHeight = (int) (context.getResources().getDimension(R.dimen.item_grid_original_height));
        this.listType = listType;
        this.sourcePage = sourcePage;
        if (AppConfig.clientBasicInfo.getImageConfigModel() != null) {
            this.imageConfig = AppConfig.clientBasicInfo.getImageConfigModel();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a constant type of 1, onCreateViewHolder always takes its case 1 branch and so
        // always returns a holder.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        // Both sides start at itemHeight, so the default branch and the no-setting branch give a
        // square image.
        int width = itemHeight,
                height = itemHeight;
        String image_view_type = "original";
        switch (viewType) {
            case 1:
                if (imageConfig != null) {
                    switch (imageConfig.getImage_view_type()) {
                        case "square":
                            image_view_type = imageConfig.getImage_view_type();
                            width = (itemHeight);
                            // Square trims the height by 2.5 margins; with itemHeight 160 and
                            // item_margin 8 the height is 160 - 20 = 140.
                            height = width - (int) (context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_card_item, null);
                            break;
                        case "vertical":
                            image_view_type = imageConfig.getImage_view_type();
                            width = (itemHeight);
                            // Vertical makes the image 1.5 times as tall before the same trim;
                            // with 160 and 8 that is 240 - 20 = 220 against a width of 160.
                            height = (int) (itemHeight * 1.5) - (int) (context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_card_item, null);
                            break;
                        // Any other setting keeps the square itemHeight size and leaves the type
                        // at "original", so the holder also gives it a white background.
                        default:
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_card_item, null);
                            break;
                    }
                } else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_card_item, null);
                    image_view_type = "original";
                }

                viewHolder = new ProductViewHolder(view, width, height, image_view_type);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                final ProductViewHolder gridItemHolder = (ProductViewHolder) holder;
                // position indexes products directly, matching getItemCount, which counts every
                // product.
                final ProductModel product = products.get(position);

                Logger.log("Product list size..", String.valueOf(products.size()));

                // The card's width is forced to itemHeight on every bind, and its height wraps its
                // content.
                gridItemHolder.gridItemLayout.setLayoutParams(new FrameLayout.LayoutParams(itemHeight, FrameLayout.LayoutParams.WRAP_CONTENT));
                if (gridItemHolder.actionButton != null)
                    gridItemHolder.actionButton.setVisibility(View.GONE);
                // Each branch sets both alpha and the label because holders are recycled, and
                // otherwise a card would keep a previous product's dimming.
                if (product.isOutOfStock()) {
                    gridItemHolder.imageView.setAlpha(0.5f);
                    gridItemHolder.outOfStockView.setVisibility(View.VISIBLE);

                } else {
                    gridItemHolder.imageView.setAlpha(1.0f);
                    gridItemHolder.outOfStockView.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(product.getTitle()))
                    gridItemHolder.titleView.setText(Html.fromHtml(product.getTitle()));
                else
                    gridItemHolder.titleView.setText("");

                // Raises the wish icon above its siblings so the product image does not cover it.
                gridItemHolder.wishIcon.bringToFront();

                ImageInfo imageInfo = product.getImageInfo();

                loadImage(gridItemHolder.imageView, gridItemHolder.progressBar, imageInfo);

                //set paint flags
                gridItemHolder.mrpView.setPaintFlags(gridItemHolder.mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                try {
                    // Only the first variant is used. The price always shows; the percent shows
                    // only when total_discount > 0, and the struck price needs original_price > 0
                    // as well. For example, price 80, discount 20 and original 100 show formatted
                    // 80, the msg_percentage_off text with 20, and 100 struck through.
                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        Variant variant = product.getVariantList().get(0);
                        float discountedPrice = variant.getPrice();
                        gridItemHolder.discountedPriceView.setText(priceFormatter.formatCurrency(String.valueOf(discountedPrice)));
                        float percentageOff = variant.getTotal_discount();
                        if (percentageOff > 0) {
                            String formattedPerOff = priceFormatter.formatPrice(String.valueOf(percentageOff));
                            gridItemHolder.discountPercentView.setVisibility(View.VISIBLE);
                            gridItemHolder.discountPercentView.setText(String.format(context.getString(R.string.msg_percentage_off), formattedPerOff));
                            float mrpPrice = variant.getOriginal_price();
                            if (mrpPrice > 0) {
                                gridItemHolder.mrpView.setVisibility(View.VISIBLE);
                                gridItemHolder.mrpView.setText(priceFormatter.formatCurrency(String.valueOf(mrpPrice)));
                            } else {
                                gridItemHolder.mrpView.setVisibility(View.GONE);
                            }
                        } else {
                            gridItemHolder.mrpView.setVisibility(View.GONE);
                            gridItemHolder.discountPercentView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // With no variants the price is cleared and both extras hidden, so a
                        // recycled card shows no earlier prices.
                        gridItemHolder.discountedPriceView.setText("");
                        gridItemHolder.mrpView.setVisibility(View.GONE);
                        gridItemHolder.discountPercentView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                }

                // The listener is replaced on each bind and captures this bind's product, so a
                // recycled card opens the item it now shows.
                gridItemHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.log("ProductListCardAdaptergridItemHolder-setOnClickListener-id-" + product.getProduct_id());
                        Intent startProductDetailsIntent = new Intent(context, ProductDetailsActivity.class);
                        // NEW_TASK lets startActivity work when the context is not an Activity.
                        startProductDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startProductDetailsIntent.putExtra("TAG", product);
                        // TYPE and SOURCE PAGE are added only when set, while ID is always 0.
                        if (!TextUtils.isEmpty(listType))
                            startProductDetailsIntent.putExtra("TYPE", listType);
                        if (!TextUtils.isEmpty(sourcePage))
                            startProductDetailsIntent.putExtra("SOURCE PAGE", sourcePage);
                        startProductDetailsIntent.putExtra("ID", 0);
                        context.startActivity(startProductDetailsIntent);
                    }
                });

                // The holder stores its position and is tagged on the root, so code holding the
                // root view can get back the holder and its position.
                gridItemHolder.position = position;
                gridItemHolder.root.setTag(gridItemHolder);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        // A null or empty list gives zero items.
        if (products != null && products.size() > 0) {
            itemCount += products.size();
        }
        return itemCount;
    }

    private void loadImage(final ImageView imageView, final ProgressBar progressBar, ImageInfo imageInfo) {
        if (imageInfo != null) {
            // Clears the previous product's picture so it does not show on a recycled card while
            // the new one loads.
            imageView.setImageResource(0);

            // These targets ignore the sizes chosen in onCreateViewHolder, so a vertical card
            // still receives a square, center-cropped bitmap.
            int targetWidth = itemHeight,
                    targetHeight = itemHeight;

            // The request targets itemHeight squared. Both callbacks hide the progress bar; onError()
            // also puts the no-image placeholder in place.
            Picasso.with(context).load(imageInfo.getSrc()).resize(targetWidth, targetHeight).transform(new ru.truba.touchgallery.a_2(context, targetWidth, targetHeight)).centerCrop().into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    imageView.setImageResource(R.drawable.icon_product_no_image);
                    progressBar.setVisibility(View.GONE);

                }
            });
        } else {
            // Without image info the placeholder appears at once, and no load is started; one still
            // pending for this recycled card is cancelled.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each child view once per inflated card, so binds only set values.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView imageView, wishIcon, shareIcon;
        Button actionButton;
        TextView titleView, discountedPriceView, mrpView, outOfStockView, discountPercentView;
        ProgressBar progressBar;
        LinearLayout actionLayout, gridItemLayout;

        /**
         * Written in onBindViewHolder on each bind.
         */
        int position;

        public ProductViewHolder(View view, int widthValue, int heightValue, String image_view_type) {
            super(view);

            root = view;

            titleView = (TextView) root.findViewById(R.id.txt_product_title);
            imageView = (ImageView) root.findViewById(R.id.imageview_product);
            wishIcon = (ImageView) root.findViewById(R.id.imageview_wish_icon);

            // A width of -1 keeps the layout's own image size instead of the computed one.
            if (widthValue != -1) {
                imageView.getLayoutParams().width = widthValue;
                imageView.getLayoutParams().height = heightValue;
            }

            // The white background applies only to type "original", which covers both the case
            // with no image setting and unrecognized settings.
            if (image_view_type.equals("original")) {
                imageView.setBackgroundColor(Color.WHITE);
            }

            progressBar = (ProgressBar) root.findViewById(R.id.product_grid_item_image_progressBar);
            outOfStockView = (TextView) root.findViewById(R.id.out_of_stock);
            actionLayout = (LinearLayout) root.findViewById(R.id.product_action_linearLayout);
            gridItemLayout = (LinearLayout) root.findViewById(R.id.product_grid_item_LinearLayout);
            shareIcon = (ImageView) root.findViewById(R.id.imageview_share_icon);
            discountedPriceView = (TextView) root.findViewById(R.id.txt_price_discounted);
            mrpView = (TextView) root.findViewById(R.id.txt_price_mrp);
            discountPercentView = (TextView) root.findViewById(R.id.txt_discount_percent);
        }
    }
}
