/*
 * Loads, orients, saves and reshapes bitmaps. decodeFile reads the image size first and picks a
 * power-of-two sample size. readDegree and rotate together turn a photo upright from its EXIF tag,
 * and save writes JPEG at quality 90. toRound and toBubble each build an outline Path and pass it
 * to clip, which paints the path as a mask and draws the bitmap through it, so only the inside
 * stays opaque.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具: scaled decoding, rotation, saving, and round / chat-bubble shapes.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** Decodes the file sampled down so it is not much larger than maxWidth x maxHeight. */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while halving again would still reach either limit. For a 4000x3000
        // file with limits 1000x1000: 2000 and then 1000 still reach the width limit, while 500
        // and 375 do not, so the sample ends at 4 and the decode is about 1000x750. A non-positive
        // limit turns sampling off.
        while (maxWidth > 0 && maxHeight > 0
                && (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeScaled(File file, int maxWidth, int maxHeight) {
        return decodeFile(file.getAbsolutePath(), maxWidth, maxHeight);
    }

    /** The rotation (0, 90, 180, 270) its EXIF orientation asks of the picture. */
    public static int readDegree(String path) {
        try {
            // A missing tag counts as normal. Only the three plain rotations map to angles, so
            // mirrored orientations and read failures also give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotate(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Filtering smooths the result, and for 90 or 270 degrees the width and height swap.
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as JPEG to path; false when it could not be written. */
    public static boolean save(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 90 of 100; the return value is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            // The stream is closed on every path, including a failed compress, and an error while
            // closing is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return save(bitmap, path);
    }

    /** The bitmap cropped to a centred circle. */
    public static Bitmap toRound(Context context, Bitmap bitmap) {
        // The diameter is the shorter side, and clip centres the bitmap: a 200x100 image gives a
        // 100x100 circle with 50 px cut from each side.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Path path = new Path();
        path.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW);
        return clip(bitmap, size, size, path);
    }

    /**
     * The bitmap in a chat bubble: rounded corners and a small tail on the left for incoming
     * messages, on the right for outgoing ones.
     */
    public static Bitmap toBubble(Context context, Bitmap bitmap, boolean isIncoming) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Tail depth and corner radius are both 6 dp, which is 12 px at density 2.
        float tail = DensityUtil.dip2px(context, 6);
        float radius = DensityUtil.dip2px(context, 6);
        Path path = new Path();
        // The rounded body leaves a strip as wide as the tail free on the tail side.
        RectF body = isIncoming ? new RectF(tail, 0, w, h) : new RectF(0, 0, w - tail, h);
        path.addRoundRect(body, radius, radius, Path.Direction.CW);
        // The tail's tip sits 12 dp from the top, or at mid-height for images shorter than 24 dp.
        float top = Math.min(h / 2f, DensityUtil.dip2px(context, 12));
        if (isIncoming) {
            // A triangle pointing outward, with its tip on the image edge and its base on the
            // body's edge, spanning tail pixels above and below the tip's height.
            path.moveTo(0, top);
            path.lineTo(tail, top - tail);
            path.lineTo(tail, top + tail);
        } else {
            path.moveTo(w, top);
            path.lineTo(w - tail, top - tail);
            path.lineTo(w - tail, top + tail);
        }
        path.close();
        return clip(bitmap, w, h, path);
    }

    private static Bitmap clip(Bitmap bitmap, int w, int h, Path path) {
        // ARGB_8888 keeps an alpha channel, so everything outside the path stays transparent.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        // SRC_IN keeps bitmap pixels only where the path was already painted, so the path must be
        // drawn first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets centre the source; they are zero for a bubble and negative along the longer
        // side for a circle.
        canvas.drawBitmap(bitmap, (w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f, paint);
        return out;
    }
}
