package com.mobsandgeeks.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    private static final String TAG = BitmapUtils.class.getName();

    // #### Constants ####
    public static final int MATRIX_X_SCALE = 0;
    /**
     * Indices into the 9-value array from Matrix.getValues: scale X, translate X, scale Y,
     * translate Y.
     */
    public static final int MATRIX_X = 2;
    public static final int MATRIX_Y_SCALE = 4;
    public static final int MATRIX_Y = 5;

    // #### Enable debugging ####
    private static final boolean DEBUG = true;

    // #### Miscellaneous ####
    private static final int IMAGE_MAX_DIMENSION = 1024;

    /**
     * Combines an RGB channel with an alpha channel.
     *
     * @param color
     *            RGB channel bitmap
     * @param alpha
     *            Alpha channel bitmap
     * @return A bitmap with a proper alpha channel
     */
    public static Bitmap combineAlphaChannel(Bitmap color, Bitmap alpha) {
        // Test for null values
        if (color == null || alpha == null) {
            throw new IllegalArgumentException("Parameters cannot be null.");
        }

        // Combined bitmap
        int w = color.getWidth();
        int h = color.getHeight();
        // The result takes the size of the color bitmap; the alpha bitmap is drawn from the
        // top-left corner.
        Bitmap combined = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Canvas
        Canvas canvas = new Canvas(combined);

        // Paint
        Paint paintColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintColor.setShader(new BitmapShader(color, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)); // Initialize with the 'color' bitmap
        Paint paintAlpha = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the color already drawn and scales it by the alpha of what is drawn next.
        // That is why the color must be drawn first.
        paintAlpha.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Alpha channel with alpha
        Bitmap alphaWithAlpha = alphaChannelBitmapToBitmapWithAlpha(alpha);

        // 'Draw' the bitmaps at the top-left corner
        if (null != color && null != alphaWithAlpha) {
            canvas.drawBitmap(color, 0, 0, paintColor);
            canvas.drawBitmap(alphaWithAlpha, 0, 0, paintAlpha);
        }

        return combined;
    }

    /**
     * Adds a glow effect to a {@code Bitmap} object.
     *
     * @param bitmap
     * @param radius
     *            The radius in pixels of the blur
     * @param glowColor
     * @return The same {@code Bitmap} object with the glow drawn onto it
     */
    public static Bitmap addGlowToBitmap(Bitmap bitmap, float radius, int glowColor) {
        // Draws onto the given bitmap in place, so it must be mutable. The glow is clipped at its
        // edges, so it needs a transparent margin to show.
        if (bitmap == null) {
            throw new IllegalArgumentException("'bitmap' cannot be null");
        }
        if (radius <= 0) {
            throw new IllegalArgumentException("'radius' must be greater than 0");
        }
        // Extract alpha
        Bitmap alpha = bitmap.extractAlpha();

        // Create blur mask filter
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER);

        // Paint
        Paint paint = new Paint();
        paint.setMaskFilter(blurMaskFilter);
        paint.setColor(glowColor);

        // Draw to the canvas
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(alpha, 0, 0, paint);

        return bitmap;
    }

    /**
     * Flips a supplied {@code Bitmap} object horizontally.
     *
     * @param src
     * @return The source bitmap flipped horizontally
     */
    public static Bitmap flip(Bitmap src) {
        // Null is returned unchanged. Otherwise a new mirrored bitmap is returned and src is not
        // modified.
        if (null != src) {
            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);
            src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }

        return src;
    }

    /**
     * Writes a {@code Bitmap} object to a file.
     *
     * @param b
     * @param filePath
     */
    public static void writeToFile(Bitmap b, String filePath) {
        if (b == null) {
            throw new IllegalArgumentException("'bitmap' cannot be null");
        }
        if (filePath == null) {
            throw new IllegalArgumentException("'filePath' cannot be null");
        }

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(new File(filePath));
            // PNG is lossless, so the quality value 90 has no effect. Errors are only printed, and
            // the caller gets no failure signal.
            b.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // ##############################################################
    // :: Paint Utilities
    // ##############################################################

    /**
     * Creates a paint that draws bitmaps in grayscale.
     *
     * @return A {@code Paint} object for drawing bitmaps in grayscale
     */
    public static Paint getGrayscalePaint() {
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);

        return paint;
    }

    /**
     * Converts an alpha component-only bitmap to a {@code Bitmap} object with alpha values.
     *
     * @param alphaChannel
     * @return {@code Bitmap} object with alpha values
     */
    private static Bitmap alphaChannelBitmapToBitmapWithAlpha(Bitmap alphaChannel) {
        Bitmap bitmapWithAlpha = null;

        if (alphaChannel != null) {
            int width = alphaChannel.getWidth();
            int height = alphaChannel.getHeight();
            bitmapWithAlpha = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] pixels = new int[width * height];
            alphaChannel.getPixels(pixels, 0, width, 0, 0, width, height); // Fill pixel array with alpha values

            // Set the alpha values
            for (int i = 0; i < pixels.length; i++) {
                // Shifts each ARGB pixel left one byte, so the red channel becomes alpha. A gray
                // mask pixel 0xFF808080 becomes 0x80808000, which has alpha 0x80.
                pixels[i] = pixels[i] << 8;
            }
            bitmapWithAlpha.setPixels(pixels, 0, width, 0, 0, width, height);

        }

        return bitmapWithAlpha;
    }

    /**
     * Creates a text bitmap.
     *
     * @param text
     * @param textSize
     * @param textColor
     * @param typeface
     * @return The text bitmap, or {@code null} if the text is empty
     */
    public static Bitmap createText(String text, int textSize, int textColor, Typeface typeface) {
        Bitmap textBitmap = null;
        if (text != null && text.trim().length() > 0) {
            final String trimmedText = text.trim();

            // Paint properties
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            if (typeface != null) {
                paint.setTypeface(typeface);
            }

            // Calculate bitmap size based on the text size
            Rect textBounds = new Rect();
            paint.getTextBounds(trimmedText, 0, trimmedText.length(), textBounds);

            // Create bitmap from the text
            int w = textBounds.width() + 5;
            int h = textBounds.height() + 5;
            textBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(textBitmap);
            // The baseline sits textBounds.top below the top edge, so the tallest glyph starts at y=0.
            c.drawText(trimmedText, 2, -textBounds.top, paint);

            if (DEBUG) {
                Log.d(TAG, String.format("Text bitmap size: (%d, %d)", textBitmap.getWidth(), textBitmap.getHeight()));
            }
        }

        return textBitmap;
    }

    /**
     * Resize a {@code Bitmap} object to a specific width or height while keeping its
     * aspect-ratio.
     *
     * @param b
     * @param newDimension
     * @param newWidth
     *            {@code true} to resize to a specific width; otherwise, height will be
     *            resized.
     * @return new {@code Bitmap} object
     */
    public static Bitmap resize(Bitmap b, int newDimension, boolean newWidth) {
        int srcWidth = b.getWidth();
        int srcHeight = b.getHeight();
        Bitmap.Config config = b.getConfig();
        int dstWidth = (newWidth) ? newDimension : 0;
        int dstHeight = (newWidth) ? 0 : newDimension;
        // Integer math. For 800x600 resized to width 400, h = 400*600/800 = 300. A result of 0
        // makes createBitmap throw.
        int w = (newWidth) ? dstWidth : dstHeight * srcWidth / srcHeight;
        int h = (newWidth) ? dstWidth * srcHeight / srcWidth : dstHeight;
        Bitmap resizedBitmap = Bitmap.createBitmap(w, h, config);

        // Canvas for the resized bitmap
        Canvas canvas = new Canvas(resizedBitmap);

        // Scale matrix
        float xScale = (float) w / srcWidth;
        float yScale = (float) h / srcHeight;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.preScale(xScale, yScale);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(b, scaleMatrix, paint);

        return resizedBitmap;
    }

    /**
     * Resize and crops a {@code Bitmap} object.
     *
     * @param b
     *            {@code Bitmap} object to be fitted into the crop area
     * @param w
     *            crop area width
     * @param h
     *            crop area height
     * @return The new {@code Bitmap} object of the specified width and height
     */
    public static Bitmap resizeAndCropBitmap(Bitmap b, int w, int h) {
        Bitmap resultingBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(resultingBitmap);

        // Dimensions
        float srcW = b.getWidth();
        float srcH = b.getHeight();
        float destW = 0f;
        float destH = 0f;

        Matrix scaleMatrix = new Matrix();

        if (DEBUG) {
            Log.d(TAG, String.format("Original Size %d x %d", (int) srcW, (int) srcH));
        }

        // Check if we will be using the destination width or height as scale factor
        // Based on the calculation of original bitmap's width to height aspect ratio
        float whAspectRatio = srcW / srcH;

        // Let's try to fix by the height first
        destW = whAspectRatio * h;
        if (DEBUG) {
            Log.d(TAG, "Calculated Width: " + destW);
        }

        // Left over width
        if (destW >= w) {
            // Fix by height, let's crop the width
            float xScale = (destW / srcW);
            float yScale = (h / srcH);
            scaleMatrix.postScale(xScale, yScale);
            b = Bitmap.createBitmap(b, 0, 0, (int) srcW, (int) srcH, scaleMatrix, true);
            int x = -((int) (destW - w) / 2);
            canvas.drawBitmap(b, x, 0, paint);
        } else {
            // Fix by width, let's crop the height
            float hwAspectRatio = srcH / srcW;
            destH = hwAspectRatio * w;
            if (destH > h) {
                float xScale = (w / srcW);
                float yScale = (destH / srcH);
                scaleMatrix.postScale(xScale, yScale);
                b = Bitmap.createBitmap(b, 0, 0, (int) srcW, (int) srcH, scaleMatrix, true);
                canvas.drawBitmap(b, 0, 0, paint);
            }
        }

        return resultingBitmap;
    }

    /**
     * Rotate a {@code Bitmap} object at the specified angle.
     *
     * @param source
     *            Original copy of the {@code Bitmap} object
     * @param degrees
     *            Angle to rotate the bitmap
     * @return A rotated content of the source bitmap. The source bitmap is unchanged
     */
    public static Bitmap rotateBitmap(Bitmap source, float degrees) {
        // The whole source is the region to rotate, whatever the angle
        int w = source.getWidth();
        int h = source.getHeight();

        // Matrix to calculate translation and rotation values
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
    }

    /**
     * Decodes a large file.
     *
     * @param filePath
     * @return Decoded bitmap. May have a smaller dimensions than the original file.
     */
    public static Bitmap decodeLargeFile(String filePath) {
        Bitmap scaledBitmap = null;
        if (filePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions and allocates no pixels. That consumes the
            // stream, so a second stream is opened for the real decode.
            options.inJustDecodeBounds = true;

            File file = new File(filePath);
            try {
                // Bitmap options for the first decode
                FileInputStream fis = new FileInputStream(file);
                BitmapFactory.decodeStream(fis, null, options);
                fis.close();

                // Get scale factor
                int scale = 1;
                if (options.outHeight > IMAGE_MAX_DIMENSION || options.outWidth > IMAGE_MAX_DIMENSION) {
                    // Power-of-two sample size from rounding log2(max side / 1024). A 4000 px side
                    // gives 1.97, which rounds to 2, so scale 4 gives about 1000 px. Rounding can
                    // leave the result above 1024: a 1400 px side gives 0.45, which rounds to 0,
                    // so scale 1 keeps 1400.
                    scale = (int) Math
                            .pow(2, (int) Math.round(Math.log(IMAGE_MAX_DIMENSION / (double) Math.max(options.outHeight, options.outWidth))
                                    / Math.log(0.5)));

                }

                // Actual decode
                options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                fis = new FileInputStream(file);
                scaledBitmap = BitmapFactory.decodeStream(fis, null, options);
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Null on a null path, on an I/O error, or when the file cannot be decoded.
        return scaledBitmap;
    }

    /**
     * Converts a {@code Bitmap} object to byte array.
     *
     * @param bitmap
     * @return Byte array of the bitmap
     * @throws IllegalArgumentException when {@code bitmap} is {@code null}
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap cannot be null");
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Returns the center {@code Point} point of the display. The x and y values are based on the
     * calculation of {@code width / 2} and {@code height / 2}, respectively.
     *
     * @param width
     * @param height
     * @return {@code Point} at the center of the display
     */
    public static Point getCenter(int width, int height) {
        return new Point(width / 2, height / 2);

    }

    public static Point getAdjustedCoordinatesForCenter(int width, int height, Bitmap b) {
        int src_w = b.getWidth();
        int src_h = b.getHeight();

        // Top-left position that centers b in the area. It is negative when b is larger. For width
        // 480 and b 200 wide, x = 140.
        return new Point((width - src_w) / 2, (height - src_h) / 2);
    }
}
