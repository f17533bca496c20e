// Stand-in for uCrop's com.yalantis.ucrop.UCrop (the crop request builder): the members the app
// calls (of, withOptions, withAspectRatio, withMaxResultSize, getIntent, Options with compression
// format, hidden bottom controls and free-style crop). The intent opens the stand-in
// UCropActivity, which crops without asking (see there).
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int RESULT_ERROR = 96;

    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";
    public static final String EXTRA_ASPECT_RATIO_X = EXTRA_PREFIX + ".AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = EXTRA_PREFIX + ".AspectRatioY";
    public static final String EXTRA_MAX_SIZE_X = EXTRA_PREFIX + ".MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = EXTRA_PREFIX + ".MaxSizeY";

    private final Intent cropIntent = new Intent();
    private final Bundle cropOptions = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropOptions.putParcelable(EXTRA_INPUT_URI, source);
        cropOptions.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    /** A crop of the image at source, written to destination. */
    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** The crop's width:height ratio; without one the whole image is kept. */
    public UCrop withAspectRatio(float x, float y) {
        cropOptions.putFloat(EXTRA_ASPECT_RATIO_X, x);
        cropOptions.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /** The largest result; a bigger crop is scaled down to fit, keeping its ratio. */
    public UCrop withMaxResultSize(int width, int height) {
        cropOptions.putInt(EXTRA_MAX_SIZE_X, width);
        cropOptions.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        cropOptions.putAll(options.getOptionBundle());
        return this;
    }

    public Intent getIntent(Context context) {
        cropIntent.setClass(context, UCropActivity.class);
        cropIntent.putExtras(cropOptions);
        return cropIntent;
    }

    public static class Options {
        public static final String EXTRA_COMPRESSION_FORMAT_NAME = EXTRA_PREFIX + ".CompressionFormatName";
        public static final String EXTRA_HIDE_BOTTOM_CONTROLS = EXTRA_PREFIX + ".HideBottomControls";
        public static final String EXTRA_FREE_STYLE_CROP = EXTRA_PREFIX + ".FreeStyleCrop";

        private final Bundle optionBundle = new Bundle();

        public Bundle getOptionBundle() {
            return optionBundle;
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            optionBundle.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name());
        }

        /** Kept for the request; the stand-in shows no controls. */
        public void setHideBottomControls(boolean hide) {
            optionBundle.putBoolean(EXTRA_HIDE_BOTTOM_CONTROLS, hide);
        }

        /** Kept for the request; the stand-in's crop frame is always the centred one. */
        public void setFreeStyleCropEnabled(boolean enable) {
            optionBundle.putBoolean(EXTRA_FREE_STYLE_CROP, enable);
        }
    }
}
