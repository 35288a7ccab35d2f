/*
 * A button that disables itself and counts down 60 seconds once startCountDown is called. Each
 * one-second tick shows the remaining seconds followed by a unit string, and the finish callback
 * restores the original title and re-enables the button.
 */
package com.branevel.suiguo.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import com.branevel.suiguo.R;

/**
 * 获取验证码按钮：点击后倒计时，结束后恢复标题。
 */
public class VerifyButton extends Button {

	private static final int COUNT_DOWN_SECONDS = 60;

	public VerifyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.verify_code_btn_title);
	}

	/**
	 * Disabling first keeps the button from taking another tap while this timer runs, so two
	 * timers cannot write to the same text.
	 */
	public void startCountDown() {
		setEnabled(false);
		new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The count is rounded up, so the first label reads 60 and not 59: for example
				// 59,001 ms gives (59,001 + 999) / 1000 = 60.
				setText((millisUntilFinished + 999) / 1000 + getContext().getString(R.string.verify_second_unit));
			}

			@Override
			public void onFinish() {
				setText(R.string.verify_code_btn_title);
				setEnabled(true);
			}
		}.start();
	}
}
