/*
 * Decodes an image file downsampled so its pixel count stays near a limit. decodeBitmapWithLimit
 * reads the bounds first. computeBoundedSampleSize then derives the smallest factor that meets the
 * pixel cap, and computeSampleSize rounds that factor before the full decode.
 */
package com.garbelor.greenservice.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapSampler {

	// 不超过8时取2的幂，否则取8的倍数
	private int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeBoundedSampleSize(options,minSideLength, maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Above 8 the size rounds up to a multiple of 8: 13 becomes 16, and 17 becomes 24.
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private int computeBoundedSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// Example: a 2000x1500 file with the 65536-pixel default gives sqrt(3000000 / 65536) =
		// 6.77. The ceiling is 7, which computeSampleSize rounds up to 8.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
				.ceil(Math.sqrt(w * h / maxNumOfPixels));

		int upperBound;
		if (minSideLength == -1) {
			upperBound = 128;
		} else {
			upperBound = (int) Math.min(Math.floor(w / minSideLength),
					Math.floor(h / minSideLength));
		}

		if (upperBound < lowerBound) {
			return lowerBound;
		}

		// -1 turns a constraint off. decodeBitmapWithLimit always passes -1 for minSideLength, so
		// the result there is always lowerBound.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	public Bitmap decodeBitmap(String pathName){
		// 256*256 caps the decode at about 65536 pixels.
		return decodeBitmapWithLimit(pathName,256*256);
	}
	
	public Bitmap decodeBitmapWithLimit(String pathName, int maxNumOfPixels){
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName,options);

		options.inSampleSize = computeSampleSize(options, -1, maxNumOfPixels);
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(pathName,options);
	}
}
