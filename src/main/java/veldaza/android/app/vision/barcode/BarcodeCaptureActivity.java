/*
 * Routes three inputs. The back arrow finishes the screen, while the search icon and the camera
 * preview's codes both go through search, which sends a what 57 request to the service.
 * ReplyHandler receives the answer on this activity's own Messenger and either starts the results
 * screen or shows a toast.
 */
package veldaza.android.app.vision.barcode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import veldaza.android.app.R;
import veldaza.android.app.activities.BaseServiceActivity;
import veldaza.android.app.activities.SearchProductActivity;
import veldaza.android.app.databinding.BarcodeMainBinding;
import veldaza.android.app.view.camera.CameraSourcePreview;

/**
 * The barcode search screen (extras AutoFocus, UseFlash): the camera preview with its overlay and
 * the text search box, bound through BarcodeMainBinding; the back arrow closes it. A code from the
 * camera or the box is searched through the service (what 57); the products found open in
 * SearchProductActivity, else the reply's message shows.
 */
public class BarcodeCaptureActivity extends BaseServiceActivity {

    private BarcodeMainBinding binding;
    /**
     * Passed as replyTo with every request, so every reply arrives at ReplyHandler.
     */
    private Messenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_barcode_main, null);
        setContentView(root);
        binding = BarcodeMainBinding.inflate(root, null);
        // Must exist before any listener below can call search, because every request carries it.
        messenger = new Messenger(new ReplyHandler());
        binding.backArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(binding.searchEditText.getText().toString());
            }
        });
        binding.cameraPreview.setOnCodeListener(new CameraSourcePreview.OnCodeListener() {
            @Override
            public void onCode(String code) {
                search(code);
            }
        });
    }

    private void search(String code) {
        // No code, no search: the camera keeps scanning.
        if (TextUtils.isEmpty(code))
            return;
        Bundle b = new Bundle();
        // The code is stored under the key read from the keywords string resource, not under a
        // literal key.
        b.putString(getString(R.string.keywords), code);
        sendServiceMessage(57, b, messenger);
    }

    @SuppressLint("HandlerLeak")
    private class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // Only replies with what 57 are handled. A missing REQUEST_STATUS reads as false, so
            // such a reply falls to the toast branch.
            if (msg.what == 57 && b.getBoolean("REQUEST_STATUS")) {
                Intent intent = new Intent(BarcodeCaptureActivity.this, SearchProductActivity.class);
                // The whole reply bundle is forwarded as the extras of the new screen.
                intent.putExtras(b);
                startActivity(intent);
            } else if (msg.what == 57) {
                // The toast text is read from the reply under the message string resource's key.
                // Replies with any other what value are ignored.
                Toast.makeText(BarcodeCaptureActivity.this, b.getString(getString(R.string.message)), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
