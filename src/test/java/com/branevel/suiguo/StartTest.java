/*
 * Drives the splash screen against the test shop server and checks each way it can end: the main
 * screen on the home tab, an error toast and a closed splash when the settings can't be used, or
 * an update dialog when the server's app version is set to 1.0.1. The update tests share
 * offerUpdate, which builds the splash and waits for its dialog. The button pressed then leads to
 * the main screen, to a toast, or to an install intent, depending on the download and on the
 * signatures the package manager reports.
 */
package com.branevel.suiguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import com.branevel.suiguo.activity.MainActivity;
import com.branevel.suiguo.activity.SplashActivity;
import com.branevel.suiguo.fragment.HomeFragment;

public class StartTest extends AppTestBase {

	@Test
	public void splashLoadsSettingsAndOpensHomeTab() {
		MainActivity main = startApp();
		// The checks on tab and fragment wait until the home fragment's title view exists.
		waitFor(() -> main.findViewById(R.id.idtext1) != null);
		assertEquals("home", main.mCurrentTab);
		assertTrue(topFragment(main) instanceof HomeFragment);
		assertEquals("闪送超市", ((TextView) main.findViewById(R.id.idtext1)).getText().toString());
	}

	@Test
	public void anotherRetCodeShowsTheErrorAndClosesTheSplash() {
		// Only the next GetSystemSettingList call answers 400; the splash shows that as the
		// unknown server error.
		server.failNext("GetSystemSettingList", 400);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(splash::isFinishing);
		assertEquals(splash.getString(R.string.unknown_from_server_error), ShadowToast.getTextOfLatestToast());
		// Nothing started means the splash closed without opening the main screen.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void anUnreadableRatioSettingShowsTheErrorAndClosesTheSplash() {
		// An empty ratio value can't be read, and the splash reports it with the same message as a
		// failed request.
		server.setSetting("rate_jifen_value", "");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(splash::isFinishing);
		assertEquals(splash.getString(R.string.unknown_from_server_error), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The built splash is passed out through a one-element array because the method already
	 * returns the dialog and callers need both.
	 */
	private AlertDialog offerUpdate(SplashActivity[] splash) {
		// Setting the server's version to 1.0.1 is what makes the splash offer an update.
		server.setSetting("app_android_version", "1.0.1");
		splash[0] = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void declinedUpdateOpensTheMainScreen() {
		SplashActivity[] splash = new SplashActivity[1];
		offerUpdate(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent[] next = new Intent[1];
		// The lambda stores and tests in one step because getNextStartedActivity takes the intent
		// off Robolectric's queue; a second call would give null.
		waitFor(() -> (next[0] = shadowOf(splash[0]).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void failedUpdateDownloadOpensTheMainScreen() {
		// The apk address points at a missing file, so the download fails; the splash still goes
		// on to the main screen after its network error toast.
		server.setSetting("app_android_apk_url", "/files/missing.apk");
		SplashActivity[] splash = new SplashActivity[1];
		offerUpdate(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash[0]).getNextStartedActivity()) != null);
		assertEquals(splash[0].getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void updateOfAnotherPackageIsDeleted() {
		SplashActivity[] splash = new SplashActivity[1];
		offerUpdate(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// No archive info is registered for the downloaded file in this test, so it doesn't pass
		// as this app: the splash shows unknown_error, deletes Suiguo.apk and starts nothing.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(splash[0].getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(splash[0].getExternalFilesDir(""), "Suiguo.apk").exists());
		assertNull(shadowOf(splash[0]).getNextStartedActivity());
	}

	@Test
	public void updateSignedAsThisAppGoesToTheInstaller() {
		// The installed package and the archive get the same signature, so the downloaded file
		// passes the check against this app.
		android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Signature signature = new Signature("0102");
		shadowOf(pm).getInternalMutablePackageInfo("com.branevel.suiguo").signatures = new Signature[] { signature };
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.branevel.suiguo";
		archive.signatures = new Signature[] { signature };
		// The archive info is keyed by path, so it must name the file the splash downloads to,
		// Suiguo.apk in the external files folder.
		File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "Suiguo.apk");
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

		SplashActivity[] splash = new SplashActivity[1];
		offerUpdate(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(splash[0]).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// A non-empty file shows the download really wrote the apk that the install intent points
		// at.
		assertTrue(apk.length() > 0);
		assertNotNull(install[0].getData());
	}
}
