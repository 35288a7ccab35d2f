/*
 * A dialog with no title bar, a transparent window and an indeterminate ProgressBar as its only
 * content, which the user cannot dismiss with the back key.
 */
package com.branevel.suiguo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 网络请求时显示的等待圈。
 */
public class WaitDialog extends Dialog {

	public WaitDialog(Context context) {
		super(context);
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}
}
