package com.branevel.suiguo;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.branevel.suiguo.activity.MainActivity;
import com.branevel.suiguo.activity.SplashActivity;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.SysSetting;
import com.branevel.suiguo.network.object.User;
import com.branevel.suiguo.utils.Global;

import shopserver.ShopServer;

/**
 * Runs the app under Robolectric against the stand-in shop server on this machine's loopback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	protected static final ShopServer server = startServer();

	private static final TimeZone ZONE = TimeZone.getDefault();

	private static ShopServer startServer() {
		try {
			ShopServer s = ShopServer.start(0);
			System.setProperty("suiguo.server", s.baseUrl());
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Each test is a new install: seed data on the server, and the app's statics as at a process start. */
	@Before
	public void resetServer() {
		server.reset();
		Global.mUser = new User();
		Global.mSetting = new SysSetting();
		Global.bWeiXinPayState = false;
		Global.orderTag = "";
		TimeZone.setDefault(ZONE);
	}

	/** Moves the time zone so that the clock now reads hour:xx. */
	public static void clockAt(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", hour - utc)));
	}

	/** Runs the main looper until the condition holds (answers from the server arrive on it). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not reached in time");
				}
				Thread.sleep(20);
				ShadowLooper looper = shadowOf(Looper.getMainLooper());
				looper.idle();
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the server's answers, then runs what they posted. */
	public static void settle() {
		SystemClock.sleep(0);
		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The main screen startApp() opened, to pause and resume it as when another app comes in front. */
	protected static ActivityController<MainActivity> mainController;

	/** Starts the app as the launcher does and returns the main screen it opens. */
	public static MainActivity startApp() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
		mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		return mainController.get();
	}

	/** The screen the current tab shows. */
	public static android.support.v4.app.Fragment topFragment(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** Signs the demo user in through the app's own Signin and GetUserInfo calls, as the sign-in screen does. */
	public static void signIn(MainActivity main) {
		signIn(main, "13800000001", "123456");
	}

	public static void signIn(MainActivity main, String phone, String password) {
		final boolean[] done = new boolean[1];
		User.Signin(phone, password, Global.mUser, new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		main.login(Global.mUser);
		done[0] = false;
		Global.mUser.GetUserInfo(new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
	}

	/** A screen that slid out stays drawn until its animation ends, which the paused clock never reaches. */
	private static void clearSlidingOut(View view) {
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			group.clearDisappearingChildren();
			for (int i = 0; i < group.getChildCount(); i++) clearSlidingOut(group.getChildAt(i));
		}
	}

	/** Draws a view into target/screens/<name>.png so a person can look at it. */
	public static File screenshot(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		shadowOf(Looper.getMainLooper()).idle();
		clearSlidingOut(view);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
