// Stand-in for uCrop's com.yalantis.ucrop.UCropActivity: instead of letting the user move a crop
// frame, it crops at once, the way the app asks: the centred largest area of the requested
// aspect ratio (the whole image without one), scaled down to the max result size, written in the
// requested format (JPEG by default, like uCrop; quality 90) to the output Uri. It then finishes
// with RESULT_OK and the output Uri, or with UCrop.RESULT_ERROR and the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri input = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(request, input, output);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Intent request, Uri input, Uri output) throws IOException {
        if (input == null || output == null) throw new IOException("no input or output Uri");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(input)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + input);

        // The centred crop frame, in the source's pixels.
        float ratioX = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        int frameWidth = bounds.outWidth;
        int frameHeight = bounds.outHeight;
        if (ratioX > 0 && ratioY > 0) {
            if (frameWidth * ratioY > frameHeight * ratioX) {
                frameWidth = Math.max(1, Math.round(frameHeight * ratioX / ratioY));
            } else {
                frameHeight = Math.max(1, Math.round(frameWidth * ratioY / ratioX));
            }
        }

        // The result size: the frame, scaled down to fit the max size.
        int maxX = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        float scale = 1f;
        if (maxX > 0 && maxY > 0) {
            scale = Math.min(1f, Math.min(maxX / (float) frameWidth, maxY / (float) frameHeight));
        }
        int outWidth = Math.max(1, Math.round(frameWidth * scale));
        int outHeight = Math.max(1, Math.round(frameHeight * scale));

        // A large photo is decoded at a reduced size that still covers the result.
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (frameWidth / (decode.inSampleSize * 2) >= outWidth
                && frameHeight / (decode.inSampleSize * 2) >= outHeight) {
            decode.inSampleSize *= 2;
        }
        Bitmap source;
        try (InputStream in = getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in, null, decode);
        }
        if (source == null) throw new IOException("not an image: " + input);
        float sample = source.getWidth() / (float) bounds.outWidth;
        int left = Math.round((bounds.outWidth - frameWidth) / 2f * sample);
        int top = Math.round((bounds.outHeight - frameHeight) / 2f * sample);
        Rect frame = new Rect(left, top,
                Math.min(source.getWidth(), left + Math.max(1, Math.round(frameWidth * sample))),
                Math.min(source.getHeight(), top + Math.max(1, Math.round(frameHeight * sample))));

        Bitmap cropped = Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height());
        Bitmap result = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);

        String formatName = request.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        Bitmap.CompressFormat format = formatName != null
                ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = getContentResolver().openOutputStream(output, "wt")) {
            if (out == null) throw new IOException("cannot write " + output);
            result.compress(format, 90, out);
        }
    }
}
