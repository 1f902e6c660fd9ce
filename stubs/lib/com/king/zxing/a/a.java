/*
 * Stands in for the code utility of the camera scanner library (com.king.zxing), which is not served at the
 * API the app calls: decoding a barcode or QR code from a picture, done with ZXing core
 * (com.google.zxing). Written from its callers (DebugActivity and the start password screens).
 */
package com.king.zxing.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 从图片识别条码、二维码
 */
public final class a {
	/** 解码前把图片缩到最长边不超过这么多像素 */
	private static final int MAX_SIDE = 1600;

	private a() {
	}

	/**
	 * 识别图片文件里的码
	 *
	 * @return 码的内容；图片读不出或没有码时为 null
	 */
	public static String a(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		return a(bitmap, true);
	}

	/**
	 * 识别一张图片里的码；vertical 为 true 时也识别竖着的一维码
	 *
	 * @return 码的内容；没有码时为 null
	 */
	public static String a(Bitmap bitmap, boolean vertical) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		String text = decode(new RGBLuminanceSource(width, height, pixels));
		if (text == null && vertical) {
			// 顺时针转 90 度再识别一次
			int[] rotated = new int[pixels.length];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + (height - 1 - y)] = pixels[y * width + x];
				}
			}
			text = decode(new RGBLuminanceSource(height, width, rotated));
		}
		return text;
	}

	private static String decode(LuminanceSource source) {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			reader.reset();
			try {
				result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
			} catch (ReaderException again) {
				return null;
			}
		}
		return result.getText();
	}
}
