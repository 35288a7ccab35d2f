/*
 * Stores the errCode extra from the launching intent in Global, raises a flag that a payment
 * result is waiting, and closes at once without showing any UI.
 */
package com.branevel.suiguo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.branevel.suiguo.utils.Global;

/**
 * 微信支付结果回调：记下结果后关闭，MainActivity.onResume 再显示支付结果。
 * 结果码 errCode：0 成功，其他为失败或取消。
 */
public class WXPayEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is stored when the intent carries no errCode, which falls into the failure branch
		// described above.
		Global.nWeiXinPayReturnCode = getIntent().getIntExtra("errCode", -1);
		// The code is written before the flag, so whoever sees the flag set also finds the code.
		Global.bWeiXinPayState = true;
		finish();
	}
}
