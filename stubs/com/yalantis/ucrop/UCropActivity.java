// Stand-in for uCrop's UCropActivity (com.yalantis:ucrop, not served), with no crop screen: it
// reads the source image (content, file or http), cuts the centred part of the asked aspect ratio,
// scales it down to the maximum size, writes it to the target as JPEG and finishes with the
// result extras uCrop returns (RESULT_OK, or UCrop.RESULT_ERROR with the error).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent request = getIntent();
        String title = request.getStringExtra(UCrop.Options.EXTRA_UCROP_TITLE_TEXT_TOOLBAR);
        if (title != null) {
            setTitle(title);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent result = new Intent();
                int code;
                try {
                    int[] size = crop(request);
                    Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
                    // Unlike uCrop, which also returns the crop's x and y offsets in the result,
                    // this stub returns only the output URI, the aspect ratio, the width and the
                    // height.
                    result.putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                            .putExtra("com.yalantis.ucrop.CropAspectRatio", size[0] / (float) size[1])
                            .putExtra("com.yalantis.ucrop.ImageWidth", size[0])
                            .putExtra("com.yalantis.ucrop.ImageHeight", size[1]);
                    if (request.hasExtra(UCrop.EXTRA_WALLPAPER_SCROLL)) {
                        result.putExtra(UCrop.EXTRA_WALLPAPER_SCROLL,
                                request.getBooleanExtra(UCrop.EXTRA_WALLPAPER_SCROLL, true));
                    }
                    code = RESULT_OK;
                } catch (Exception e) {
                    result.putExtra(UCrop.EXTRA_ERROR, e);
                    code = UCrop.RESULT_ERROR;
                }
                final int resultCode = code;
                final Intent data = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(resultCode, data);
                        finish();
                    }
                });
            }
        }).start();
    }

    private int[] crop(Intent request) throws IOException {
        Uri input = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap source;
        InputStream in = "http".equals(input.getScheme()) || "https".equals(input.getScheme())
                ? new URL(input.toString()).openStream()
                : getContentResolver().openInputStream(input);
        try {
            source = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (source == null) {
            throw new IOException("cannot decode " + input);
        }

        int width = source.getWidth();
        int height = source.getHeight();
        float ratioX = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                width = Math.round(height * ratioX / ratioY);
            } else {
                height = Math.round(width * ratioY / ratioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);

        int maxX = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
            float scale = Math.min(maxX / (float) width, maxY / (float) height);
            width = Math.max(1, Math.round(width * scale));
            height = Math.max(1, Math.round(height * scale));
            cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
        }

        OutputStream out = getContentResolver().openOutputStream(output);
        try {
            // Always JPEG at quality 90, whatever compression format and quality the options ask
            // for, where uCrop uses the requested values.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return new int[]{width, height};
    }
}
