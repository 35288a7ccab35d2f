/*
 * Stand-in for the ResultHandler base of ZXing's Barcode Scanner app (no registry serves it):
 * holds a scan's result for the buttons a subclass offers.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public abstract class ResultHandler {

	private final Activity activity;
	private final ParsedResult result;

	public ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
		this.activity = activity;
		this.result = result;
	}

	public abstract int getButtonCount();

	public abstract int getButtonText(int index);

	public abstract void handleButtonPress(int index);

	public abstract int getDisplayTitle();

	public Activity getActivity() {
		return activity;
	}

	public ParsedResult getResult() {
		return result;
	}
}
