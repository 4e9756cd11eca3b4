/*
 * Encodes the data with ZXing into a BitMatrix of the requested size in the named barcode format.
 * It then copies each module into an ARGB pixel array, set bits black and the rest white, and
 * builds the bitmap from that array.
 */
package com.almenex.tickethoy.app.TH;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a barcode (a QR code for the tickets) as a black-on-white square bitmap.
 */
public class QRCodeEncoder {

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private String data;
	private Bundle bundle;
	private String type;
	private String format;
	private int dimension;

	public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
		this.data = data;
		this.bundle = bundle;
		this.type = type;
		this.format = format;
		this.dimension = dimension;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		// format must be the name of a BarcodeFormat constant such as "QR_CODE"; any other string
		// makes valueOf throw IllegalArgumentException.
		BitMatrix result = new MultiFormatWriter().encode(data, BarcodeFormat.valueOf(format), dimension, dimension);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Pixels are stored row by row, so (x, y) sits at y*width+x; for example (3, 2) in a
			// 100-wide matrix is index 203.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
