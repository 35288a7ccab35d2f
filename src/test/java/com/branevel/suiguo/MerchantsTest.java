/*
 * Tests for the merchant directories opened by func codes 5, 6 and 7. Each directory shows a
 * category list (menuList), a pull-to-refresh merchant list (contentList) and, for a tapped
 * merchant, a detail screen with like, call and share actions. The rows helper reduces each
 * on-screen row to its visible texts joined by "|", so assertions compare whole rows as strings.
 * addBranches reaches into the server's private branches list by reflection to seed more merchants
 * than one page holds. Tests that enter synchronized (server) do their UI steps while holding the
 * server's monitor, so the server's answers are delayed until those steps are done.
 */
package com.branevel.suiguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.suiguo.activity.MainActivity;
import com.branevel.suiguo.fragment.UserSignInFragment;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.Recommend;
import com.branevel.suiguo.utils.Global;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import shopserver.ShopServer;

public class MerchantsTest extends AppTestBase {

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * The ListView inside the pull-to-refresh wrapper. Its counts and child indexes include the
	 * wrapper's non-data rows, which is why tapRow offsets by the header count and checkPaging
	 * adds 2.
	 */
	private static ListView content(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.contentList)).getRefreshableView();
	}

	private static ListView menu(MainActivity main) {
		return (ListView) main.findViewById(R.id.menuList);
	}

	/** What each row on screen shows: the texts of its shown TextViews, joined by "|". */
	private static List<String> rows(ListView list) {
		// Only rows currently laid out are read, so rows scrolled off screen never appear in the
		// result.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			collect(list.getChildAt(i), row);
			// Rows with no visible text, such as an empty header, are skipped. substring(1) drops
			// the leading separator: TextViews "A" and "B" give "|A|B", which becomes "A|B".
			if (row.length() > 0) out.add(row.substring(1));
		}
		return out;
	}

	private static void collect(View v, StringBuilder row) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty texts are left out, so a row never contains "||".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) row.append('|').append(((TextView) v).getText());
		// Children are visited depth first in layout order, which fixes the order of the parts in
		// a row string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), row);
	}

	/** Taps the index-th data row (the pull-to-refresh header comes first). */
	private static void tapRow(ListView list, int index) {
		// Turns a data index into a list position. For example, with one header, index 0 is
		// position 1.
		int position = index + list.getHeaderViewsCount();
		// Converts the position to a child index relative to the first visible row. A row that is
		// off screen gives null here.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Scrolls to the last row and stops there, as a fling to the end does. */
	private static void scrollToEnd(MainActivity main) {
		ListView list = content(main);
		// Selecting the last position includes the trailing non-data rows, so the list ends at its
		// very bottom.
		list.setSelection(list.getCount() - 1);
		settle();
		((PullToRefreshListView) main.findViewById(R.id.contentList)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	private static MainActivity open(MainActivity main, String func) {
		main.func(func);
		settle();
		// Waits until the directory's list exists and shows at least one row, because its rows
		// come from the server after the func call returns.
		waitFor(() -> main.findViewById(R.id.contentList) != null && !rows(content(main)).isEmpty());
		return main;
	}

	private static MainActivity openDetail(String func) {
		MainActivity main = open(startApp(), func);
		tapRow(content(main), 0);
		// The detail title is filled only when the merchant's data arrives, so an empty title
		// means it is still loading.
		waitFor(() -> main.findViewById(R.id.idTitle) != null && text(main, R.id.idTitle).length() > 0);
		return main;
	}

	/** More merchants in category cid than one page (100) holds. */
	@SuppressWarnings("unchecked")
	private static void addBranches(int cid, int n) throws Exception {
		Field f = ShopServer.class.getDeclaredField("branches");
		f.setAccessible(true);
		List<JSONObject> branches = (List<JSONObject>) f.get(server);
		for (int i = 1; i <= n; i++) {
			// Ids are cid * 1000 + i, so cid 21 with i = 5 gives "21005". Names and addresses
			// carry the same i, so the last added merchant is recognisable as "商家n".
			branches.add(new JSONObject().put("bid", String.valueOf(cid * 1000 + i)).put("cid", cid).put("b_name", "商家" + i)
					.put("b_address", "新街" + i + "号").put("b_phone", "4000001000").put("b_like", 0).put("b_dislike", 0)
					.put("img", "/files/br1.png"));
		}
	}

	private void checkPaging(MainActivity main, String last) {
		// One page holds 100 merchants, and 2 non-data rows are counted with them.
		assertEquals(100 + 2, content(main).getCount());
		scrollToEnd(main);
		// The category's own merchants plus the added ones total 106, so the second page brings
		// the remaining 6.
		waitFor(() -> content(main).getCount() == 106 + 2);
		// A second scroll past the end must load nothing more, so the count stays at 106 + 2 with
		// no repeated page.
		scrollToEnd(main);
		assertEquals(106 + 2, content(main).getCount());
		assertTrue(rows(content(main)).get(rows(content(main)).size() - 1).startsWith(last));
		// No toast appears during paging, so no error or notice was raised.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachDirectoryShowsItsCategoriesAndMerchantsWithMoreAtTheEnd() throws Exception {
		// Each directory's first category gets enough merchants to reach 106. Category 411 already
		// holds one more merchant than 21 and 31, so it gets 104.
		addBranches(21, 105);
		addBranches(31, 105);
		addBranches(411, 104);

		MainActivity main = open(startApp(), "5");
		assertEquals("便民服务", text(main, R.id.main_title));
		assertEquals(Arrays.asList("家政服务", "维修服务"), rows(menu(main)));
		assertEquals("好帮手家政|中心区幸福路2号", rows(content(main)).get(0));
		screenshot(main.getWindow().getDecorView(), "merchants_local_services");
		checkPaging(main, "商家105|新街105号");
		// Choosing the second category replaces the merchant list with that category's single
		// merchant.
		tapRow(menu(main), 1);
		waitFor(() -> rows(content(main)).equals(Arrays.asList("快修家电维修|西区工业路5号")));

		main.onBackPressed();
		open(main, "6");
		assertEquals("优质商家", text(main, R.id.main_title));
		assertEquals(Arrays.asList("餐饮美食", "生活超市"), rows(menu(main)));
		// Quality merchants show a like count and a call item; market rows later show a count but
		// no call item.
		assertEquals("老街面馆|南区老街18号|30|电话", rows(content(main)).get(0));
		screenshot(main.getWindow().getDecorView(), "merchants_quality");
		checkPaging(main, "商家105|新街105号|0|电话");

		main.onBackPressed();
		open(main, "7");
		assertEquals("逛市场", text(main, R.id.main_title));
		assertEquals(Arrays.asList("物流配送", "同城配送", "冷链运输", "批发市场"), rows(menu(main)));
		assertEquals("闪电同城配送|东区物流园A座|16", rows(content(main)).get(0));
		screenshot(main.getWindow().getDecorView(), "merchants_market");
		checkPaging(main, "商家104|新街104号|0");
	}

	@Test
	public void detailShowsTheMerchantAndALikeIsCountedAndRemembered() throws Exception {
		MainActivity main = startApp();
		signIn(main);
		open(main, "6");
		tapRow(content(main), 0);
		waitFor(() -> text(main, R.id.idTitle).length() > 0);
		assertEquals("商家详情", text(main, R.id.main_title));
		assertEquals("老街面馆", text(main, R.id.idTitle));
		assertEquals("地址：南区老街18号", text(main, R.id.idAddress));
		assertEquals("电话：4000000031", text(main, R.id.idPhone));
		assertEquals("30", text(main, R.id.recommendCount));
		ImageView banner = main.findViewById(R.id.idBmfw_banner_imageView);
		waitFor(() -> banner.getDrawable() != null);
		// The banner height follows the screen width at two thirds. For example, mGWidth 720 gives
		// a height of 480.
		assertEquals(main.mGWidth * 2 / 3, banner.getLayoutParams().height);
		screenshot(main.getWindow().getDecorView(), "merchants_detail");

		main.findViewById(R.id.imageViewRecomend).performClick();
		// The count is polled because it updates only after the server accepts the like, going
		// from 30 to 31.
		waitFor(() -> text(main, R.id.recommendCount).equals("31"));

		// Back on the list (which reloads) the server's count shows; the like is remembered there.
		main.onBackPressed();
		settle();
		// The list reloads on return, so "|31|" shows that the server stored the like.
		waitFor(() -> main.findViewById(R.id.contentList) != null && rows(content(main)).get(0).contains("|31|"));
		tapRow(content(main), 0);
		waitFor(() -> text(main, R.id.idTitle).length() > 0);
		main.findViewById(R.id.imageViewRecomend).performClick();
		// A second like from the same user is refused with a toast and the count stays the same.
		assertEquals(main.getString(R.string.already_recommended_shop), ShadowToast.getTextOfLatestToast());
		assertEquals("31", text(main, R.id.recommendCount));
	}

	@Test
	public void likeWhenSignedOutSendsToSignIn() {
		MainActivity main = openDetail("7");
		assertEquals("京贸物联", text(main, R.id.main_title));
		assertEquals("闪电同城配送", text(main, R.id.idTitle));
		main.findViewById(R.id.imageViewRecomend).performClick();
		settle();
		// A like while signed out opens the sign-in screen instead of sending anything.
		assertTrue(topFragment(main) instanceof UserSignInFragment);
	}

	@Test
	public void callOffersThePhoneShareSendsThePageAndTheDetailPageOpens() throws Exception {
		MainActivity main = openDetail("5");
		assertEquals("便民服务", text(main, R.id.main_title));
		// Local service merchants hide both the like button and its count.
		assertEquals(View.GONE, main.findViewById(R.id.imageViewRecomend).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.recommendCount).getVisibility());
		WebView page = main.findViewById(R.id.webViewDetail);
		// The detail page's WebView is given the branch page with the merchant's bid.
		assertEquals(server.baseUrl() + "/files/branch.html?bid=1", shadowOf(page).getLastLoadedUrl());
		screenshot(main.getWindow().getDecorView(), "merchants_detail_local_service");

		main.findViewById(R.id.idPhoneLayout).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000021", dial.getDataString());

		main.mRightBtn.performClick();
		// The right title button opens the share popup. Tapping the friend-group item closes it
		// and sends a timeline share request.
		assertTrue(main.mPopupShareMenu.isShowing());
		main.mPopupShareMenu.getContentView().findViewById(R.id.shareFriendGroup).performClick();
		assertFalse(main.mPopupShareMenu.isShowing());
		// The request the app sent is read from WXAPIFactory.lastSentReq.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastSentReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// The shared link is a different page from the one the WebView loads, though it carries
		// the same bid.
		assertEquals(server.baseUrl() + "/index.php/home/index/bianmindetail.html?bid=1", req.message.mediaObject.webpageUrl);
		assertEquals("好帮手家政", req.message.title);
		assertEquals("中心区幸福路2号", req.message.description);
		assertNotNull(req.message.thumb);

		// The quality merchants' rows dial too.
		main.onBackPressed();
		// Two backs leave the detail screen and then the directory before directory 6 is opened.
		main.onBackPressed();
		settle();
		open(main, "6");
		// Child 0 is the pull-to-refresh header, so child 1 is the first merchant's row.
		content(main).getChildAt(1).findViewById(R.id.imageButtonPhoneCall).performClick();
		assertEquals("tel:4000000031", shadowOf(main).getNextStartedActivity().getDataString());
	}

	/** Goes back while the server still holds its answers, so the screen is laid out before they come. */
	private static void backBeforeTheAnswers(MainActivity main) {
		// The monitor is held while back is pressed and the main looper runs 100 ms, so the list
		// screen is built before any server answer is delivered.
		synchronized (server) {
			main.onBackPressed();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void backFromADetailReloadsTheListsOfTheKeptSelection() {
		MainActivity main = openDetail("6");
		backBeforeTheAnswers(main);
		// When the answers arrive, the category list must be complete again and not left empty
		// from the early layout.
		waitFor(() -> main.findViewById(R.id.contentList) != null && rows(menu(main)).equals(Arrays.asList("餐饮美食", "生活超市")));
		waitFor(() -> rows(content(main)).equals(Arrays.asList("老街面馆|南区老街18号|30|电话")));

		main.onBackPressed();
		open(main, "7");
		// A non-first category is chosen, so the check after coming back shows that the selection
		// is kept rather than reset to the first category.
		tapRow(menu(main), 2);
		waitFor(() -> rows(content(main)).equals(Arrays.asList("冰点冷链运输|东区物流园C座|4")));
		tapRow(content(main), 0);
		waitFor(() -> main.findViewById(R.id.idTitle) != null && text(main, R.id.idTitle).equals("冰点冷链运输"));
		backBeforeTheAnswers(main);
		waitFor(() -> main.findViewById(R.id.contentList) != null && rows(content(main)).equals(Arrays.asList("冰点冷链运输|东区物流园C座|4")));
	}

	/** Back from another app, the merchants are scrolled to the end before the categories come again. */
	@Test
	public void scrolledToTheEndBeforeTheCategoriesReload() {
		MainActivity main = open(startApp(), "6");
		synchronized (server) {
			// Pausing and resuming triggers a reload. The scroll to the end happens while the
			// server is held, so the end-of-list handling runs before the categories come back.
			mainController.pause().resume();
			scrollToEnd(main);
		}
		// After the server is released, both lists must settle on the first category's content and
		// not on a half-loaded mix.
		waitFor(() -> rows(menu(main)).equals(Arrays.asList("餐饮美食", "生活超市")));
		waitFor(() -> rows(content(main)).equals(Arrays.asList("老街面馆|南区老街18号|30|电话")));
	}

	@Test
	public void aLikeGivenMeanwhileElsewhereIsRefused() {
		MainActivity main = startApp();
		signIn(main);
		open(main, "6");
		tapRow(content(main), 0);
		waitFor(() -> text(main, R.id.idTitle).length() > 0);
		boolean[] done = new boolean[1];
		// The like is recorded through the app's own Recommend call with the signed-in user's
		// credentials while the detail screen stays open, as another device would do.
		Recommend.SetRecommend(Global.mUser.uid, Global.mUser.token, "3", "0", "0", "1", "", new Recommend(), new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				done[0] = isSuccess;
			}
		});
		// A one-element array lets the callback report back from inside the lambda.
		waitFor(() -> done[0]);

		main.findViewById(R.id.imageViewRecomend).performClick();
		waitFor(() -> main.getString(R.string.already_recommended_shop).equals(ShadowToast.getTextOfLatestToast()));
		// The refused like leaves the shown count at its loaded value, even though the server's
		// count has changed.
		assertEquals("30", text(main, R.id.recommendCount));
	}
}
