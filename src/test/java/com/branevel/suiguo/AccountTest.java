/*
 * Robolectric tests drive MainActivity through the account screens by tapping views, typing into
 * fields and running the main looper, then check the top fragment, toasts, saved config and the
 * test server's records. Each test starts from startApp. Most then sign in the demo account
 * through userCentre or the base class's signIn, while the sign-up, sign-in and forgotten-password
 * tests begin signed out. The private helpers at the bottom wrap view lookup, a click followed by
 * looper idling, and toast checks. Some helpers call the network objects directly to confirm that
 * a change reached the server and not only the screen.
 */
package com.branevel.suiguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.suiguo.activity.MainActivity;
import com.branevel.suiguo.app.SuiguoApp;
import com.branevel.suiguo.fragment.HomeFragment;
import com.branevel.suiguo.fragment.ModifyPasswordFragment;
import com.branevel.suiguo.fragment.MoreSettingFragment;
import com.branevel.suiguo.fragment.MyJiFenFragment;
import com.branevel.suiguo.fragment.TuijianFragment;
import com.branevel.suiguo.fragment.UserForgetPasswordFragment;
import com.branevel.suiguo.fragment.UserFragment;
import com.branevel.suiguo.fragment.UserInfoFragment;
import com.branevel.suiguo.fragment.UserSignInFragment;
import com.branevel.suiguo.fragment.UserSignUpFragment;
import com.branevel.suiguo.fragment.WebViewFragment;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.Order;
import com.branevel.suiguo.network.object.Product;
import com.branevel.suiguo.network.object.ShippingAddress;
import com.branevel.suiguo.network.object.User;
import com.branevel.suiguo.utils.Global;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Sign up, sign in, passwords, the user centre, user info, settings, points and the referral screen. */
public class AccountTest extends AppTestBase {

	/**
	 * The number signed up in the first test; the server records the check code sent to it, which
	 * server.lastCheckCode reads back.
	 */
	private static final String PHONE = "13900000123";

	@Test
	public void signUpWithCheckCodeAndInviteCodeStaysLoggedInAfterRestart() throws Exception {
		MainActivity main = startApp();
		// Idling after func lets the fragment transaction run before any view is looked up.
		main.func("11");
		idle(main);
		tap(main, R.id.idAddImageView);
		tap(main, R.id.idSignUp);
		assertTrue(topFragment(main) instanceof UserSignUpFragment);
		TextView verify = main.findViewById(R.id.idRequestVerifyCode);
		// A seven-digit number is refused on the device: a toast shows and the button stays
		// enabled, so no countdown has begun.
		type(main, R.id.idPhone, "1390000");
		tap(main, R.id.idRequestVerifyCode);
		assertToast(main, R.string.phone_number_invalid);
		assertTrue(verify.isEnabled());

		type(main, R.id.idPhone, PHONE);
		tap(main, R.id.idRequestVerifyCode);
		// A valid number disables the button at once and puts up the countdown text ending in the
		// seconds unit.
		assertFalse(verify.isEnabled());
		assertTrue(verify.getText().toString().endsWith(main.getString(R.string.verify_second_unit)));
		waitForToast(main, R.string.send_checkcode_succesfull);
		assertEquals("", text(main, R.id.idCheckCode)); // the code comes by SMS alone
		// The test reads the code from the server's record, standing in for the user reading the
		// SMS.
		String code = server.lastCheckCode(PHONE);
		shot(main, "account-signup");

		// Mistakes the screen catches send nothing: the code is still good for the sign-up after them.
		type(main, R.id.idCheckCode, "");
		// An empty check code is caught by the screen before the password comparison, so the first
		// tap shows checkcode_invalid.
		type(main, R.id.idPassword, "abc123");
		type(main, R.id.idPasswordConfirm, "abc123");
		tap(main, R.id.idSignUplinearLayout);
		assertToast(main, R.string.checkcode_invalid);
		type(main, R.id.idCheckCode, code);
		type(main, R.id.idPasswordConfirm, "abc124");
		tap(main, R.id.idSignUplinearLayout);
		assertToast(main, R.string.password_confirm_invalid);

		type(main, R.id.idPasswordConfirm, "abc123");
		// The invite code entered here is what the referral page shows as the referrer once the
		// app has been restarted.
		type(main, R.id.idTuiguangma, "DEMO01");
		tap(main, R.id.idSignUplinearLayout);
		waitFor(() -> topFragment(main) instanceof UserFragment && PHONE.equals(text(main, R.id.idUserName)));
		// idle() runs only the tasks that are due now, so the looper clock is advanced a full 60
		// seconds to let the countdown finish and re-enable the button.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertTrue(verify.isEnabled());

		// Clearing Global.mUser and starting again stands in for a restart; the phone comes back
		// only if the login was saved and reloaded.
		Global.mUser = new User();
		MainActivity again = startApp();
		waitFor(() -> PHONE.equals(Global.mUser.u_phone));
		again.setCurrentTab(4);
		waitFor(() -> PHONE.equals(text(again, R.id.idUserName)));
		tap(again, R.id.idFriendCode);
		assertEquals("DEMO01", text(again, R.id.idTuijianrenValue));
	}

	@Test
	public void signInThroughTheLoginGateWithWrongThenRightPassword() throws Exception {
		MainActivity main = startApp();
		main.setCurrentTab(4);
		idle(main);
		// Signed out, tapping the points entry opens the sign-in gate instead of the points page.
		tap(main, R.id.idMyPoint);
		assertTrue(topFragment(main) instanceof UserSignInFragment);
		shot(main, "account-signin");
		// An unknown number gets the not-found toast. The known number with a wrong password then
		// gets the mismatch toast, and neither attempt logs in.
		type(main, R.id.idUserId, "13800000009");
		type(main, R.id.idPassword, "123456");
		tap(main, R.id.idSignInlinearLayout);
		waitForToast(main, R.string.signin_user_name_no_found);
		type(main, R.id.idUserId, "13800000001");
		type(main, R.id.idPassword, "1234567");
		tap(main, R.id.idSignInlinearLayout);
		waitForToast(main, R.string.signin_password_no_match);
		assertFalse(Global.isLogined());

		type(main, R.id.idPassword, "123456");
		tap(main, R.id.idSignInlinearLayout);
		waitFor(() -> topFragment(main) instanceof UserFragment && "demo".equals(text(main, R.id.idUserName)));
		// A successful sign-in saves the user id in the app config, which is how a later start
		// finds the user again.
		assertEquals("1", SuiguoApp.config().getString("user_id", ""));
	}

	@Test
	public void forgotPasswordTextsANewPasswordThatSignsIn() throws Exception {
		MainActivity main = startApp();
		main.func("12");
		idle(main);
		tap(main, R.id.idForgetPassword);
		assertTrue(topFragment(main) instanceof UserForgetPasswordFragment);
		type(main, R.id.idPhoneNumber, "13800000002");
		tap(main, R.id.idRequestVerifyCode);
		waitForToast(main, R.string.send_checkcode_succesfull);
		shot(main, "account-forgetpassword");
		// "1" is not the code that was sent, so the server refuses the reset with the SMS mismatch
		// toast.
		type(main, R.id.idVerifyCode, "1");
		tap(main, R.id.idForgetPasswordlinearLayout);
		waitForToast(main, R.string.sms_no_macth_error);
		type(main, R.id.idVerifyCode, server.lastCheckCode("13800000002"));
		tap(main, R.id.idForgetPasswordlinearLayout);
		waitForToast(main, R.string.forget_password_success);

		// After the reset the screen returns to sign-in.
		assertTrue(topFragment(main) instanceof UserSignInFragment);
		type(main, R.id.idUserId, "13800000002");
		// The server texts the new password to the same number, so the latest texted value is read
		// again and used as the password.
		type(main, R.id.idPassword, server.lastCheckCode("13800000002"));
		tap(main, R.id.idSignInlinearLayout);
		waitFor(() -> topFragment(main) instanceof HomeFragment && "果友".equals(Global.mUser.u_name));
	}

	@Test
	public void changePasswordWithWrongThenRightOldOne() throws Exception {
		MainActivity main = userCentre();
		tap(main, R.id.idModifyPassword);
		assertTrue(topFragment(main) instanceof ModifyPasswordFragment);
		type(main, R.id.idOldPassword, "111111");
		type(main, R.id.idNewPassword, "abcdef");
		type(main, R.id.idConfirmPassword, "abcdef");
		tap(main, R.id.btnModifyPassword);
		waitForToast(main, R.string.modify_password_no_match);
		shot(main, "account-modifypassword");
		type(main, R.id.idOldPassword, "123456");
		tap(main, R.id.btnModifyPassword);
		waitFor(() -> topFragment(main) instanceof UserFragment);
		// signinCode goes straight to the server: 513 for the old password and 200 for the new one
		// show that the change took effect there and not only on screen.
		assertEquals(513, signinCode("123456"));
		assertEquals(200, signinCode("abcdef"));
	}

	@Test
	public void userCentreShowsNamePointsAndOrderBadgesAndLogsOut() throws Exception {
		MainActivity main = userCentre();
		// The demo account has 500 points, one order waiting and two processing, shown as badges
		// over the order entries.
		assertEquals("500", text(main, R.id.idJifenValue));
		assertEquals("1", badge(main, R.id.idLayoutWaiting));
		assertEquals("2", badge(main, R.id.idLayoutProcessing));
		// Back from another app the user is loaded again on the same view.
		int bottom = ((ViewGroup.MarginLayoutParams) main.findViewById(R.id.idAddImageView).getLayoutParams()).bottomMargin;
		mainController.pause().resume();
		waitFor(() -> "demo".equals(Global.mUser.u_name));
		assertEquals(bottom, ((ViewGroup.MarginLayoutParams) main.findViewById(R.id.idAddImageView).getLayoutParams()).bottomMargin);
		// Exactly two BadgeViews after the reload means the badges were updated in place rather
		// than added again.
		assertEquals(2, badges(topFragment(main).getView()));
		shot(main, "account-user");

		tap(main, R.id.idSettingimageView);
		// Logging out from settings returns to the home tab and clears the login.
		tap(main, R.id.btnBackRegister);
		assertEquals("home", main.mCurrentTab);
		assertFalse(Global.isLogined());
		// The "x" default tells a missing key apart from the empty user id that logout stores.
		assertEquals("", SuiguoApp.config().getString("user_id", "x"));
		main.setCurrentTab(4);
		idle(main);
		// Signed out, the user-info block is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.idUserInfoView).getVisibility());
		shot(main, "account-user-loggedout");
	}

	@Test
	public void userInfoChangesNameAndSetsAvatarFromGalleryAndCamera() throws Exception {
		MainActivity main = userCentre();
		tap(main, R.id.idAddImageView);
		assertTrue(topFragment(main) instanceof UserInfoFragment);
		assertEquals("demo", text(main, R.id.idUserName));
		// The server refuses this name, and after pause and resume the field shows the unchanged
		// name reloaded from the user.
		type(main, R.id.idUserName, "果友");
		tap(main, R.id.btnSubmit);
		waitForToast(main, R.string.cant_modify_user_name);
		mainController.pause().resume();
		assertEquals("demo", text(main, R.id.idUserName));
		type(main, R.id.idUserName, "小明");
		tap(main, R.id.btnSubmit);
		waitFor(() -> topFragment(main) instanceof UserFragment && "小明".equals(text(main, R.id.idUserName)));

		tap(main, R.id.idAddImageView);
		// the saved avatar is shown first, so its late arrival can't cover the new one
		waitFor(() -> ((ImageView) main.findViewById(R.id.idAddImageView)).getDrawable() instanceof BitmapDrawable);
		// The picked file need not exist: only its uri is passed on, and the crop request must
		// carry that same uri.
		File picked = new File(main.getCacheDir(), "picked.jpg");
		Intent gallery = avatarFrom(main, 1, Intent.ACTION_PICK);
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		cropAndUpload(main, Uri.fromFile(picked), Color.BLUE);

		// The camera path needs mounted external storage and a media store that can answer the
		// provider call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Intent camera = avatarFrom(main, 0, MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera intent's EXTRA_OUTPUT must be the uri the stub provider hands back.
		assertEquals(MediaStoreProvider.PHOTO, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera result has no data; the crop request that follows points at userImage.jpg on
		// external storage instead.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		cropAndUpload(main, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "userImage.jpg")), Color.RED);
		shot(main, "account-userinfo");

		// Leaving the screen is followed by u_avatar changing to an uploaded path under the user's
		// id.
		main.onBackPressed();
		waitFor(() -> Global.mUser.u_avatar != null && Global.mUser.u_avatar.contains("/files/avatar/1-"));
		Bitmap served = BitmapFactory.decodeStream(new URL(Global.mUser.u_avatar).openStream());
		assertEquals(320, served.getWidth());
		// The served picture is 320 wide and red at its centre, so the camera crop replaced the
		// earlier blue gallery crop on the server.
		assertTrue(Color.red(served.getPixel(160, 160)) > 200 && Color.blue(served.getPixel(160, 160)) < 50);
	}

	@Test
	public void moreSettingsShowsAndClearsCacheOpensInfoPagesAndShowsVersion() throws Exception {
		MainActivity main = userCentre();
		File cached = new File(main.getCacheDir(), "page.bin");
		FileOutputStream out = new FileOutputStream(cached);
		// 5000 bytes in the cache ensure that the size label shows digits followed by K or M.
		out.write(new byte[5000]);
		out.close();
		tap(main, R.id.idSettingimageView);
		assertTrue(topFragment(main) instanceof MoreSettingFragment);
		assertTrue(text(main, R.id.idClearCacheValue).matches("\\d+[KM]"));
		// The version label is "V" followed by the installed package's versionName.
		assertEquals("V" + main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName, text(main, R.id.idVersion));
		assertEquals("4000000000", text(main, R.id.idPhoneNumber));
		shot(main, "account-moresetting");
		tap(main, R.id.idClearCache);
		// Clearing shows "0" and deletes the files from the cache directory.
		assertEquals("0", text(main, R.id.idClearCacheValue));
		assertFalse(cached.exists());

		// pages and urls are parallel arrays: each entry opens a WebViewFragment on the server's
		// base URL plus the matching path, and back returns to settings.
		int[] pages = {R.id.idAboutUs, R.id.idDeliveryInstruction, R.id.idExchangeInstruction};
		String[] urls = {"/files/about.html", "/files/shipping.html", "/files/return.html"};
		for (int i = 0; i < pages.length; i++) {
			tap(main, pages[i]);
			assertEquals(server.baseUrl() + urls[i], ((WebViewFragment) topFragment(main)).mUrl);
			main.onBackPressed();
			idle(main);
		}
	}

	@Test
	public void pointsShowBalanceAndHistorySplitByEarnedAndSpent() throws Exception {
		clockAt(15);
		MainActivity main = startApp();
		signIn(main);
		// The order spends 450 of the 500 points, so the balance waits until it reads 50.
		spendPointsAtCheckout();
		main.setCurrentTab(4);
		waitFor(() -> "50".equals(text(main, R.id.idJifenValue)));
		tap(main, R.id.idMyPoint);
		assertTrue(topFragment(main) instanceof MyJiFenFragment);
		assertEquals("50", text(main, R.id.idJifenValue));
		waitFor(() -> rows(main).size() == 2);
		// Each row is label, signed amount and colour: the spend is shown first, in red with a
		// minus sign, and the sign-up grant is green with a plus sign.
		assertEquals("[积分抵扣 -450 red, 注册赠送积分 +500 green]", rows(main).toString());
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.jifenList)).getRefreshableView();
		String spentAt = ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.purchaseDate)).getText().toString();
		// The spend row's date must end in an hour of 15 or 16.
		assertTrue(spentAt, spentAt.matches(".* 1[56]:\\d\\d"));
		shot(main, "account-myjifen");
		// The completed filter leaves only earned points and the cancelled filter leaves only
		// spent ones.
		tap(main, R.id.idCompleted);
		waitFor(() -> rows(main).toString().equals("[注册赠送积分 +500 green]"));
		tap(main, R.id.idCanceled);
		waitFor(() -> rows(main).toString().equals("[积分抵扣 -450 red]"));

		// Both filters tapped before the server answers: the last one's rows alone.
		synchronized (server) {
			tap(main, R.id.idCompleted);
			tap(main, R.id.idCanceled);
		}
		waitFor(() -> rows(main).size() > 0);
		// settle lets any late answer for the first filter arrive, so the check shows that it did
		// not replace the second filter's rows.
		settle();
		assertEquals("[积分抵扣 -450 red]", rows(main).toString());
	}

	@Test
	public void referralShowsOwnCodeQrPictureSharesToWeChatAndCopiesTheLink() throws Exception {
		MainActivity main = userCentre();
		tap(main, R.id.idFriendCode);
		assertTrue(topFragment(main) instanceof TuijianFragment);
		assertEquals("DEMO01", text(main, R.id.idTxtTuiguangmaValue));
		ImageView qr = main.findViewById(R.id.qrCodeImage);
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
		String link = server.baseUrl() + "/files/invite.html?code=DEMO01";
		// The QR picture must decode to the invite link carrying the user's own code.
		assertEquals(link, decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
		shot(main, "account-tuijianma");

		// Clearing the last sent request ensures that the one read below came from this tap.
		WXAPIFactory.lastSentReq = null;
		tap(main, R.id.weixin_share);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastSentReq;
		// The share goes to a chat session as a web page under the server's /files/qr/ path.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.message.mediaObject.webpageUrl.startsWith(server.baseUrl() + "/files/qr/"));
		tap(main, R.id.clipboard_share);
		// The clipboard entry copies the full link and shows a toast; the code entry below copies
		// only the code.
		assertEquals(link, clipboard(main));
		assertToast(main, R.string.coupon_copytext);
		tap(main, R.id.idCopyTuiguangma);
		assertEquals("DEMO01", clipboard(main));
	}

	/** The device's media store, which gives the camera's output file a content uri (Android 11 and later). */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Handed back from call under EXTRA_STREAM; the camera test expects it as the capture
		 * intent's EXTRA_OUTPUT.
		 */
		static final Uri PHOTO = Uri.parse("content://media/external/images/media/1");

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, PHOTO);
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets the provider count as loaded when it is set up.
			return true;
		}

		/**
		 * The remaining operations do nothing: query, getType and insert return null, and delete
		 * and update return 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Starts the app, signs the demo user in and shows the user tab once its info has loaded. */
	private MainActivity userCentre() {
		MainActivity main = startApp();
		signIn(main);
		main.setCurrentTab(4);
		// Waiting for the name shows that the user info has loaded, not merely that the tab is
		// visible.
		waitFor(() -> "demo".equals(text(main, R.id.idUserName)));
		return main;
	}

	/** Taps "change avatar", chooses an entry of the dialog and returns the intent it starts. */
	private Intent avatarFrom(MainActivity main, int which, String action) {
		tap(main, R.id.btnUploadPhoto);
		// Item 0 of the dialog is the camera and item 1 is the gallery, as the two callers pass
		// them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		// Taking the started intent removes it from the queue, so the next call finds the crop
		// request.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		return started.intent;
	}

	/** Answers the crop request for uri with a 320x320 picture and waits until it is uploaded and shown. */
	private void cropAndUpload(MainActivity main, Uri uri, int color) {
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(uri, crop.intent.getData());
		// A bitmap filled with one colour lets the uploaded picture be checked by a single pixel.
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(color);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView avatar = main.findViewById(R.id.idAddImageView);
		// The identity check (==) means the view shows exactly the returned bitmap, not a copy
		// decoded from the server.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() == cropped);
	}

	/** Orders one product at checkout, paying with points as far as they go (the server spends 450 of 500). */
	private void spendPointsAtCheckout() {
		Order order = new Order(Global.mUser.uid, Global.mUser.token);
		order.sendtype = "0";
		order.ttype = "4";
		order.jifen_type = "1";
		order.address = new ShippingAddress(Global.mUser.uid, Global.mUser.token);
		order.address.realname = "张三";
		order.address.district = "东区";
		order.address.address = "果园街12号";
		Product product = new Product("2");
		product.pu_name = "500克";
		product.pu_count = 1;
		order.products.add(product);
		// A one-element array lets the anonymous handler pass out the status; 0 means no answer
		// yet, so the wait ends on any reply.
		final int[] code = new int[1];
		order.CreateOrder(new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				code[0] = statusCode;
			}
		});
		waitFor(() -> code[0] != 0);
		assertEquals(200, code[0]);
	}

	/** The points rows as "label value colour". */
	private static List<String> rows(MainActivity main) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.jifenList)).getRefreshableView();
		Adapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Header and footer views of the pull-to-refresh list are skipped, so only data rows are
		// read.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView value = row.findViewById(R.id.jifenValue);
			// Any colour other than green_ok_color is reported as "red".
			rows.add(((TextView) row.findViewById(R.id.purchaseName)).getText() + " " + value.getText() + " "
					+ (value.getCurrentTextColor() == main.getResources().getColor(R.color.green_ok_color) ? "green" : "red"));
		}
		return rows;
	}

	/**
	 * Signs the demo number in with the given password into a fresh User and returns the HTTP
	 * status the handler receives.
	 */
	private static int signinCode(String password) {
		final int[] code = new int[1];
		User.Signin("13800000001", password, new User(), new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				code[0] = statusCode;
			}
		});
		waitFor(() -> code[0] != 0);
		return code[0];
	}

	private static String decodeQr(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Pixels are copied row by row with a stride equal to the width; decode throws if no QR
		// code is found.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	/** The text of the badge BadgeView put over the target view. */
	private static String badge(MainActivity main, int targetId) {
		// The badge is read as the second child of the target's parent frame and reported as empty
		// when it is not visible.
		ViewGroup frame = (ViewGroup) main.findViewById(targetId).getParent();
		TextView badge = (TextView) frame.getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/**
	 * Counts BadgeViews in the whole tree by recursing into every ViewGroup child.
	 */
	private static int badges(View v) {
		int n = v instanceof BadgeView ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += badges(((ViewGroup) v).getChildAt(i));
		return n;
	}

	private static String clipboard(MainActivity main) {
		// Reads the text of the first item of the primary clip; this throws if nothing has been
		// copied.
		return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	/**
	 * Idling after the click runs the work it posted, so the next assertion sees the new state.
	 */
	private static void tap(MainActivity main, int id) {
		main.findViewById(id).performClick();
		idle(main);
	}

	private static void shot(MainActivity main, String name) throws Exception {
		screenshot(main.getWindow().getDecorView(), name);
	}

	/**
	 * Only tasks that are due now run; delayed ones, such as countdown ticks, wait for the clock
	 * to be advanced.
	 */
	private static void idle(MainActivity main) {
		shadowOf(main.getMainLooper()).idle();
	}

	private static void type(MainActivity main, int id, String s) {
		((EditText) main.findViewById(id)).setText(s);
	}

	/**
	 * Returns null when the view is missing or is not a TextView, rather than throwing.
	 */
	private static String text(MainActivity main, int id) {
		View v = main.findViewById(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/**
	 * Checks the latest toast at once, for messages the screen shows during the click;
	 * waitForToast polls for messages that follow a server reply.
	 */
	private static void assertToast(MainActivity main, int message) {
		assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
	}

	private static void waitForToast(MainActivity main, int message) {
		waitFor(() -> main.getString(message).equals(ShadowToast.getTextOfLatestToast()));
	}
}
