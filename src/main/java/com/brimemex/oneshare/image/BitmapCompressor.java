/*
 * Produces JPEG bytes aimed at a byte limit. Each public method first fits the picture into a box
 * (a fixed 720x960, a caller-given box, or a scaled file decode from BitmapUtils).
 * compressJpegToLimit then lowers the JPEG quality, and only if the lowest quality still exceeds
 * the limit does scaleToLimit shrink the pixel size. The result can still exceed the limit once
 * the image cannot shrink further.
 */
package com.brimemex.oneshare.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 压缩图片工具类
 */
public class BitmapCompressor
{
    public static byte[] compress(android.graphics.Bitmap bitmap, int limitSize)
    {
        return compressJpegToLimit(BitmapUtils.scaleBitmap(bitmap, 720.0F, 960.0F), limitSize);
    }

    /**  
      * 压缩图片，首先设置缩放尺寸，然后质量压缩，如果质量压缩到最低限度仍然比设定的maxLength大，  
      * 则使用图片缩放的方法将图片压缩到maxLength以内。  
      * @param sourceBitmap 原始图片  
      * @param maxLength 设定的最大字节数  
      * @param width 默认缩放的宽  
      * @param height 默认缩放的高  
	 *
    */  
    public static byte[] compressScaled(Bitmap sourceBitmap, int maxLength, int width, int height)
    {
        Bitmap scaled = BitmapUtils.scaleBitmap(sourceBitmap, width, height);

        return compressJpegToLimit(scaled, maxLength);
    }

	/**
	 * 图片缩放的方法将图片压缩到maxLength以内。
	 * @param baos 原始图片数据
	 * @param maxLength 目标长度
	 * @return 压缩后的图片数据
     */
	private static byte[] scaleToLimit(ByteArrayOutputStream baos, int maxLength)
	{
		// Starts from the lowest-quality JPEG, re-encodes it at quality 100, and on each pass
		// shrinks the longer side by another 20 pixels, computing both sides from the starting
		// size; e.g. 1000x500 becomes 980x490, then 960x480. It stops when under maxLength or when
		// the longer side would drop to 20 or less.
		Bitmap originalBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
		int originalWidth = originalBitmap.getWidth();
		int originalHeight = originalBitmap.getHeight();
		int baseSize = Math.max(originalWidth, originalHeight);
		int minus = 0;
		int newSize;

		baos = new ByteArrayOutputStream();
		originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		while(baos.size() > maxLength && baseSize - minus > 20)
		{
			minus = minus + 20;
			newSize = baseSize - minus;
			originalBitmap = Bitmap.createScaledBitmap(originalBitmap, Math.max(1, originalWidth * newSize / baseSize), Math.max(1, originalHeight * newSize / baseSize), true);
			baos.reset();
			originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}

		return baos.toByteArray();
	}

	/**  
	 * 以JPEG格式逐步降低质量压缩图片，直到不超过最大长度或质量降到最低；
	 * 仍然超过最大长度的话，改用缩放的方法压缩。
	 * @param originalBitmap 原始图片
	 * @param maxLength 最大长度
     */
	private static byte[] compressJpegToLimit(Bitmap originalBitmap, int maxLength)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		originalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		int options = 80;

		// Qualities run down in steps of 5 to a lowest of 20, and the loop exits as soon as the
		// output fits.
		while (baos.toByteArray().length > maxLength && options >= 20)
		{
			baos.reset();
			originalBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 5;
		}

		if(baos.toByteArray().length > maxLength)
		{
			return scaleToLimit(baos, maxLength);
		}

		return baos.toByteArray();
	}

	public static byte[] compressFile(String filePath, int limitSize, int maxWidth, int maxHeight)
	{
		Bitmap bitmap = BitmapUtils.decodeScaledFile(filePath, maxWidth, maxHeight);
		return compressJpegToLimit(bitmap, limitSize);
	}
}
