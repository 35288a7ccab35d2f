package com.branevel.suiguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branevel.suiguo.activity.MainActivity;
import com.branevel.suiguo.activity.WebViewActivity;
import com.branevel.suiguo.fragment.HomeFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.libs.zxing.CaptureActivity;

/** Web pages in the shop and in their own screen, and the QR scan through the camera stand-in. */
public class WebScanTest extends AppTestBase {

	@After
	public void noPicture() {
		System.clearProperty("suiguo.scan.picture");
	}

	static String loaded(android.app.Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void findTabAndProductPagesShowTheirWebPages() throws Exception {
		MainActivity main = startApp();
		View screen = main.getWindow().getDecorView();
		main.setCurrentTab(2);
		// settle runs the work queued by the tab switch before the page and title are read.
		settle();
		assertEquals(server.baseUrl() + "/files/discovery.html", loaded(main));
		assertEquals("燕郊在线", CatalogueTest.text(screen, R.id.main_title));
		CatalogueTest.shot(main, "web_find_tab");

		main.setCurrentTab(0);
		settle();
		// As the later URL shows, this opens the detail of product 1. The wait covers both the
		// detail view and its price, which is filled in after the view appears.
		main.action("0", "1", "0", "");
		waitFor(() -> main.findViewById(R.id.btnGraphicDetail) != null && CatalogueTest.text(screen, R.id.idPrice).length() > 0);
		CatalogueTest.tap(screen, R.id.btnGraphicDetail);
		assertEquals(server.baseUrl() + "/files/product.html?pid=1", loaded(main));
		assertEquals("图文详情", CatalogueTest.text(screen, R.id.main_title));
		main.onBackPressed();
		settle();
		// After going back from the graphic detail, the price is waited for again before customer
		// service is tapped.
		waitFor(() -> CatalogueTest.text(screen, R.id.idPrice).length() > 0);
		CatalogueTest.tap(screen, R.id.imageClientService);
		assertEquals(server.baseUrl() + "/files/talk.html?from=app&uname=燕郊在线客户", loaded(main));
	}

	@Test
	public void aLinkOpensItsPageAndBackReturnsToTheShop() throws Exception {
		MainActivity main = startApp();
		String url = server.baseUrl() + "/files/news.html";
		// Action "2" starts WebViewActivity and finishes the main screen, so the test builds the
		// page activity itself from the recorded intent.
		main.action("2", "0", "0", url);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(main.isFinishing());
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		assertEquals(url, loaded(page));
		CatalogueTest.shot(page, "web_activity");

		page.findViewById(R.id.webview_LeftBtn).performClick();
		Intent back = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(page.isFinishing());
		// The intent from the left button is replayed into a fresh MainActivity, which must open
		// on the home tab.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		settle();
		assertEquals("home", again.mCurrentTab);
		assertTrue(topFragment(again) instanceof HomeFragment);
		ViewGroup dots = again.findViewById(R.id.fragment_home_ll_dot_list);
		// Waiting for at least 3 dots and then settling before asserting exactly 3 catches any
		// extra dots added by work still queued.
		waitFor(() -> dots.getChildCount() >= 3);
		settle();
		assertEquals(3, dots.getChildCount());
	}

	@Test
	public void aScannedQrCodeOpensItsUrlAndACancelledScanStaysInTheShop() throws Exception {
		String url = server.baseUrl() + "/files/news.html";
		BitMatrix code = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		}
		File file = File.createTempFile("scan", ".png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.setProperty("suiguo.scan.picture", file.getPath());
		MainActivity main = scanFromCategoryTab();
		// After a good scan the main screen starts the next activity with the scanned text as
		// captureUrl and finishes.
		assertEquals(url, shadowOf(main).getNextStartedActivity().getStringExtra("captureUrl"));
		assertTrue(main.isFinishing());

		System.setProperty("suiguo.scan.picture", new File(file.getParent(), "none.png").getPath());
		main = scanFromCategoryTab();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The next intent may be null or an unrelated one; only one carrying captureUrl fails.
		assertFalse(next != null && next.hasExtra("captureUrl"));
		assertFalse(main.isFinishing());
	}

	/** Taps the scan button of the category tab and hands the scanner's answer back, as Android does. */
	private static MainActivity scanFromCategoryTab() {
		MainActivity main = startApp();
		main.setCurrentTab(1);
		settle();
		main.findViewById(R.id.title_left_button_new).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		// 2 is the request code the category tab's scan button uses.
		assertEquals(2, scan.requestCode);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		assertTrue(capture.isFinishing());
		// receiveResult hands the capture's result code and intent to the main screen, as Android
		// does through onActivityResult.
		shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		settle();
		return main;
	}
}
