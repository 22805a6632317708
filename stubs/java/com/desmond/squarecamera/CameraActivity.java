package com.desmond.squarecamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for SquareCamera's camera screen (not served; a camera is a device): "takes" a small
 * solid-colour square JPEG into the cache folder and finishes with RESULT_OK and the file's Uri as
 * the result data, or RESULT_CANCELED when the file cannot be written.
 */
public class CameraActivity extends Activity {
    private static final String TAG = "CameraActivity";
    private static final int SIZE = 64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bitmap picture = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0x3a, 0x7b, 0xd5));
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            Log.e(TAG, "could not write the picture", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
