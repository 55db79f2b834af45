/*
 * Decodes an image from the downloader's stream into a Bitmap, shrunk by a sample size picked
 * against a target size. Each decode opens the stream twice: first a bounds-only pass reads the
 * image dimensions, then a fresh stream is opened for the real decode with the computed
 * inSampleSize. Both streams are closed in finally blocks. The view scale type decides whether the
 * whole image must fit the target or only cover it, and the ImageScaleType decides between an
 * exact ratio and repeated halving.
 */
package com.dy.imgloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dy.imgloader.core.assist.ImageScaleType;
import com.dy.imgloader.core.assist.ImageSize;
import com.dy.imgloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * 根据图片Url创建解码所需的{@link android.graphics.Bitmap}
 *
 */
class ImageDecoder {

    private final URI imageUri;
    private final ImageDownloader imageDownloader;

    ImageDecoder(URI imageUri, ImageDownloader imageDownloader) {
        this.imageUri = imageUri;
        this.imageDownloader = imageDownloader;
    }

    /**
     * With no view scale type given, CENTER_INSIDE is used, so the image is sized to fit inside
     * the target.
     */
    public Bitmap decode(ImageSize targetSize, ImageScaleType scaleType) throws IOException {
        return decode(targetSize, scaleType, ImageView.ScaleType.CENTER_INSIDE);
    }

    public Bitmap decode(ImageSize targetSize, ImageScaleType scaleType, ImageView.ScaleType viewScaleType) throws IOException {
        BitmapFactory.Options decodeOptions = getBitmapOptionsForImageDecoding(targetSize, scaleType, viewScaleType);
        // The options are computed first, and that pass consumed its own stream, so this is a
        // second stream from the same URI.
        InputStream imageStream = imageDownloader.getStream(imageUri);
        try {
            return BitmapFactory.decodeStream(imageStream, null, decodeOptions);
        } finally {
            imageStream.close();
        }
    }

    private BitmapFactory.Options getBitmapOptionsForImageDecoding(ImageSize targetSize, ImageScaleType scaleType, ImageView.ScaleType viewScaleType) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeImageScale(targetSize, scaleType, viewScaleType);
        return options;
    }

    private int computeImageScale(ImageSize targetSize, ImageScaleType scaleType, ImageView.ScaleType viewScaleType) throws IOException {
        final int targetWidth = targetSize.getWidth();
        final int targetHeight = targetSize.getHeight();

        int scale = 1;
        int width, height;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream imageStream = imageDownloader.getStream(imageUri);
        try {
            BitmapFactory.decodeStream(imageStream, null, options);
        } finally {
            imageStream.close();
        }

        width = options.outWidth;
        height = options.outHeight;
        // Integer division, and the target sides must be nonzero or this throws
        // ArithmeticException; a 1000x600 image against 300x300 gives ratios 3 and 2.
        int widthScale = width / targetWidth;
        int heightScale = height / targetHeight;

        // The fit-type view scales keep the whole image visible, so the sample may be as large as
        // the bigger ratio; any other view scale type fills the view, so the smaller ratio is
        // used.
        switch (viewScaleType) {
            case FIT_CENTER:
            case FIT_END:
            case CENTER_INSIDE:
            case FIT_START:
            case FIT_XY:
                switch (scaleType) {
                    case EXACT:
                        // For 1000x600 against 300x300 this picks 3.
                        scale = Math.max(widthScale, heightScale);
                        break;
                    default:
                        while (true) {
                            // Halves until both halves would fall below the target: 1000x600
                            // against 300x300 halves once to 500x300, scale 2, then 250 and 150
                            // are both below 300, so it stops at 2.
                            if (width / 2 < targetWidth && height / 2 < targetHeight) {
                                break;
                            }
                            width /= 2;
                            height /= 2;
                            scale *= 2;
                        }
                        break;
                }
                break;
            default:
                switch (scaleType) {
                    case EXACT:
                        // For 1000x600 against 300x300 this picks 2.
                        scale = Math.min(widthScale, heightScale);
                        break;
                    default:
                        while (true) {
                            // Stops as soon as either half would fall below the target: 1000x600
                            // against 300x300 halves once to 500x300, scale 2, then 250 is below
                            // 300.
                            if (width / 2 < targetWidth || height / 2 < targetHeight) {
                                break;
                            }
                            width /= 2;
                            height /= 2;
                            scale *= 2;
                        }
                        break;
                }
                break;
        }
        // An image smaller than the target gives ratios of 0, so the scale is raised to 1, which
        // decodes at full size.
        if (scale < 1) {
            scale = 1;
        }
        return scale;
    }
}
