/*
 * Drives the category tab, product page, reviews, search and flash sale screens of the running app
 * through their views, then checks the texts shown, the basket and what the server sent. The
 * helpers find views by id, by text or by type by walking the view tree depth-first. Each tap is
 * followed by settle(), so the server's answers and the work they post run on the main looper
 * before the next assertion. Every test begins as a fresh install because of AppTestBase's
 * per-test reset. Several tests change the server's seed data through fields read by reflection
 * before the app loads that data.
 */
package com.branevel.suiguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.branevel.suiguo.activity.MainActivity;
import com.branevel.suiguo.fragment.CategoryDetailFragment;
import com.branevel.suiguo.fragment.DingDanJieSuanFragment;
import com.branevel.suiguo.fragment.FindFragment;
import com.branevel.suiguo.network.object.Product;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Category tab, product page and its reviews, search, flash sale. */
public class CatalogueTest extends AppTestBase {

	/**
	 * Casts without a check, so a missing id throws NullPointerException and a view that is not a
	 * TextView throws ClassCastException; either one fails the test at that point.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The id belongs to a pull-to-refresh wrapper. The adapter, header rows and row children all
	 * belong to the ListView inside it.
	 */
	static ListView content(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.contentList)).getRefreshableView();
	}

	/** The products the list holds, by name. */
	static List<String> names(MainActivity main) {
		List<String> out = new ArrayList<String>();
		// Returns an empty list while the list is not yet in the layout, instead of failing, so
		// waitFor can poll this until products arrive.
		ListAdapter items = main.findViewById(R.id.contentList) == null ? null : content(main).getAdapter();
		// Header rows and any other non-Product items are skipped, so an index here is smaller
		// than the list position by the header count; openProduct adds that count back.
		for (int i = 0; items != null && i < items.getCount(); i++) {
			if (items.getItem(i) instanceof Product) out.add(((Product) items.getItem(i)).p_name);
		}
		return out;
	}

	/** The row on screen that shows the product. */
	static View row(MainActivity main, String name) {
		// Searches only the rows laid out on screen, not the adapter, so a product that is
		// scrolled out of view ends in the AssertionError below.
		ListView list = content(main);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.detail_title);
			if (title != null && title.getText().toString().equals(name)) return list.getChildAt(i);
		}
		throw new AssertionError(name + " not on screen");
	}

	static void tapItem(AdapterView<?> list, int position) {
		// The child index is the position minus the first visible position; for example, position
		// 3 with position 1 at the top is child 2. performItemClick runs the list's item listener
		// as a user's tap does.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		settle();
	}

	static void shot(android.app.Activity activity, String name) throws Exception {
		screenshot(activity.getWindow().getDecorView(), name);
	}

	static void tap(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	/** The texts of the shown TextViews under v. */
	static List<String> texts(View v, List<String> out) {
		// Any view that is not VISIBLE is skipped together with its whole subtree, so the texts
		// inside GONE or INVISIBLE parents are left out. Empty TextViews add nothing, and a
		// parent's text comes before its children's.
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** The first view under v that passes the check. */
	static View first(View v, Predicate<View> check) {
		// This is a preorder, depth-first search. It returns null when nothing matches, so a
		// caller that uses the result directly fails with NullPointerException.
		if (check.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = first(((ViewGroup) v).getChildAt(i), check);
			if (found != null) return found;
		}
		return null;
	}

	static View withText(View v, String text) {
		return first(v, c -> c instanceof TextView && ((TextView) c).getText().toString().equals(text));
	}

	static String tabBadge(MainActivity main) {
		View b = first(main.tHost.getTabWidget(), c -> c instanceof BadgeView);
		// A badge that is present but hidden reads as the empty string, which lets tests assert an
		// empty basket as "".
		return b.getVisibility() == View.VISIBLE ? ((TextView) b).getText().toString() : "";
	}

	static MainActivity categoryTab() {
		MainActivity main = startApp();
		// Tab index 1 is the category tab. The wait lasts until the first category's products are
		// in the list.
		main.setCurrentTab(1);
		waitFor(() -> !names(main).isEmpty());
		return main;
	}

	static void openProduct(MainActivity main, String name) {
		// Adds the header count to turn the product's index in names() into a list position. A
		// name that is not in the list gives -1 plus that count, which selects the wrong row.
		int position = names(main).indexOf(name) + content(main).getHeaderViewsCount();
		tapItem(content(main), position);
		// The product page is shown before its details load, so the wait lasts until the price
		// text has been filled in.
		waitFor(() -> main.findViewById(R.id.idProductName) != null && text(main.getWindow().getDecorView(), R.id.idPrice).length() > 0);
	}

	@Test
	public void categoryTabShowsTheTreeAndAddsUnitsToTheBasket() throws Exception {
		MainActivity main = categoryTab();
		View screen = main.getWindow().getDecorView();
		ListView menu = main.findViewById(R.id.menuList);
		assertEquals(Arrays.asList("时令鲜果", "苹果梨", "柑橘橙柚", "进口水果"), texts(menu, new ArrayList<String>()).subList(0, 4));
		assertEquals(Arrays.asList("红富士苹果", "砀山酥梨", "赣南脐橙"), names(main));
		// Menu row 2 is 柑橘橙柚, the third text above, so the product list reloads with that category
		// only.
		tapItem(menu, 2);
		waitFor(() -> names(main).equals(Arrays.asList("赣南脐橙")));
		assertEquals("柑橘橙柚", text(screen, R.id.top_textview));

		View row = row(main, "赣南脐橙");
		assertEquals(Arrays.asList("赣南脐橙", "(500克)", "￥7.90", "￥5.90", "+"), texts(row, new ArrayList<String>()));
		// Two units at ￥5.90 make 11.80, and the badge shows this without decimals as ￥12; after
		// one minus, 5.90 shows as ￥6.
		tap(row, R.id.idPlus);
		tap(row, R.id.idPlus);
		assertEquals(2, main.getProductOrderCountInBasket("301"));
		assertEquals("2", text(row, R.id.idProductCount));
		assertEquals("￥12", tabBadge(main));
		shot(main, "catalogue_category");
		tap(row, R.id.idMinus);
		assertEquals(1, main.getProductOrderCountInBasket("301"));
		assertEquals("￥6", tabBadge(main));
		// This minus removes the last unit, so the basket table is empty, the row's minus button
		// is hidden and the badge is cleared.
		tap(row, R.id.idMinus);
		assertEquals(0, main.mSimpleDao.queryForAll().size());
		assertEquals(View.GONE, row.findViewById(R.id.idMinus).getVisibility());
		assertEquals("", tabBadge(main));

		main.setCurrentTab(0);
		settle();
		main.func("18");
		waitFor(() -> names(main).equals(Arrays.asList("红富士苹果", "赣南脐橙", "智利车厘子")));
	}

	@Test
	public void todaysDealsListOnlyPreferredProducts() throws Exception {
		MainActivity main = startApp();
		main.func("3");
		waitFor(() -> main.findViewById(R.id.menuList) != null && !names(main).isEmpty());
		assertEquals(Arrays.asList("红富士苹果", "赣南脐橙", "有机菠菜"), names(main));
		// Every Product item in the list must have preferType "1"; items that are not Products are
		// ignored.
		for (int i = 0; i < content(main).getCount(); i++) {
			Object item = content(main).getItemAtPosition(i);
			if (item instanceof Product) assertEquals("1", ((Product) item).preferType);
		}
	}

	@Test
	public void productPageShowsUnitsAndRatingAddsTheChosenUnitSharesAndListsReviews() throws Exception {
		MainActivity main = categoryTab();
		View screen = main.getWindow().getDecorView();
		// One unit goes into the basket before the page opens, so the page shows 1 as the selected
		// amount for its first unit.
		tap(row(main, "红富士苹果"), R.id.idPlus);
		openProduct(main, "红富士苹果");
		assertEquals("红富士苹果 500克", text(screen, R.id.idProductName));
		assertEquals("￥6.80", text(screen, R.id.idPrice));
		assertEquals("(2)", text(screen, R.id.valueCommentTotal));
		assertEquals(R.drawable.star_9, shadowOf(main.findViewById(R.id.idStarShow).getBackground()).getCreatedFromResId());
		assertEquals("1/2", text(screen, R.id.idPosition));
		AdapterView<?> units = main.findViewById(R.id.unitListView);
		assertEquals(Arrays.asList("500克", "5斤装"), texts(units, new ArrayList<String>()));
		assertEquals("1", text(screen, R.id.txtSelectedAmount));
		shot(main, "catalogue_product");

		// Choosing the second unit changes the price to that unit's price. The selected amount
		// becomes 0 because none of that unit is in the basket yet.
		tapItem(units, 1);
		assertEquals("￥30.00", text(screen, R.id.idPrice));
		assertEquals("0", text(screen, R.id.txtSelectedAmount));
		tap(screen, R.id.btnPlus);
		// After one plus, the basket holds one of each unit id, and the total shown next to the
		// bucket icon is 6.80 + 30.00 = 36.80.
		assertEquals(1, main.getProductOrderCountInBasket("102"));
		assertEquals(1, main.getProductOrderCountInBasket("101"));
		View bucket = main.findViewById(R.id.imageViewBucket);
		assertEquals("￥36.80", ((TextView) ((ViewGroup) bucket.getParent()).getChildAt(1)).getText().toString());

		main.mRightBtn.performClick();
		assertTrue(main.mPopupShareMenu.isShowing());
		tap(main.mPopupShareMenu.getContentView(), R.id.shareFriend);
		// The last request passed to the WeChat SDK's factory carries the scene: a session for the
		// friend button and the timeline for the group button. Its link is the server's product
		// page for pid 1.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastSentReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("红富士苹果", req.message.title);
		assertEquals(server.baseUrl() + "/index.php/home/index/productdetail.html?pid=1", req.message.mediaObject.webpageUrl);
		main.mRightBtn.performClick();
		tap(main.mPopupShareMenu.getContentView(), R.id.shareFriendGroup);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastSentReq).scene);

		tap(screen, R.id.imgFeedbackArrow);
		ListView reviews = main.findViewById(R.id.idFeedBackList);
		// The review rows are filled in from a server answer, so the wait lasts until both rows
		// are laid out.
		waitFor(() -> reviews.getChildCount() == 2);
		assertEquals("4.5", text(screen, R.id.idStarNum));
		assertEquals("2人", text(screen, R.id.idPercent));
		assertEquals("果友***", text(reviews.getChildAt(0), R.id.idName));
		assertEquals("个头均匀", text(reviews.getChildAt(0), R.id.idComment));
		assertEquals(4.0f, ((android.widget.RatingBar) reviews.getChildAt(0).findViewById(R.id.ratingBarPinlunFeedBackList)).getRating(), 0.01);
		shot(main, "catalogue_reviews");
		// Back from the background: the same reviews, once each.
		android.app.Instrumentation instrumentation = android.app.ActivityThread.currentActivityThread().getInstrumentation();
		// Pausing and resuming through Instrumentation runs the lifecycle again. An adapter count
		// that stays at 2 shows that the reload replaces the reviews and does not append them a
		// second time.
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		settle();
		assertEquals(2, reviews.getAdapter().getCount());
	}

	@Test
	public void buyNowOpensTheCheckoutWithTheProduct() throws Exception {
		MainActivity main = startApp();
		signIn(main);
		main.action("0", "11", "0", "");
		waitFor(() -> main.findViewById(R.id.idProductName) != null && text(main.getWindow().getDecorView(), R.id.idPrice).length() > 0);
		// Product 11 is opened directly, and its page shows the direct-buy layout and its shop.
		assertEquals(View.VISIBLE, main.findViewById(R.id.idVirtualProduct).getVisibility());
		assertEquals("中心店", text(main.getWindow().getDecorView(), R.id.idShopName));
		tap(main.getWindow().getDecorView(), R.id.btnPlus);
		tap(main.getWindow().getDecorView(), R.id.imageVirtualBucket);
		DingDanJieSuanFragment checkout = (DingDanJieSuanFragment) topFragment(main);
		// The checkout basket holds only this product, with the page's amount (2 after one plus)
		// and its unit price.
		assertEquals("11", checkout.mBusket.get(0).pid);
		assertEquals(2, checkout.mBusket.get(0).pu_count);
		assertEquals("95.00", checkout.mBusket.get(0).pu_price);
	}

	@Test
	public void aDirectlyBoughtProductStopsAtItsStock() throws Exception {
		MainActivity main = startApp();
		main.action("0", "12", "0", "");
		waitFor(() -> main.findViewById(R.id.idProductName) != null && text(main.getWindow().getDecorView(), R.id.idPrice).length() > 0);
		View screen = main.getWindow().getDecorView();
		// Fifty-five clicks with no settle in between: the amount must stop at the product's
		// expected stock of 50, and the overflow toast must be shown.
		for (int i = 0; i < 55; i++) screen.findViewById(R.id.btnPlus).performClick();
		assertEquals("50", text(screen, R.id.txtSelectedAmount));
		assertEquals(main.getString(R.string.product_overflow), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchRunsWhenTheHotKeysFailed() throws Exception {
		// The server answers the next GetHotSearchKeys with status 500, and typed search must
		// still work.
		server.failNext("GetHotSearchKeys", 500);
		MainActivity main = categoryTab();
		View screen = main.getWindow().getDecorView();
		tap(screen, R.id.title_right_button_new);
		settle();
		((TextView) screen.findViewById(R.id.searchKeyword)).setText("橙");
		tap(screen, R.id.btnSearch);
		waitFor(() -> names(main).equals(Arrays.asList("赣南脐橙", "鲜榨橙汁")));
	}

	@Test
	public void searchByHotKeyAndTextKeepsTheHistory() throws Exception {
		MainActivity main = categoryTab();
		View screen = main.getWindow().getDecorView();
		tap(screen, R.id.title_right_button_new);
		assertTrue(topFragment(main) instanceof FindFragment);
		ListView keys = main.findViewById(R.id.menu_listview);
		waitFor(() -> keys.getChildCount() > 0);
		// Clearing the history first means the history check later sees only the words searched in
		// this test.
		tap(screen, R.id.btnClearHistory);
		withText(keys, "橙").performClick();
		waitFor(() -> names(main).equals(Arrays.asList("赣南脐橙", "鲜榨橙汁")));
		assertEquals("橙", text(screen, R.id.searchKeyword));
		shot(main, "catalogue_search");

		((TextView) screen.findViewById(R.id.searchKeyword)).setText(" 榴莲 ");
		tap(screen, R.id.btnSearch);
		waitFor(() -> names(main).equals(Arrays.asList("泰国金枕榴莲")));
		View row = row(main, "泰国金枕榴莲");
		// Three plus taps stop at 2 units, the expected stock of this product, and the overflow
		// toast is shown.
		tap(row, R.id.idPlus);
		tap(row, R.id.idPlus);
		tap(row, R.id.idPlus);
		assertEquals(2, main.getProductOrderCountInBasket("401"));
		assertEquals(main.getString(R.string.product_overflow), ShadowToast.getTextOfLatestToast());

		((TextView) screen.findViewById(R.id.searchKeyword)).setText("  ");
		tap(screen, R.id.btnSearch);
		assertEquals(Arrays.asList("泰国金枕榴莲"), names(main));

		// A new start keeps the words, newest first; clearing empties them for good.
		main.finish();
		MainActivity again = categoryTab();
		tap(again.getWindow().getDecorView(), R.id.title_right_button_new);
		ListView history = again.findViewById(R.id.history_listview);
		waitFor(() -> history.getChildCount() == 2);
		assertEquals(Arrays.asList("榴莲", "橙"), texts(history, new ArrayList<String>()));
		shot(again, "catalogue_search_keys");
		tap(again.getWindow().getDecorView(), R.id.btnClearHistory);
		assertEquals(0, history.getAdapter().getCount());
		again.finish();
		MainActivity third = categoryTab();
		tap(third.getWindow().getDecorView(), R.id.title_right_button_new);
		waitFor(() -> ((ListView) third.findViewById(R.id.menu_listview)).getChildCount() > 0);
		assertEquals(0, ((ListView) third.findViewById(R.id.history_listview)).getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "w800dp")
	@SuppressWarnings("unchecked")
	public void hotKeysTakeRowsOfAtMostTenAndFollowTheServer() throws Exception {
		// The server's key list is changed in place through the reference this field returns.
		Field field = shopserver.ShopServer.class.getDeclaredField("hotkeys");
		field.setAccessible(true);
		List<String> hot = (List<String>) field.get(server);
		// Eleven short keys fit in one row of this wide screen; the last key is wider than a row.
		hot.addAll(Arrays.asList("梨", "桃", "杏", "枣", "柿", String.join("", Collections.nCopies(60, "果"))));
		MainActivity main = categoryTab();
		tap(main.getWindow().getDecorView(), R.id.title_right_button_new);
		ListView keys = main.findViewById(R.id.menu_listview);
		waitFor(() -> keys.getChildCount() > 0);
		// With at most ten keys in a row, the eleventh short key goes to a second row, and the key
		// wider than a row takes a third, so there are 3 rows.
		assertEquals(3, keys.getAdapter().getCount());
		// The keys are shown in the server's order, across all rows.
		assertEquals(hot, texts(keys, new ArrayList<String>()));

		// With no keys left on the server, a resume shows no rows.
		hot.clear();
		// After the list is emptied, a pause and resume must reload the keys and leave no rows.
		mainController.pause().resume();
		settle();
		assertEquals(0, keys.getAdapter().getCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void flashSaleShowsTheBannersAndTheProductsOfTheChosenSlot() throws Exception {
		Field products = shopserver.ShopServer.class.getDeclaredField("products");
		products.setAccessible(true);
		// Item 2 of the server's products is 赣南脐橙. Its sale window is read below to work out which
		// slots must list it.
		JSONObject orange = ((List<JSONObject>) products.get(server)).get(2);
		// A banner without an image comes first; it gets no slide.
		Field homeField = shopserver.ShopServer.class.getDeclaredField("home");
		homeField.setAccessible(true);
		JSONObject home = (JSONObject) homeField.get(server);
		// The banner without an image is put first, and the seeded banners are copied after it.
		JSONArray banners = new JSONArray().put(new JSONObject().put("type", 1).put("img", "").put("sb_linktype", "0").put("sb_productid", "1"));
		for (int i = 0; i < home.getJSONArray("banners").length(); i++) banners.put(home.getJSONArray("banners").get(i));
		home.put("banners", banners);
		String slider = "com.branevel.suiguo.fragment.SpikeFragment$";
		// The value HomeTest.running gives for the flash sale fragment's inner classes is recorded
		// before the screen opens. After three pause and resume cycles it must have grown by
		// exactly one.
		long sliders = HomeTest.running(slider);
		// 12:xx or 13:xx, which the flash sale maps to its slot 13-15点.
		clockAt(12);
		MainActivity main = startApp();
		View screen = main.getWindow().getDecorView();
		main.func("17");
		waitFor(() -> main.findViewById(R.id.timeListView) != null && !names(main).isEmpty());
		for (int i = 0; i < 3; i++) {
			mainController.pause().resume();
			settle();
		}
		assertEquals(sliders + 1, HomeTest.running(slider));
		assertEquals("限时抢购", text(screen, R.id.main_title));
		// Only two slides are shown for three banners, because the banner without an image gets
		// none.
		assertEquals("1/2", text(screen, R.id.idPosition));
		ViewPager banner = main.findViewById(R.id.fragment_category_vp_slider);
		banner.setCurrentItem(banner.getCurrentItem() + 1);
		assertEquals("2/2", text(screen, R.id.idPosition));
		AdapterView<?> slots = main.findViewById(R.id.timeListView);
		assertEquals(Arrays.asList("9-11点", "11-13点", "13-15点", "15-17点", "17-19点", "19-21点"), texts(slots, new ArrayList<String>()));
		// Slot 2, 13-15点, must be preselected, because the clock reads 12:xx.
		assertEquals(View.VISIBLE, slots.getChildAt(2).findViewById(R.id.background_selected).getVisibility());
		List<String> opened = names(main);
		for (int slot = 0; slot < 6; slot++) {
			tapItem(slots, slot);
			waitFor(() -> !names(main).isEmpty());
			if (slot == 2) assertEquals(opened, names(main));
			Calendar start = Calendar.getInstance();
			// Slot n starts today at 9 + 2n o'clock; for example, slot 2 runs from 13:00 to 15:00.
			// The bounds are in epoch seconds.
			start.set(Calendar.HOUR_OF_DAY, 9 + 2 * slot);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			long from = start.getTimeInMillis() / 1000, to = from + 7200;
			// The orange must be listed when its sale window overlaps the slot, which means it
			// starts before the slot ends and ends after the slot starts. The cherries are
			// expected in every slot.
			boolean orangeOnSale = orange.getLong("p_startenabletime") < to && orange.getLong("p_endenabletime") > from;
			assertEquals(orangeOnSale ? Arrays.asList("赣南脐橙", "智利车厘子") : Arrays.asList("智利车厘子"), names(main));
		}
		shot(main, "catalogue_flash_sale");
		// The slide tagged 0 is the first one shown; tapping it must open the page of product 3.
		first(banner, v -> Integer.valueOf(0).equals(v.getTag())).performClick();
		settle();
		assertEquals("3", ((CategoryDetailFragment) topFragment(main)).mPID);
		main.onBackPressed();
		waitFor(() -> main.findViewById(R.id.timeListView) != null && !names(main).isEmpty());
		// The quick-buy button of the cherry row must open that product's page, pid 5.
		tap(row(main, "智利车厘子"), R.id.idSpeedBuy);
		assertEquals("5", ((CategoryDetailFragment) topFragment(main)).mPID);
	}
}
