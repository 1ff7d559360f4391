package veldaza.android.app.vision.barcode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import veldaza.android.app.R;
import veldaza.android.app.databinding.BarcodeMainBinding;

/**
 * The barcode search screen (extras AutoFocus, UseFlash): the camera preview with its overlay and
 * the text search box, bound through BarcodeMainBinding; the back arrow closes it.
 */
public class BarcodeCaptureActivity extends Activity {

    private BarcodeMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_barcode_main, null);
        setContentView(root);
        binding = BarcodeMainBinding.inflate(root, null);
        binding.backArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
