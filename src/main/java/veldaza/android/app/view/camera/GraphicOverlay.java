/*
 * A plain View with only the layout-inflation constructor, so it draws nothing beyond View's
 * defaults.
 */
package veldaza.android.app.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay drawn above the camera preview.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
