/*
 * Takes a photo with the camera app and decodes a QR code from the returned bitmap with ZXing. On
 * success it returns the decoded text as the WEBVIEW_URL extra with RESULT_OK. If no code is found
 * it shows a toast and finishes without setting a result, so the caller gets the default cancelled
 * code.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;

public class QrScannerActivity extends Activity {

    /**
     * Stores a challenge id under "challengeId" for starting this screen.
     */
    public static Bundle generateParameterBundle(int challengeId) {
        Bundle args = new Bundle();
        args.putInt("challengeId", challengeId);
        return args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when state is restored, so recreating the activity doesn't launch the camera a
        // second time.
        if (savedInstanceState == null) startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            int width = photo.getWidth(), height = photo.getHeight();
            int[] pixels = new int[width * height];
            // Copies ARGB pixels row by row with stride equal to width, the layout
            // RGBLuminanceSource expects; a 160x120 photo gives 19200 ints.
            photo.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
                setResult(RESULT_OK, new Intent().putExtra(PopupWebviewActivity.WEBVIEW_URL, text));
            } catch (ReaderException e) {
                App.toastMsg(getString(R.string.txt_no_qr_code), Toast.LENGTH_LONG);
            }
        }
        // Reached on every outcome, including a cancelled capture.
        finish();
    }
}
