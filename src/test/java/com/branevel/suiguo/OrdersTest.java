/*
 * Tests of the signed-in user's orders: the status tabs of the order list, paging, the detail
 * screen with address and voucher codes, paying, cancelling, confirming delivery, reviewing, and
 * return requests. The main field is set only by signedIn, and every view helper reads it, so each
 * test must call signedIn first. rows and row turn what a list shows into a count or into the row
 * of a matching OrderHistory item. order and placeOrder call the app's own network objects to read
 * or seed the server's state outside the UI. Server answers arrive asynchronously, so results are
 * polled with waitFor rather than asserted right after a tap.
 */
package com.branevel.suiguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.suiguo.activity.MainActivity;
import com.branevel.suiguo.fragment.AddressViewFragment;
import com.branevel.suiguo.fragment.MyDingDanDetailFragment;
import com.branevel.suiguo.fragment.MyDingDanFragment;
import com.branevel.suiguo.fragment.PayModeFragment;
import com.branevel.suiguo.fragment.PaySuccessFragment;
import com.branevel.suiguo.fragment.QRCodeScanFragment;
import com.branevel.suiguo.fragment.TuiHuanHuoFragment;
import com.branevel.suiguo.fragment.TuiHuanHuoRequestFragment;
import com.branevel.suiguo.network.object.Order;
import com.branevel.suiguo.network.object.OrderHistory;
import com.branevel.suiguo.network.object.Product;
import com.branevel.suiguo.network.object.Recommend;
import com.branevel.suiguo.network.object.ShippingAddress;
import com.branevel.suiguo.utils.Global;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** My orders (func 16, user centre), detail with address and voucher codes, pay, cancel, confirm, review, returns (func 15). */
public class OrdersTest extends AppTestBase {

	/**
	 * Null until signedIn runs.
	 */
	private MainActivity main;

	private MainActivity signedIn() {
		main = startApp();
		signIn(main);
		return main;
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return text(main.getWindow().getDecorView(), id);
	}

	private void tap(View view) {
		view.performClick();
		// Idling the main looper runs any work the click posted before the test reads views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int id) {
		tap(main.findViewById(id));
	}

	private ListView list(int id) {
		PullToRefreshListView ptr = main.findViewById(id);
		// The list's view is absent while its screen is not built, so this returns null instead of
		// failing.
		return ptr == null ? null : ptr.getRefreshableView();
	}

	/** Orders the list (myDingDanList or tuiHuanList) shows, -1 while neither it nor its empty view is shown. */
	private int rows(int id) {
		ListView list = list(id);
		// A list whose parent is not shown counts as not showing. The empty view is then checked,
		// and -1 tells "still loading or elsewhere" apart from a real zero, so waitFor(... == 0)
		// cannot pass too early.
		if (list == null || !((View) list.getParent()).isShown()) {
			View empty = main.findViewById(id == R.id.myDingDanList ? R.id.emptyDingDan : R.id.emptyTuiHuan);
			return empty != null && empty.isShown() ? 0 : -1;
		}
		// Only order rows are counted; header and footer views are subtracted.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row the list shows for the first order that matches. */
	private View row(int id, Predicate<OrderHistory> match) {
		ListView list = list(id);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Positions are absolute, so the first visible position is added to the child index.
			// Header items are not OrderHistory and are skipped.
			Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (item instanceof OrderHistory && match.test((OrderHistory) item)) return list.getChildAt(i);
		}
		// Only laid-out rows are searched, so a matching order scrolled off screen also ends here.
		throw new AssertionError("no such row");
	}

	private View row(String status) {
		// Matches on the order's status code string, so with several orders of the same status the
		// first visible one is used.
		return row(R.id.myDingDanList, o -> o.orderstatus.equals(status));
	}

	private void await(Class<?> screen) {
		// Requires the screen to be both on top and resumed, so a fragment still in its transition
		// does not count.
		waitFor(() -> screen.isInstance(topFragment(main)) && topFragment(main).isResumed());
	}

	/** A finger drags the list up. */
	private static void drag(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The touch starts at y = 250 and moves up in 20-pixel steps from 230 to 30, which is 11
		// moves at times t + 20 to t + 220, before lifting at t + 250.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
		for (int y = 230; y >= 30; y -= 20) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, 30, 0));
	}

	/** The order as the server has it, through the app's own GetOrderDetail; null when it has none. */
	private OrderHistory order(String tag) {
		OrderHistory order = new OrderHistory();
		boolean[] done = new boolean[2];
		// done[0] marks that the call completed and done[1] records whether it succeeded. Both are
		// needed because a failed lookup also completes.
		order.GetOrderDetail(Global.mUser.uid, Global.mUser.token, tag, (ok, code, n, e) -> {
			done[1] = ok;
			done[0] = true;
		});
		waitFor(() -> done[0]);
		// A failed lookup returns null, which tests use to check that an order no longer exists on
		// the server.
		return done[1] ? order : null;
	}

	/** One unit of product pid ordered for delivery through the app's own CreateOrder; made counts the orders made. */
	private static void placeOrder(String pid, int[] made) {
		Order order = new Order(Global.mUser.uid, Global.mUser.token);
		order.sendtype = "0";
		order.ttype = "4";
		order.address = new ShippingAddress(Global.mUser.uid, Global.mUser.token);
		order.address.realname = "张三";
		order.address.address = "果园街12号";
		order.address.district = "东区";
		Product product = new Product(pid);
		product.pu_name = "500克";
		product.pu_count = 1;
		order.products.add(product);
		// Each success adds 1 and each failure adds 1000. With 99 orders, one failure gives 1098
		// instead of 99, so a wait for the exact count can never pass.
		order.CreateOrder((ok, code, n, e) -> made[0] += code == 200 ? 1 : 1000);
	}

	private void confirmDialog(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Passing 0 skips the message check and only presses the positive button.
		if (message != 0) assertEquals(main.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String decodeQr(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// The ARGB pixels become a luminance source for ZXing. The decode throws if no QR code is
		// found.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void ordersShowUnderTheirStatusTabsWithTheirProducts() throws Exception {
		signedIn().func("16");
		// The signed-in user starts with 4 orders.
		waitFor(() -> rows(R.id.myDingDanList) == 4);
		assertEquals("我的订单", text(R.id.main_title));
		screenshot(main.getWindow().getDecorView(), "orders");
		// the finger drags the list while the tab's orders load
		synchronized (server) {
			tap(R.id.idWaiting);
			drag(list(R.id.myDingDanList));
		}
		// Afterwards the list holds exactly the one waiting order, with no extra page or duplicate
		// rows from the drag.
		waitFor(() -> rows(R.id.myDingDanList) == 1);
		assertEquals("等待付款", text(row("0"), R.id.idState));
		assertEquals(View.VISIBLE, row("0").findViewById(R.id.btnPay).getVisibility());

		tap(R.id.idProcessing);
		waitFor(() -> rows(R.id.myDingDanList) == 2);
		View delivered = row("4");
		assertEquals("配送中", text(delivered, R.id.idState));
		assertEquals("17.10", text(delivered, R.id.idPrice));
		// This delivered order has two products, each drawn as its own child.
		assertEquals(2, ((ViewGroup) delivered.findViewById(R.id.busketListView)).getChildCount());
		assertEquals(View.VISIBLE, delivered.findViewById(R.id.btnAcceptConfirm).getVisibility());
		assertEquals(View.GONE, delivered.findViewById(R.id.btnTuiHuan).getVisibility());

		tap(R.id.idCompleted);
		waitFor(() -> rows(R.id.myDingDanList) == 1);
		assertEquals("已完成", text(row("5"), R.id.idState));
		assertEquals(View.VISIBLE, row("5").findViewById(R.id.btnComment).getVisibility());
	}

	@Test
	public void pastAHundredOrdersBothListsLoadTheNextPageAtTheirEnd() {
		signedIn();
		int[] made = new int[1];
		// The 99 new orders plus the 4 already present make 103, so the first page stops at 100.
		for (int i = 0; i < 99; i++) placeOrder("2", made);
		waitFor(() -> made[0] == 99);
		main.func("16");
		waitFor(() -> rows(R.id.myDingDanList) == 100);
		list(R.id.myDingDanList).setSelection(99);
		// Selecting the last row and then dragging up at the end loads the next page, which holds
		// the remaining 3.
		drag(list(R.id.myDingDanList));
		waitFor(() -> rows(R.id.myDingDanList) == 103);
		main.func("15");
		waitFor(() -> rows(R.id.tuiHuanList) == 100);
		list(R.id.tuiHuanList).setSelection(99);
		drag(list(R.id.tuiHuanList));
		// The returns list pages the same way, at 100 per page, and then shows one more.
		waitFor(() -> rows(R.id.tuiHuanList) == 101);
	}

	@Test
	public void detailShowsProductsAddressPayModeAndPointsAndOpensTheAddress() throws Exception {
		signedIn();
		// Six units of product 801 at 3.50 make a total of 21.00.
		for (int i = 0; i < 6; i++) main.pushInBusket("801", "3.50");
		main.setCurrentTab(3);
		waitFor(() -> main.findViewById(R.id.totalSumPrice) != null && text(R.id.totalSumPrice).length() > 0);
		tap(R.id.btnPay);
		waitFor(() -> main.findViewById(R.id.addressName) != null && text(R.id.addressName).length() > 0);
		((CheckBox) main.findViewById(R.id.btnJifenAvailable)).setChecked(true);
		tap(R.id.btnPayDingDan);
		await(PayModeFragment.class);
		// The new order's tag is read from the pay-mode screen so that its row can be found among
		// the 5 orders.
		String tag = ((PayModeFragment) topFragment(main)).mOrderTag;

		main.func("16");
		waitFor(() -> rows(R.id.myDingDanList) == 5);
		tap(row(R.id.myDingDanList, o -> o.ordertag.equals(tag)).findViewById(R.id.btnDetail));
		await(MyDingDanDetailFragment.class);
		assertEquals(tag, text(R.id.idOrderTag));
		assertEquals("等待付款", text(R.id.orderStatus));
		assertEquals("送货上门", text(R.id.sendingStatus));
		assertEquals("货到付款", text(R.id.idPaymode));
		ListView products = main.findViewById(R.id.productListView);
		assertEquals(1, products.getCount());
		assertEquals("有机菠菜(500克)", text(products.getChildAt(0), R.id.idProductName));
		assertEquals("3.50 X 6", text(products.getChildAt(0), R.id.idPrice));
		assertEquals("￥21.00", text(R.id.totalPriceSum));
		assertEquals("￥5.0 （500.0积分)", text(R.id.jifenPriceSum));
		assertEquals("￥16.0", text(R.id.paymentPriceSum));
		assertEquals("张三 13800000001", text(R.id.addressName));
		screenshot(main.getWindow().getDecorView(), "order_detail");

		tap(R.id.idAddressSettingLayout);
		await(AddressViewFragment.class);
		assertEquals("张三", text(R.id.idName));
		assertEquals("13800000001", text(R.id.idPhone));
		assertEquals("中心区", text(R.id.idArea));
		assertEquals("地址： 中心区 幸福路8号3单元501", text(R.id.idAddressDetail));
		screenshot(main.getWindow().getDecorView(), "address_view");
		tap(R.id.btnOK);
		await(MyDingDanDetailFragment.class);
		assertEquals(tag, text(R.id.idOrderTag));
	}

	@Test
	@Config(fontScale = 1.3f)
	public void detailRowWhoseNameWrapsShowsWhole() {
		signedIn();
		int[] made = new int[1];
		placeOrder("12", made);
		waitFor(() -> made[0] == 1);
		main.func("16");
		waitFor(() -> rows(R.id.myDingDanList) == 5);
		tap(row(R.id.myDingDanList, o -> o.orderdetail.get(0).p_name.startsWith("阳光玫瑰")).findViewById(R.id.btnDetail));
		await(MyDingDanDetailFragment.class);
		settle();
		ListView products = main.findViewById(R.id.productListView);
		View item = products.getChildAt(0);
		assertTrue(((TextView) item.findViewById(R.id.idProductName)).getLineCount() > 1);
		// The wrapped row must still end within the list's height, so the row is not cut off.
		assertTrue(item.getBottom() <= products.getHeight());
	}

	@Test
	public void voucherCodesShowEachWithItsQrPicture() throws Exception {
		signedIn().func("16");
		waitFor(() -> rows(R.id.myDingDanList) == 4);
		tap(R.id.idProcessing);
		waitFor(() -> rows(R.id.myDingDanList) == 2);
		tap(row("1").findViewById(R.id.btnDetail));
		await(MyDingDanDetailFragment.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.poCodeLayout).getVisibility());
		// A voucher order shows its code section and hides the delivery mode.
		assertEquals(View.GONE, main.findViewById(R.id.sendingMode).getVisibility());
		assertTrue(text(R.id.idUsePeriod).matches("\\d{4}-\\d\\d-\\d\\d - \\d{4}-\\d\\d-\\d\\d"));
		assertEquals(2, ((ListView) main.findViewById(R.id.poCodeListView)).getCount());
		screenshot(main.findViewById(R.id.poCodeLayout), "order_detail_voucher");

		// For each of the two codes, the copied text and the decoded QR picture must both equal
		// the code shown in the row.
		for (int i = 0; i < 2; i++) {
			View code = ((ListView) main.findViewById(R.id.poCodeListView)).getChildAt(i);
			String po = text(code, R.id.strCode);
			tap(code.findViewById(R.id.qrPaste));
			ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals(po, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
			tap(code.findViewById(R.id.qrCodeImage));
			await(QRCodeScanFragment.class);
			assertEquals("百元水果提货券", text(R.id.idDesc));
			ImageView qr = main.findViewById(R.id.idQRCode);
			// The QR image is drawn after the screen opens, so the test polls until a bitmap is
			// set.
			waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
			assertEquals(po, decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
			if (i == 0) screenshot(main.getWindow().getDecorView(), "qrcode");
			main.onBackPressed();
			await(MyDingDanDetailFragment.class);
		}
	}

	@Test
	public void unpaidOrderFromTheUserCentreIsPaidThroughThePayModeScreen() throws Exception {
		signedIn().setCurrentTab(4);
		waitFor(() -> main.findViewById(R.id.idBtnWaiting) != null);
		tap(R.id.idBtnWaiting);
		waitFor(() -> rows(R.id.myDingDanList) == 1);
		assertEquals("待付款", text(R.id.main_title));
		// The order tag is read from the row's idPhoneNumber view.
		String tag = text(row("0"), R.id.idPhoneNumber);
		tap(row("0").findViewById(R.id.btnPay));
		await(PayModeFragment.class);
		// The pay button shows the order's amount, and card payment is preselected.
		assertEquals("确认支付 13.50元", text(R.id.btnSetPaymode));
		assertTrue(main.findViewById(R.id.btnPaymode_Card).isSelected());
		tap(R.id.btnSetPaymode);
		await(PaySuccessFragment.class);
		waitFor(() -> text(R.id.txtOrderTag).equals(tag));
		assertEquals("提交成功", text(R.id.textView1));
		// After paying, the server's copy of the order has status "2".
		assertEquals("2", order(tag).orderstatus);

		tap(R.id.btnGoMyDingDan);
		await(MyDingDanFragment.class);
		waitFor(() -> rows(R.id.myDingDanList) == 4);
		View paid = row(R.id.myDingDanList, o -> o.ordertag.equals(tag));
		assertEquals("待处理", text(paid, R.id.idState));
		// A paid order no longer offers the pay button.
		assertEquals(View.GONE, paid.findViewById(R.id.btnPay).getVisibility());
	}

	@Test
	public void unpaidOrderIsCancelledAndDeliveredOneConfirmed() {
		signedIn().func("16");
		waitFor(() -> rows(R.id.myDingDanList) == 4);
		tap(R.id.idWaiting);
		waitFor(() -> rows(R.id.myDingDanList) == 1);
		String unpaid = text(row("0"), R.id.idPhoneNumber);
		assertEquals("取消订单", text(row("0"), R.id.btnTuiHuan));
		// paid meanwhile on another device: the server refuses, the order stays
		server.failNext("ReturnOrder", 517);
		tap(row("0").findViewById(R.id.btnTuiHuan));
		confirmDialog(R.string.alert_confirm_dingdan_delete);
		waitFor(() -> main.getString(R.string.refund_progressing_order).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(R.id.myDingDanList));
		tap(row("0").findViewById(R.id.btnTuiHuan));
		confirmDialog(R.string.alert_confirm_dingdan_delete);
		waitFor(() -> rows(R.id.myDingDanList) == 0);
		// The second cancel succeeds, and the order is gone from the server, so the lookup returns
		// null.
		assertNull(order(unpaid));

		tap(R.id.idProcessing);
		waitFor(() -> rows(R.id.myDingDanList) == 2);
		String delivered = text(row("4"), R.id.idPhoneNumber);
		tap(row("4").findViewById(R.id.btnAcceptConfirm));
		// Confirming delivery uses a dialog whose message is not checked.
		confirmDialog(0);
		waitFor(() -> rows(R.id.myDingDanList) == 1);
		// The confirmed order's status becomes "5" and it leaves this tab, so one order remains.
		assertEquals("5", order(delivered).orderstatus);
		assertEquals("退换货", text(row("1"), R.id.btnTuiHuan));
	}

	@Test
	public void completedOrderReviewedWithMarksAndTextCountsForTheProduct() throws Exception {
		signedIn().func("16");
		waitFor(() -> rows(R.id.myDingDanList) == 4);
		tap(R.id.idCompleted);
		waitFor(() -> rows(R.id.myDingDanList) == 1);
		tap(row("5").findViewById(R.id.btnComment));
		ViewGroup part = main.findViewById(R.id.idScrollRecommendPart);
		waitFor(() -> part.getChildCount() == 1);
		// screen off and on: the rows are built again, once
		View first = part.getChildAt(0);
		mainController.pause().resume();
		waitFor(() -> part.getChildAt(0) != first);
		settle();
		assertEquals(1, part.getChildCount());
		View item = ((ViewGroup) part.getChildAt(0)).getChildAt(0);
		assertEquals(1, ((ViewGroup) part.getChildAt(0)).getChildCount());
		assertEquals("新疆薄皮核桃", text(item, R.id.idTxtProName));
		// The screen-wide lookup finds the first star 4 and the item lookup finds its star 5. The
		// later star is left selected.
		tap(R.id.idImgStar04);
		tap(item.findViewById(R.id.idImgStar05));
		((TextView) item.findViewById(R.id.idEdtComment)).setText("颗粒饱满");
		assertTrue(item.findViewById(R.id.idImgStar05).isSelected());
		screenshot(main.getWindow().getDecorView(), "order_comment");
		tap(R.id.idOK);
		waitFor(() -> main.findViewById(R.id.view_success).isShown());
		// After submitting, the success view shows 10.0.
		assertEquals("10.0", text(R.id.idCount));
		screenshot(main.getWindow().getDecorView(), "order_comment_done");

		Product product = new Product();
		ArrayList<Recommend> reviews = new ArrayList<Recommend>();
		boolean[] done = new boolean[2];
		// Both lookups run at once, each setting its own flag, and the test waits for both before
		// reading the product's rating and review.
		product.getProductDetail("6", (ok, code, n, e) -> done[0] = true);
		Recommend.GetRecommendList("6", reviews, (ok, code, n, e) -> done[1] = true);
		waitFor(() -> done[0] && done[1]);
		// One 5-star review gives an average of 5.0 and a count of "1".
		assertEquals(5.0, product.p_recommend, 0.001);
		assertEquals("1", product.p_recommendcount);
		assertEquals("颗粒饱满", reviews.get(0).comment);
		main.onBackPressed();
		await(MyDingDanFragment.class);
		// Once reviewed, the completed order no longer offers the review button.
		waitFor(() -> rows(R.id.myDingDanList) == 1 && row("5").findViewById(R.id.btnComment).getVisibility() == View.GONE);
	}

	@Test
	public void returnRequestNeedsAReasonAndShowsInTheReturnsList() throws Exception {
		signedIn().func("15");
		waitFor(() -> rows(R.id.tuiHuanList) == 2);
		assertEquals("退换货", text(R.id.main_title));
		screenshot(main.getWindow().getDecorView(), "returns");
		View voucher = row(R.id.tuiHuanList, o -> o.orderstatus.equals("1"));
		String tag = text(voucher, R.id.idPhoneNumber);
		tap(voucher.findViewById(R.id.btnTuiHuan));
		await(TuiHuanHuoRequestFragment.class);
		assertEquals("￥190.00", text(R.id.idMoney));
		// Submitting without a reason gets a server error toast, the request screen stays, and the
		// order keeps status "1".
		tap(R.id.btnSubmit);
		waitFor(() -> main.getString(R.string.unknown_from_server_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(topFragment(main) instanceof TuiHuanHuoRequestFragment);
		assertEquals("1", order(tag).orderstatus);
		((TextView) main.findViewById(R.id.idReasonTuiHuan)).setText("不想要了");
		screenshot(main.getWindow().getDecorView(), "return_request");
		tap(R.id.btnSubmit);
		await(TuiHuanHuoFragment.class);
		waitFor(() -> rows(R.id.tuiHuanList) == 1);
		// With a reason, the request succeeds: the order's status becomes "10" and the reason is
		// stored.
		assertEquals("10", order(tag).orderstatus);
		assertEquals("不想要了", order(tag).reason);

		tap(R.id.idHistoryTuiHuan);
		waitFor(() -> rows(R.id.tuiHuanList) == 1);
		View returned = row(R.id.tuiHuanList, o -> o.ordertag.equals(tag));
		// In the history tab the returned order's button is invisible but still takes its space.
		assertEquals(View.INVISIBLE, returned.findViewById(R.id.btnTuiHuan).getVisibility());
	}
}
