/*
 * Binds the views of the barcode screen layout to typed public fields for data binding. The static
 * table maps eleven view ids to slots 1 to 11, mapBindings fills a 12-slot array from the root
 * view, and the constructor casts each slot to its field, with slot 0 as the root layout. A single
 * dirty bit tracks pending bindings, and because the binding has no variables, executeBindings
 * only clears it. inflate checks the root's layout tag before building the binding.
 */
package veldaza.android.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import veldaza.android.app.R;
import veldaza.android.app.view.camera.CameraSourcePreview;
import veldaza.android.app.view.camera.GraphicOverlay;

public class BarcodeMainBinding extends ViewDataBinding {

    /**
     * No included layouts are bound.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each view id to its index in the bindings array.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final ImageView backArrowImageView;

    public final GraphicOverlay graphicOverlay;

    public final TextView orTextView;

    public final ImageView overlayImageView;

    public final CameraSourcePreview cameraPreview;

    public final TextView scanTextView;

    public final TextView searchEditText;

    public final ImageView searchImageView;

    public final TextView searchTextView;

    public final RelativeLayout searchBoxLayout;

    public final RelativeLayout textSearchLayout;

    public final RelativeLayout rootLayout;

    /**
     * Starts with every bit set; the constructor then narrows it to one bit through invalidateAll.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.barcode_textsearch_relativeLayout, 1);
        sViewsWithIds.put(R.id.barcode_backarrow_imageview, 2);
        sViewsWithIds.put(R.id.barcode_search_textView, 3);
        sViewsWithIds.put(R.id.barcode_searchbox_relativeLayout, 4);
        sViewsWithIds.put(R.id.barcode_search_editText, 5);
        sViewsWithIds.put(R.id.barcode_search_imageView, 6);
        sViewsWithIds.put(R.id.barcode_or_textView, 7);
        sViewsWithIds.put(R.id.barcode_overlay_imageView, 8);
        sViewsWithIds.put(R.id.barcode_scan_textView, 9);
        sViewsWithIds.put(R.id.barcode_preview, 10);
        sViewsWithIds.put(R.id.barcode_graphicOverlay, 11);
    }

    public BarcodeMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Twelve slots: index 0 for the root and indexes 1 to 11 from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.backArrowImageView = (ImageView) bindings[2];
        this.graphicOverlay = (GraphicOverlay) bindings[11];
        this.orTextView = (TextView) bindings[7];
        this.overlayImageView = (ImageView) bindings[8];
        this.cameraPreview = (CameraSourcePreview) bindings[10];
        this.scanTextView = (TextView) bindings[9];
        this.searchEditText = (TextView) bindings[5];
        this.searchImageView = (ImageView) bindings[6];
        this.searchTextView = (TextView) bindings[3];
        this.searchBoxLayout = (RelativeLayout) bindings[4];
        this.textSearchLayout = (RelativeLayout) bindings[1];
        this.rootLayout = (RelativeLayout) bindings[0];
        // The root's tag is cleared, then setRootTag stores this binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so hasPendingBindings is true until
        // executeBindings runs.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                // Only bit 0x1 is ever used, since there is a single thing to invalidate.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so a later hasPendingBindings returns false;
        // no view is updated.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static BarcodeMainBinding inflate(View view, DataBindingComponent component) {
        // Example: a root tagged with any other layout name, or untagged, throws a
        // RuntimeException that includes the tag.
        if (!"layout/activity_barcode_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BarcodeMainBinding(component, view);
    }
}
