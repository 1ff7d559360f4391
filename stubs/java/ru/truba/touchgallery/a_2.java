package ru.truba.touchgallery;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Stand-in (not served) for the image transformation the product grid names by its short name:
 * scales the image to fit inside the target width and height, keeping its proportions.
 */
public class a_2 implements Transformation {

    private final int width;
    private final int height;

    public a_2(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        if (scale >= 1f) {
            return source;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        source.recycle();
        return scaled;
    }

    @Override
    public String key() {
        return "fit-" + width + "x" + height;
    }
}
