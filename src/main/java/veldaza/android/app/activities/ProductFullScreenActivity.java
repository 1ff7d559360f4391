/*
 * Shows a full-screen, swipeable gallery of product images whose URL list and starting index come
 * from the launching Intent extras "imageUrls" and "position". onCreate finds the views, wires the
 * close button and the arrows, then reads the extras and calls setupGallery to attach the adapter
 * and jump to the start page. Each page change re-binds both arrows to the newly selected index
 * and hides whichever arrow would lead past the first or last image. Any exception during setup is
 * handed to ErrorReporter instead of crashing the screen.
 */
package veldaza.android.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import veldaza.android.app.R;

import privaza.android.baselib.utils.ErrorReporter;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class ProductFullScreenActivity extends Activity {

    private GalleryViewPager pager;
    private int position;
    private ArrayList<String> imageUrls;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_full_screen);
        try {
            imageUrls = new ArrayList<>();
            pager = findViewById(R.id.product_fullscreen_pager);
            leftArrow = findViewById(R.id.product_fullscreen_pager_left_arrow);
            rightArrow = findViewById(R.id.product_fullscreen_pager_right_arrow);
            closeButton = findViewById(R.id.product_fullscreen_pager_close);
            // Tints the close icon opaque black; bringToFront keeps it drawn above the pager and
            // arrows.
            closeButton.setColorFilter(Color.parseColor("#000000"));
            closeButton.bringToFront();
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // "#80FFFFFF" is ARGB, giving both arrows a half-transparent white tint over the
            // images.
            leftArrow.setColorFilter(Color.parseColor("#80FFFFFF"));
            rightArrow.setColorFilter(Color.parseColor("#80FFFFFF"));
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This first binding always targets page 1; it stays in effect only until
                    // onPageSelected replaces the listener with one relative to the selected page.
                    pager.setCurrentItem(1,true);
                }
            });
            pager.addOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(final int page) {
                    leftArrow.bringToFront();
                    rightArrow.bringToFront();
                    leftArrow.setVisibility(View.VISIBLE);
                    leftArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pager.setCurrentItem(page-1,true);

                        }
                    });
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pager.setCurrentItem(page+1,true);
                        }
                    });
                    // Both arrows are first made visible and then hidden at the ends, so a page in
                    // the middle always shows both.
                    if (page==0){
                        leftArrow.setVisibility(View.GONE);
                    }
                    if (page==(imageUrls.size()-1)){
                        rightArrow.setVisibility(View.GONE);
                    }

                }
                @Override
                public void onPageScrollStateChanged(int state) {

                }
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }
            });
            Intent intent = getIntent();
            position = intent.getIntExtra("position",0);
            imageUrls = intent.getStringArrayListExtra("imageUrls");
            // With exactly one URL, size minus 1 is 0, so the right arrow is hidden from the
            // start.
            if (imageUrls.size()-1 == 0){
                rightArrow.setVisibility(View.GONE);
            }
            setupGallery();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.BLACK);
        }catch (Exception e){
            new ErrorReporter(this,e,"YOUR_APP_ID","YOUR_API_KEY",getClass().getSimpleName());
        }
    }

    private void setupGallery() {
        // Without URLs no adapter is set and the pager stays empty.
        if (imageUrls != null && imageUrls.size() > 0) {
            ru.truba.touchgallery.GalleryWidget.b_2 adapter = new ru.truba.touchgallery.GalleryWidget.b_2(this, imageUrls);
            pager.setAdapter(adapter);
            // Keeps up to three pages on each side of the current one alive, so nearby images need
            // not reload when swiping back and forth.
            pager.setOffscreenPageLimit(3);
            pager.setCurrentItem(position);
        }
    }

}
