/*
 * Robolectric tests of the home tab: each test starts MainActivity through the base class, lets it
 * settle, then reads views by id or checks the intent Robolectric recorded. The running helper
 * measures background work by counting threads. The tab-switch test takes its baseline counts
 * before startApp and compares every later count against them, so it only passes when starting,
 * leaving and re-entering the tab each add or remove exactly one banner thread and one ticker
 * thread.
 */
package com.branevel.suiguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.branevel.suiguo.activity.MainActivity;
import com.branevel.suiguo.activity.WebViewActivity;
import com.branevel.suiguo.fragment.HomeFragment;
import com.branevel.suiguo.utils.Global;

public class HomeTest extends AppTestBase {

	/**
	 * Casts without checking, so an id missing from the current layout fails with a null pointer
	 * or class cast error rather than an assertion.
	 */
	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Live threads named with the prefix or running code of a class whose name starts with it. */
	static long running(String prefix) {
		// Each thread is counted at most once, since the filter runs per map entry. For example, a
		// thread named "Timer-0" whose stack also has a frame of a matching class still adds 1.
		// Matching by frame class name catches inner classes of HomeFragment running on threads
		// with any name.
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().getName().startsWith(prefix)
				|| java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(prefix))).count();
	}

	@Test
	public void homeShowsTheServersBlocksMenuBannersNewsAndCountdown() throws Exception {
		MainActivity main = startApp();
		settle();
		assertEquals("本地动态", text(main, R.id.idtext8));
		// The news line rotates, so whichever of the three items is showing when the test reads it
		// is accepted.
		assertTrue(java.util.Arrays.asList("满20元起送，满99元免运费", "每天上午9点起限时秒杀", "评价订单赠送积分")
				.contains(text(main, R.id.idNewsText)));
		assertEquals("限时秒杀", text(main, R.id.idTxtTitle2));
		// The countdown values depend on the clock, so only the unit suffixes are checked.
		assertTrue(text(main, R.id.idButtonM).endsWith("分"));
		assertTrue(text(main, R.id.idButtonS).endsWith("秒"));
		assertEquals("红富士苹果", text(main, R.id.idProductDes1));
		assertTrue(((ViewPager) main.findViewById(R.id.fragment_home_vp_slider)).getAdapter().getCount() > 0);
		screenshot(main.getWindow().getDecorView(), "home");
	}

	@Test
	public void leavingTheHomeTabEndsItsBannerScrollAndNewsTicker() {
		// The "$" limits the first prefix to HomeFragment's inner and anonymous classes. The
		// second matches the default names java.util.Timer gives its threads.
		String banner = "com.branevel.suiguo.fragment.HomeFragment$", ticker = "Timer-";
		long banners = running(banner), tickers = running(ticker);
		MainActivity main = startApp();
		settle();
		assertEquals(banners + 1, running(banner));
		assertEquals(tickers + 1, running(ticker));
		main.setCurrentTab(1);
		// Stopping is polled with waitFor rather than asserted at once, so the threads may end
		// some time after the tab change.
		waitFor(() -> running(banner) == banners && running(ticker) == tickers);
		main.setCurrentTab(0);
		waitFor(() -> running(banner) == banners + 1 && running(ticker) == tickers + 1);
	}

	@Test
	public void menuTapRunsItsLink() {
		MainActivity main = startApp();
		settle();
		main.findViewById(R.id.idImage8).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/files/news.html", web.getStringExtra("captureUrl"));
		// Opening the menu link also finishes MainActivity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOnTheHomeRootFinishes() {
		MainActivity main = startApp();
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void servicePhoneGoesToTheDialer() {
		MainActivity main = startApp();
		main.func("8");
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void savedLoginIsRestoredAtStart() {
		MainActivity main = startApp();
		signIn(main);
		// Replacing the in-memory user with an empty one leaves only the saved login to restore
		// from, and the second startApp must fill u_name again from it.
		Global.mUser = new com.branevel.suiguo.network.object.User();
		startApp();
		waitFor(() -> Global.mUser.u_name != null && !Global.mUser.u_name.isEmpty());
		assertTrue(Global.isLogined());
	}

	@Test
	public void logOutOnTheHomeTabKeepsItsRoot() {
		MainActivity main = startApp();
		signIn(main);
		main.logOut();
		settle();
		// Logging out does not push another screen over the home root, so a single back press
		// finishes the activity.
		assertTrue(topFragment(main) instanceof HomeFragment);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
