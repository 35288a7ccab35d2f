/*
 * Dialog without a title bar that shows the hand_point layout and closes when its content is
 * tapped.
 */
package com.branevel.suiguo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.branevel.suiguo.R;

/**
 * 首次进入时的手势提示，点击后关闭。
 */
public class HandPointDialog extends Dialog {

	public HandPointDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hand_point);
		// android.R.id.content is the frame holding the layout, so a tap anywhere on it dismisses
		// the dialog.
		findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
