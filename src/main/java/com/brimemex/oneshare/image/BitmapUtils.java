/*
 * Image helpers for the share code: fitting a bitmap or an image file into a bounding box while
 * keeping its aspect ratio, saving a bitmap into the system gallery and resolving its file path,
 * and fetching a bitmap over HTTP on a background thread. scaleBitmap and decodeScaledFile follow
 * the same order: decode bounds only, compute the fitted size, choose an integer sample size with
 * calculateSampleSize, then decode for real and resize to the exact fitted size. decodeScaledFile
 * also applies the file's EXIF rotation. downloadBitmap reports through BitmapCallback on its
 * worker thread.
 */
package com.brimemex.oneshare.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片处理相关类
 */
public class BitmapUtils
{
    /**
     * 如果原始宽高(orginalWidth,orginalHeight)比缩放的宽高（reqWidth,reqHeight）大的话，取宽高比率中较小的值，
     * 然后按像素总数上限继续增大该值，直到满足上限
     *
     * @param options   options
     * @param reqWidth  预设的最大宽
     * @param reqHeight 预设的最大高
     * @return 缩放比ratio
     */

    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // 源图片的高度和宽度
        int height = options.outHeight;
        // The source size comes from options.outWidth/outHeight, so callers must run a bounds-only
        // decode on the same options first.
        int width = options.outWidth;
        int inSampleSize = 1;

        // When the source exceeds the target, the smaller rounded ratio is used; e.g. 3000x2000
        // into 720x480 gives round(4.17) = 4 for both.
        if(height > reqHeight || width > reqWidth)
        {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // 根据原图大小和像素总数上限，计算最小缩放比
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        // The sample size then grows until the sampled pixel count is at most twice the target's;
        // in the example 6,000,000 / 16 = 375,000 is under 691,200, so 4 stays. A source already
        // inside the target keeps 1.
        while(totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
        {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * 对传入的图片按最大宽高(maxWidth,maxHeight)等比缩放
     *
     * @param src       原始图片
     * @param maxWidth  最大宽
     * @param maxHeight 最大高
     * @return 处理后图片
     */
    public static android.graphics.Bitmap scaleBitmap(android.graphics.Bitmap src, float maxWidth, float maxHeight)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The source is first encoded as a quality-100 JPEG so its bounds can be read and it can
        // be decoded with sampling; any transparency is lost because JPEG has no alpha channel.
        src.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] binary = baos.toByteArray();

        // 源图片的高度和宽度
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(binary, 0, binary.length, options);
        int height = options.outHeight;
        int width = options.outWidth;

        // 计算出实际宽高和目标宽高的比率
        float widthRatio = (float) width / (float) height;
        float maxRatio = maxWidth / maxHeight;
        // Only a source larger than the box is resized. Example with a 720x960 box: 1000x2000 is
        // narrower (0.5 < 0.75) and becomes 480x960, while 2000x1000 is wider and becomes 720x360.
        if(height > maxHeight || width > maxWidth)
        {
            if(widthRatio < maxRatio)
            {
                // 图片比目标更窄，按高度缩放
                width = (int) (width * (maxHeight / height));
                height = (int) maxHeight;
            } else if(widthRatio > maxRatio)
            {
                // 图片比目标更宽，按宽度缩放
                height = (int) (height * (maxWidth / width));
                width = (int) maxWidth;
            } else
            {
                // 宽高比一致
                height = (int) maxHeight;
                width = (int) maxWidth;
            }
        }

        // options still holds the source bounds here, so the sample size compares the source with
        // the fitted size.
        options.inSampleSize = calculateSampleSize(options, (int) width, (int) height);

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[BitmapUtils.DECODE_BUFFER_SIZE];

        // Sampling only gets near the fitted size; createScaledBitmap then sets it exactly.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(binary, 0, binary.length, options), width, height, true);
    }

    static Bitmap decodeScaledFile(String filePath, float maxWidth, float maxHeight)
    {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, this call only fills outWidth/outHeight; bm gets a real
        // bitmap in the second decode.
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);

        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int desWidth = width;
        int desHeight = height;
        float scaledWidth;
        float scaledHeight;

        // 计算出实际宽高和目标宽高的比率
        float wRatio = (float) desWidth / (float) desHeight;
        float maxRatio = maxWidth / maxHeight;
        // 当图片尺寸超过最大尺寸的时候，计算压缩比例
        if(height > maxHeight || width > maxWidth)
        {
            if(wRatio < maxRatio)
            {
                // 图片比目标更窄，按高度缩放
                desHeight = (int) maxHeight;
                desWidth = (int) (width * (maxHeight / height));
            } else if(wRatio > maxRatio)
            {
                // 图片比目标更宽，按宽度缩放
                desWidth = (int) maxWidth;
                desHeight = (int) (height * (maxWidth / width));
            } else
            {
                // 宽高比一致
                desHeight = (int) maxHeight;
                desWidth = (int) maxWidth;
            }
        }

        options.inSampleSize = calculateSampleSize(options, desWidth, desHeight);

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[BitmapUtils.DECODE_BUFFER_SIZE];

        try
        {
            bm = BitmapFactory.decodeFile(filePath, options);
        } catch(OutOfMemoryError e)
        {
            e.printStackTrace();
            return null;
        }


        Bitmap result = null;
        // Create a bitmap with the destination size, place it on a canvas and let
        // the matrix take care of the scaling
        try
        {
            // If the target bitmap cannot be allocated, result stays null, drawing and rotation
            // are skipped, and null is returned.
            result = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);
        } catch(OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        // Scaling
        scaledWidth = desWidth / (float) options.outWidth;
        scaledHeight = desHeight / (float) options.outHeight;

        float centerX = desWidth / 2.0f;
        float centerY = desHeight / 2.0f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaledWidth, scaledHeight, centerX, centerY);

        if(result != null)
        {
            // Draw the bitmap
            Canvas canvas = new Canvas(result);
            canvas.setMatrix(matrix);

            // The bitmap is drawn centered on the canvas and the matrix scales it about the canvas
            // center, so it fills the whole target.
            canvas.drawBitmap(bm, centerX - bm.getWidth() / 2, centerY - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        }

        try
        {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            int rotationAngle = 0;
            // Only the three rotation orientations are applied; any other tag value, including
            // mirrored ones, leaves rotationAngle at 0. A 90 or 270 degree turn swaps the output
            // width and height.
            if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
            {
                rotationAngle = 90;
            } else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
            {
                rotationAngle = 180;
            } else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
            {
                rotationAngle = 270;
            }

            Matrix roMatrix = new Matrix();
            roMatrix.postRotate(rotationAngle);

            if(result != null)
            {
                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), roMatrix, true);
            }
        } catch(IOException ex)
        {
            // If EXIF cannot be read, the unrotated result is returned.
            ex.printStackTrace();
        }

        return result;

    }

    public static String saveImage(Context context, Bitmap bitmap)
    {
        if(bitmap == null)
        {
            return null;
        }

        // 将图片插入系统相册，返回新图片的URI字符串
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);

        // The path is resolved from the gallery URI, so it can be null when the URI does not map
        // to a file.
        return getPathFromUri(context, Uri.parse(url));// 由Uri获取本地文件路径
    }

    /**
     * 解析Uri
     *
     * @param context 上下文
     * @param uri     源Uri
     * @return 本地路径
     */
    private static String getPathFromUri(Context context, Uri uri)
    {
        String imgPath = null;
        if(uri == null)
        {
            return imgPath;
        }

        // No scheme or a file scheme returns the URI path, a content URI is queried for the DATA
        // column of its first row, and any other scheme returns null.
        String originUrl = uri.getScheme();
        if(originUrl == null)
        {
            imgPath = uri.getPath();
        } else if(ContentResolver.SCHEME_FILE.equals(originUrl))
        {
            imgPath = uri.getPath();
        } else if(ContentResolver.SCHEME_CONTENT.equals(originUrl))
        {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if(null != cursor)
            {
                if(cursor.moveToFirst())
                {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if(index > -1)
                    {
                        imgPath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }

        return imgPath;
    }

    public interface BitmapCallback
    {
        void onLoaded(Bitmap bitmap);

        void onFailed(Exception e);
    }

    /**
     * 下载图片工具类,通过传入的callback获取下载后的bitmap
     *
     * @param url      图片地址
     * @param callback 回调
     */
    public static void downloadBitmap(final String url, final BitmapCallback callback)
    {
        ThreadFactory namedFactory = new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable r)
            {
                Thread thread = new Thread(r);
                return thread;
            }
        };

        // Each call builds its own pool (5 core threads, up to 200, a queue of 1024) for a single
        // task; shutdown at the end lets that task finish while refusing new ones.
        ExecutorService executor = new ThreadPoolExecutor(5, 200,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1024),
                namedFactory,
                new ThreadPoolExecutor.AbortPolicy());

        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    URL infoUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection)infoUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream inputStream = conn.getInputStream();
                    try
                    {
                        // decodeStream returns null for data it cannot decode, and that null is
                        // still passed to onLoaded; the callback runs on the worker thread.
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                        if(callback != null)
                        {
                            callback.onLoaded(bitmap);
                        }
                    } finally
                    {
                        inputStream.close();
                        conn.disconnect();
                    }

                } catch(Exception e)
                {
                    // Any exception, including one thrown from onLoaded itself, is passed to
                    // onFailed; with a null callback only the stack trace is printed.
                    if(callback != null)
                    {
                        callback.onFailed(e);
                    }
                    e.printStackTrace();
                }
            }
        });

        executor.shutdown();
    }

    /**
     * 16 KB scratch buffer given as inTempStorage to each real decode.
     */
    private static final int  DECODE_BUFFER_SIZE = 16 * 1024;    // 解码临时缓冲区大小
}
