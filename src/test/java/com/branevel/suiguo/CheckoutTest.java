/*
 * Drives the basket tab, checkout, address choice, order submission and each payment mode of the
 * running app. Each test then fetches the stored order with the app's own GetOrderDetail call to
 * check what the server saved. The main field holds the activity that each test starts, so
 * basket() or startApp() must run before text(), click(), row() or the other helpers. click() runs
 * the main looper once and does not wait, while waitFor polls wherever a server answer must arrive
 * first. Most tests follow the same steps in order: start, sign in, fill the basket, check out,
 * submit, then pay.
 */
package com.branevel.suiguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.suiguo.activity.MainActivity;
import com.branevel.suiguo.fragment.DingDanJieSuanFragment;
import com.branevel.suiguo.fragment.PayModeFragment;
import com.branevel.suiguo.fragment.PaySuccessFragment;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.OrderHistory;
import com.branevel.suiguo.network.object.Product;
import com.branevel.suiguo.utils.Global;

import billing.OnlinePay;

public class CheckoutTest extends AppTestBase {

	/**
	 * JUnit creates a new instance for each test, so this is null until that test starts the app.
	 */
	private MainActivity main;

	/** Signs in, puts units (puid, price pairs) in the basket and opens the basket tab. */
	private void basket(String... units) {
		// Arguments come in pairs of unit id and price; an odd count makes fill() throw
		// ArrayIndexOutOfBoundsException.
		main = startApp();
		signIn(main);
		fill(units);
	}

	private void fill(String... units) {
		// Each pair is pushed once, so a repeated unit id adds one more unit of it. Tab index 3 is
		// the basket, and the wait lasts until its total has been computed.
		for (int i = 0; i < units.length; i += 2) main.pushInBusket(units[i], units[i + 1]);
		main.setCurrentTab(3);
		waitFor(() -> main.findViewById(R.id.totalSumPrice) != null && text(R.id.totalSumPrice).length() > 0);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Runs only what is already posted; it does not wait for server answers.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** From the basket on to checkout, with the default address loaded. */
	private DingDanJieSuanFragment checkout() {
		click(R.id.btnPay);
		// The address and store texts come from server answers, so checkout counts as ready only
		// once both are filled.
		waitFor(() -> main.findViewById(R.id.addressName) != null && text(R.id.addressName).length() > 0
				&& text(R.id.idTxtStore2).length() > 0);
		return (DingDanJieSuanFragment) topFragment(main);
	}

	/** Submits the order and waits for the payment screen. */
	private PayModeFragment submit() {
		click(R.id.btnPayDingDan);
		waitFor(() -> topFragment(main) instanceof PayModeFragment);
		return (PayModeFragment) topFragment(main);
	}

	private OrderHistory order(String tag) {
		// A new OrderHistory is filled from the server. The wait ends on any answer, so a failed
		// load leaves the fields unset rather than hanging.
		OrderHistory order = new OrderHistory();
		boolean[] done = new boolean[1];
		order.GetOrderDetail(Global.mUser.uid, Global.mUser.token, tag, new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean success, int code, int count, Throwable e) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		return order;
	}

	private View row(int index) {
		return ((ListView) main.findViewById(R.id.bucketListView)).getChildAt(index);
	}

	@Test
	public void basketRowsCountsDeleteAndMinimumOrder() throws Exception {
		// Two units at 6.80 and one at 3.50 make 2 rows totalling 17.10. Pay is disabled and shows
		// 2.90 missing, which puts the expected minimum order at 20.00.
		basket("101", "6.80", "101", "6.80", "801", "3.50");
		assertEquals(2, ((ListView) main.findViewById(R.id.bucketListView)).getCount());
		assertEquals("17.10元", text(R.id.totalSumPrice));
		Button pay = main.findViewById(R.id.btnPay);
		assertFalse(pay.isEnabled());
		assertEquals("还差2.90元", pay.getText().toString());

		// Row 1 holds unit 801: one plus adds 3.50, giving 20.60, which passes the minimum. One
		// minus on row 0 removes 6.80, giving 13.80.
		row(1).findViewById(R.id.btnPlus).performClick();
		assertEquals("20.60元", text(R.id.totalSumPrice));
		assertTrue(pay.isEnabled());
		row(0).findViewById(R.id.btnMinus).performClick();
		assertEquals("13.80元", text(R.id.totalSumPrice));
		assertEquals(2, main.getProductOrderCountInBasket("801"));

		// Deleting row 0 removes every unit of 101, not just one.
		row(0).findViewById(R.id.btnDel).performClick();
		assertEquals(1, ((ListView) main.findViewById(R.id.bucketListView)).getCount());
		assertEquals(0, main.getProductOrderCountInBasket("101"));
		screenshot(main.getWindow().getDecorView(), "basket");
	}

	@Test
	public void checkoutWithTheDefaultAddressCreatesTheOrder() throws Exception {
		basket("501", "49.00");
		checkout();
		assertTrue(text(R.id.addressDescription).length() > 0);
		assertEquals("49.00元", text(R.id.priceSum));
		screenshot(main.getWindow().getDecorView(), "checkout");
		PayModeFragment pay = submit();
		screenshot(main.getWindow().getDecorView(), "paymode");
		OrderHistory order = order(pay.mOrderTag);
		// A new delivery order that has not been paid must be stored with status "0" and send type
		// "0", and submitting it empties the basket.
		assertEquals("0", order.orderstatus);
		assertEquals("0", order.sendtype);
		assertEquals("49.00", order.price);
		assertEquals(0, main.getProductOrderCountInBasket("501"));
	}

	@Test
	public void anotherAddressPickedInCheckoutReplacesTheDefault() {
		basket("501", "49.00");
		checkout();
		click(R.id.idAddressSettingLayout);
		waitFor(() -> main.findViewById(R.id.idAddresslistView) != null && ((ListView) main.findViewById(R.id.idAddresslistView)).getCount() == 2);
		ListView list = main.findViewById(R.id.idAddresslistView);
		// The click passes no view and picks the second address by position and id.
		list.performItemClick(null, 1, 1);
		waitFor(() -> main.findViewById(R.id.addressDescription) != null && text(R.id.addressDescription).equals("东区果园街12号"));
		assertEquals("东区", order(submit().mOrderTag).district);
	}

	@Test
	public void addressAddedFromCheckoutIsUsed() {
		main = startApp();
		// The second demo user has no address, so checkout shows the add-address layout and
		// submitting is refused with a toast.
		signIn(main, "13800000002", "654321");
		fill("501", "49.00");
		click(R.id.btnPay);
		waitFor(() -> main.findViewById(R.id.idAddressAddLayout) != null && main.findViewById(R.id.idAddressAddLayout).isShown());
		click(R.id.btnPayDingDan);
		assertEquals(main.getString(R.string.dingdan_address_invalid), ShadowToast.getTextOfLatestToast());
		click(R.id.idAddressAddLayout);
		AddressTest.fill(main, "王五", "13900000009", "东", "果园街9号");
		click(R.id.btnOK);
		waitFor(() -> main.findViewById(R.id.addressName) != null && text(R.id.addressName).startsWith("王五"));
		assertEquals("果园街9号", order(submit().mOrderTag).address);
	}

	/** A voucher needs no address but its receiver; cash on delivery is not offered for it. */
	private void orderVoucher() {
		// The wait lasts until checkout has opened with its voucher layout present.
		waitFor(() -> topFragment(main) instanceof DingDanJieSuanFragment && main.findViewById(R.id.idVirtualProductLayout) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.idVirtualProductLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.idAddressSettingLayout).getVisibility());
		click(R.id.btnPayDingDan);
		assertEquals(main.getString(R.string.dingdan_address_invalid), ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.idNameForVitual)).setText("李四");
		((EditText) main.findViewById(R.id.idPhoneForVitual)).setText("13900000004");
		PayModeFragment pay = submit();
		// The cash on delivery row is hidden for a voucher.
		assertEquals(View.GONE, main.findViewById(R.id.relativeLayout4).getVisibility());
		OrderHistory order = order(pay.mOrderTag);
		assertEquals("1", order.p_type);
		assertEquals("李四", order.receivername);
		assertEquals("百元水果提货券", order.orderdetail.get(0).p_name);
	}

	@Test
	public void buyNowFromTheProductPageChecksOutThatProduct() {
		main = startApp();
		signIn(main);
		main.action("0", "11", "0", "");
		waitFor(() -> main.findViewById(R.id.imageVirtualBucket) != null && main.findViewById(R.id.imageVirtualBucket).isShown());
		click(R.id.imageVirtualBucket);
		orderVoucher();
	}

	@Test
	public void buyNowFromACategoryRowChecksOutThatProduct() {
		main = startApp();
		signIn(main);
		main.setCurrentTab(1);
		// The menu must have more than 7 groups before group 7 can be expanded to list the
		// voucher.
		waitFor(() -> main.findViewById(R.id.menuList) != null && ((android.widget.ExpandableListView) main.findViewById(R.id.menuList)).getCount() > 7);
		((android.widget.ExpandableListView) main.findViewById(R.id.menuList)).expandGroup(7);
		waitFor(() -> CatalogueTest.names(main).contains("百元水果提货券"));
		settle();
		CatalogueTest.row(main, "百元水果提货券").findViewById(R.id.idVirtualProductButton).performClick();
		orderVoucher();
	}

	@Test
	public void checkoutIsBehindTheLoginGate() {
		main = startApp();
		// Without sign-in, the pay button must lead to the sign-in screen instead of checkout.
		fill("501", "49.00");
		click(R.id.btnPay);
		waitFor(() -> topFragment(main) instanceof com.branevel.suiguo.fragment.UserSignInFragment);
	}

	@Test
	public void selfPickupNeedsAStore() {
		basket("501", "49.00");
		checkout();
		// Choosing self-pickup without a store is refused with a toast, and checkout stays open.
		// After the second store is chosen, the order is stored with send type "1" and that store.
		click(R.id.idTxtSelf);
		assertEquals(View.VISIBLE, main.findViewById(R.id.idViewSelfPart).getVisibility());
		click(R.id.btnPayDingDan);
		assertEquals(main.getString(R.string.dingdan_store_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(topFragment(main) instanceof DingDanJieSuanFragment);
		click(R.id.btnStore2);
		OrderHistory order = order(submit().mOrderTag);
		assertEquals("1", order.sendtype);
		assertEquals("东区店", order.stoname);
	}

	@Test
	public void productPastItsStockIsRefused() {
		// Four units of 1001 go past its expected stock, so the server's refusal arrives as a
		// toast and checkout stays open.
		basket("1001", "168.00", "1001", "168.00", "1001", "168.00", "1001", "168.00");
		checkout();
		click(R.id.btnPayDingDan);
		waitFor(() -> main.getString(R.string.dingdan_insufficient_product_count).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(topFragment(main) instanceof DingDanJieSuanFragment);
	}

	@Test
	public void aProductWithNoPaymentsYetPassesTheStockCheck() throws Exception {
		// The product has stock and a null paid amount; the stock check must still accept it.
		JSONObject json = new JSONObject().put("p_amount", 10).put("p_payamount", JSONObject.NULL).put("p_buycount", 0);
		for (String key : ("pid p_name p_detailurl p_imageurl p_imageurl2 p_imageurl3 p_smallimage p_description p_type"
				+ " p_selltype p_sendtime p_usestarttime p_useendtime p_storeinfo p_storename p_storeaddress p_storephone").split(" ")) {
			json.put(key, "");
		}
		assertTrue(new Product(json).isExistBalance(RuntimeEnvironment.getApplication(), 0, 1));
	}

	private PaySuccessFragment payWith(int modeRow) {
		// Six units at 3.50 make 21.00, above the minimum. After submitting, the payment-mode row
		// is chosen and confirmed.
		basket("801", "3.50", "801", "3.50", "801", "3.50", "801", "3.50", "801", "3.50", "801", "3.50");
		checkout();
		submit();
		click(modeRow);
		click(R.id.btnSetPaymode);
		return null;
	}

	private void enterPassword(String password) {
		// Types into the view of the most recent alert dialog and presses its positive button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void payWithPointsSpendsThemAndShowsSuccess() throws Exception {
		// With one point per unit, paying 21.00 must leave 479 points. u_point is cleared first so
		// the wait can detect the refreshed value.
		server.setSetting("unit_jifen_value", "1");
		payWith(R.id.relativeLayout5);
		enterPassword("123456");
		waitFor(() -> main.findViewById(R.id.txtPrice) != null && text(R.id.txtPrice).length() > 0);
		assertEquals("支付成功", text(R.id.textView1));
		assertEquals("21.00元", text(R.id.txtPrice));
		assertEquals("1", order(text(R.id.txtOrderTag)).orderstatus);
		Global.mUser.u_point = "";
		Global.mUser.GetUserInfo(new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean success, int code, int count, Throwable e) {
			}
		});
		waitFor(() -> !Global.mUser.u_point.isEmpty());
		assertEquals("479", Global.mUser.u_point);
		screenshot(main.getWindow().getDecorView(), "pay_success");
	}

	@Test
	public void wrongPasswordOrTooFewPointsKeepTheOrderUnpaid() {
		payWith(R.id.relativeLayout5);
		// A wrong password gives the mismatch toast. Without the points-test setting, the correct
		// password then meets the too-few-points toast, and payment stays open.
		enterPassword("wrong");
		waitFor(() -> main.getString(R.string.signin_password_no_match).equals(ShadowToast.getTextOfLatestToast()));
		click(R.id.btnSetPaymode);
		enterPassword("123456");
		waitFor(() -> main.getString(R.string.dingdan_insufficient_user_point).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(topFragment(main) instanceof PayModeFragment);
	}

	@Test
	public void cashOnDeliveryIsSubmitted() {
		// Cash on delivery shows "提交成功" and stores the order with status "2".
		payWith(R.id.relativeLayout4);
		waitFor(() -> main.findViewById(R.id.txtPrice) != null && text(R.id.txtPrice).length() > 0);
		assertEquals("提交成功", text(R.id.textView1));
		assertEquals("2", order(text(R.id.txtOrderTag)).orderstatus);
	}

	@Test
	public void resultButtonsWorkWhenTheOrderFailsToLoadAfterPayment() {
		// The result screen must still show the order tag, and its button must still open the
		// order list, even when the order detail fails to load.
		server.failNext("GetOrderDetail", 500);
		payWith(R.id.relativeLayout4);
		waitFor(() -> main.findViewById(R.id.txtOrderTag) != null && text(R.id.txtOrderTag).length() > 0);
		assertEquals("提交成功", text(R.id.textView1));
		click(R.id.btnGoMyDingDan);
		waitFor(() -> topFragment(main) instanceof com.branevel.suiguo.fragment.MyDingDanFragment);
	}

	@Test
	public void onlinePaymentAnswersUnpaid() throws Exception {
		// Without payNextForTest, online payment must end unpaid, and the order keeps status "0".
		payWith(R.id.relativeLayout1);
		screenshot(main.getWindow().getDecorView(), "pay_fail");
		assertTrue(topFragment(main) instanceof PaySuccessFragment);
		assertFalse(((PaySuccessFragment) topFragment(main)).bSuccess);
		assertEquals("0", order(((PaySuccessFragment) topFragment(main)).mOrderTag).orderstatus);
	}

	@Test
	public void paidOnlineTheOrderIsPaidOnTheServer() {
		// After OnlinePay.payNextForTest, this payment mode must end paid, with the order stored
		// as status "1" and rest type "3".
		OnlinePay.payNextForTest();
		payWith(R.id.relativeLayout3);
		assertTrue(((PaySuccessFragment) topFragment(main)).bSuccess);
		OrderHistory order = order(((PaySuccessFragment) topFragment(main)).mOrderTag);
		assertEquals("1", order.orderstatus);
		assertEquals("3", order.resttype);
	}

	@Test
	public void weChatPayResultComesBackThroughTheCallback() {
		OnlinePay.payNextForTest();
		payWith(R.id.relativeLayout2);
		// WeChat pay must start WXPayEntryActivity. Building it delivers the result, and pausing
		// and resuming the main screen then shows success.
		Intent callback = shadowOf(main).getNextStartedActivity();
		assertEquals("com.branevel.suiguo.wxapi.WXPayEntryActivity", callback.getComponent().getClassName());
		Robolectric.buildActivity(com.branevel.suiguo.wxapi.WXPayEntryActivity.class, callback).setup();
		// back from the WeChat app: the main screen resumes
		mainController.pause().resume();
		settle();
		assertTrue(topFragment(main) instanceof PaySuccessFragment);
		assertTrue(((PaySuccessFragment) topFragment(main)).bSuccess);
	}
}
