/*
 * Stand-in for the camera QR scanner (no camera here). Instead of camera frames it reads one
 * picture, the file named by the setting (JVM system property) "suiguo.scan.picture", decodes the
 * QR code in it with zxing core and returns its text as the "resultUrl" extra with RESULT_OK.
 * With no picture, or no QR code in it, the scan ends cancelled (RESULT_CANCELED, no data).
 */
package com.libs.zxing;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = null;
		try {
			InputStream in = new FileInputStream(System.getProperty("suiguo.scan.picture", ""));
			Bitmap picture = BitmapFactory.decodeStream(in);
			in.close();
			text = picture == null ? null : decode(picture);
		} catch (IOException e) {
			// no picture: nothing seen
		}
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra("resultUrl", text));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static String decode(Bitmap picture) {
		int width = picture.getWidth(), height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
