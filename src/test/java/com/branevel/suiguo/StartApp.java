package com.branevel.suiguo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevel.suiguo.activity.MainActivity;

/**
 * The start command (README): starts the app as the launcher would, then prints what the screen
 * shows and saves a screenshot at target/screens/start.png.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity main = startApp();
		// The banner shows from its first turn (every 5 s) on; the turn slides as frames are drawn.
		Thread.sleep(5500);
		settle();
		for (int i = 0; i < 20; i++) {
			main.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
			org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		View root = main.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("Shop server: " + server.baseUrl());
		System.out.println("Screen: " + main.getClass().getSimpleName() + ", tab " + main.mCurrentTab);
		System.out.println("Shows: " + texts);
		System.out.println("Screenshot: " + screenshot(root, "start").getAbsolutePath());
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
