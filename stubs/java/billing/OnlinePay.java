/*
 * Stand-in for the online payment services (Alipay, WeChat pay, UnionPay), which can't be had
 * here. No money moves: every payment it is asked for answers unpaid. Only a test's own call to
 * payNextForTest() makes the next payment answer paid; a paid answer is also posted to the shop's
 * notify address (order tag and pay mode), as the services do.
 */
package billing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
	 * paid, and then the order tag and pay mode are posted to notifyUrl. WeChat pay also hands its
	 * result back to the app's wxapi.WXPayEntryActivity (errCode 0 paid, -1 not), as the WeChat app
	 * does.
	 */
	public static boolean pay(Activity activity, int payMode, String orderTag, String price, String subject, String notifyUrl) {
		boolean paid = nextPaid;
		nextPaid = false;
		if (paid) {
			notifyShop(notifyUrl, orderTag, payMode);
		}
		if (payMode == 2) {
			Intent intent = new Intent();
			intent.setClassName(activity, activity.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra("errCode", paid ? 0 : -1);
			activity.startActivity(intent);
		}
		return paid;
	}

	private static void notifyShop(String notifyUrl, String orderTag, int payMode) {
		try {
			String form = "ordertag=" + URLEncoder.encode(orderTag, "UTF-8") + "&paytype=" + payMode;
			HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
