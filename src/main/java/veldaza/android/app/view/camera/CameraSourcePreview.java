/*
 * A FrameLayout through which a caller pushes a code with scan, and that code is handed on to the
 * one registered listener.
 */
package veldaza.android.app.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the camera preview: the camera is a device, so it shows nothing of its own and
 * hands the code it is given (scan) to its listener, as a detected barcode.
 */
public class CameraSourcePreview extends FrameLayout {

    public interface OnCodeListener {
        void onCode(String code);
    }

    /**
     * Holds at most one listener: setting another replaces it, and setting null turns forwarding
     * off.
     */
    private OnCodeListener listener;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCodeListener(OnCodeListener listener) {
        this.listener = listener;
    }

    public void scan(String code) {
        // With no listener set, the code is dropped without notice.
        if (listener != null)
            listener.onCode(code);
    }
}
