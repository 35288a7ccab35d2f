/*
 * Stand-in for the online payment services (Alipay, WeChat pay, UnionPay), which can't be had
 * here. No money moves: every payment it is asked for answers unpaid. Only a test's own call to
 * payNextForTest() makes the next payment answer paid.
 */
package billing;

import android.app.Activity;
import android.content.Intent;

public class OnlinePay {

	private static boolean nextPaid = false;

	/** For tests only: the next payment answers paid. */
	public static void payNextForTest() {
		nextPaid = true;
	}

	/**
	 * Asks the service for payMode (1 Alipay, 2 WeChat pay, 3 UnionPay) to pay the order; true when
	 * paid. WeChat pay also hands its result back to the app's wxapi.WXPayEntryActivity (errCode 0
	 * paid, -1 not), as the WeChat app does.
	 */
	public static boolean pay(Activity activity, int payMode, String orderTag, String price, String subject) {
		boolean paid = nextPaid;
		nextPaid = false;
		if (payMode == 2) {
			Intent intent = new Intent();
			intent.setClassName(activity, activity.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra("errCode", paid ? 0 : -1);
			activity.startActivity(intent);
		}
		return paid;
	}
}
