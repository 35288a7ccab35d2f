/*
 * Robolectric tests open the shipping-address list with func 14 after signing in, drive the add
 * and edit form with its district auto-complete, and compare the list rows with the server's copy
 * fetched through ShippingAddress calls. The demo user starts with two addresses, which openList
 * waits for. The form helper waits until the district adapter is set. pickDistrict types a prefix
 * and takes the first suggestion. fill is package-private so other tests can reuse it.
 */
package com.branevel.suiguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.branevel.suiguo.activity.MainActivity;
import com.branevel.suiguo.fragment.AddressAddFragment;
import com.branevel.suiguo.fragment.AddressListFragment;
import com.branevel.suiguo.fragment.UserSignInFragment;
import com.branevel.suiguo.network.object.ShippingAddress;
import com.branevel.suiguo.utils.Global;

/** Shipping addresses: the list (func 14), the form with its district list, the default. */
public class AddressTest extends AppTestBase {

	/** Signs in, then opens the list by func 14. */
	private static MainActivity openList() {
		MainActivity main = signedIn();
		main.func("14");
		// The wait ends only once both addresses of the demo user are shown.
		waitFor(() -> count(main) == 2);
		return main;
	}

	private static MainActivity signedIn() {
		MainActivity main = startApp();
		signIn(main);
		return main;
	}

	/** Rows the list shows, -1 while it is not loaded. */
	private static int count(MainActivity main) {
		ListView list = main.findViewById(R.id.idAddresslistView);
		// -1 separates a list that is not inflated or not yet loaded from an empty one, which
		// gives 0.
		return list == null || list.getAdapter() == null ? -1 : list.getCount();
	}

	private static View row(MainActivity main, int i) {
		ListView list = main.findViewById(R.id.idAddresslistView);
		// Laying the list out creates its child views so getChildAt can return a row; the index
		// counts visible children.
		list.layout(0, 0, list.getWidth(), list.getHeight());
		return list.getChildAt(i);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(MainActivity main, int id) {
		return text(main.getWindow().getDecorView(), id);
	}

	private static void type(MainActivity main, int id, String text) {
		((TextView) main.findViewById(id)).setText(text);
	}

	/** Waits for the form (title bar's button or a row) to load its district list. */
	private static AutoCompleteTextView form(MainActivity main) {
		// Both the view and its adapter must exist, because the adapter is set once the districts
		// have arrived.
		waitFor(() -> main.findViewById(R.id.idAreaAutoCompleteTextView) != null
				&& ((AutoCompleteTextView) main.findViewById(R.id.idAreaAutoCompleteTextView)).getAdapter() != null);
		return main.findViewById(R.id.idAreaAutoCompleteTextView);
	}

	/** Types the start of a district and picks the first suggestion of the drop-down. */
	private static void pickDistrict(MainActivity main, String start) {
		AutoCompleteTextView area = form(main);
		// the window has the focus back once the spinner is gone
		((ShadowViewRootImpl) Shadow.extract(area.getViewRootImpl())).callWindowFocusChanged(true);
		area.requestFocus();
		area.setText(start);
		// Setting the text starts filtering; the popup shows only when the field has window focus,
		// which the lines above restore.
		waitFor(area::isPopupShowing);
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
	}

	static void fill(MainActivity main, String name, String phone, String district, String detail) {
		form(main);
		type(main, R.id.idName, name);
		type(main, R.id.idPhone, phone);
		pickDistrict(main, district);
		type(main, R.id.idAddressDetail, detail);
	}

	private static void waitForToast(MainActivity main, int message) {
		waitFor(() -> main.getString(message).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The server's addresses of the signed-in user, through the app's own call. */
	private static List<ShippingAddress> serverList() {
		List<ShippingAddress> out = new ArrayList<ShippingAddress>();
		boolean[] done = new boolean[1];
		// The callback sets done whatever the outcome, so an error gives a short list rather than
		// a hang.
		ShippingAddress.GetShippingAddressList(Global.mUser.uid, Global.mUser.token, out, (ok, code, n, e) -> done[0] = true);
		waitFor(() -> done[0]);
		return out;
	}

	@Test
	public void twoAddressesAddedWithDistrictsFromTheListShowInTheList() throws Exception {
		MainActivity main = openList();
		main.mRightBtn.performClick();
		// The prefix is enough to select the one matching district, as the check two lines below
		// confirms.
		fill(main, "李四", "13900000003", "东", "果园街1号");
		assertEquals("新增收货地址", text(main, R.id.main_title));
		assertEquals("东区", form(main).getText().toString());
		// Choosing a district moves the focus on to the detail field.
		assertTrue(main.findViewById(R.id.idAddressDetail).isFocused());
		screenshot(main.getWindow().getDecorView(), "address_add");
		main.findViewById(R.id.btnOK).performClick();
		waitFor(() -> count(main) == 3);

		main.mRightBtn.performClick();
		fill(main, "王五", "13900000004", "北", "北门路2号");
		((ToggleButton) main.findViewById(R.id.idToggleDefaultAddress)).setChecked(true);
		main.findViewById(R.id.btnOK).performClick();
		waitFor(() -> count(main) == 4);
		assertEquals("李四 13900000003", text(row(main, 2), R.id.idName));
		assertEquals("地址： 东区 果园街1号", text(row(main, 2), R.id.idContent));
		assertEquals("王五 13900000004", text(row(main, 3), R.id.idName));
		assertEquals(View.VISIBLE, row(main, 3).findViewById(R.id.idStatus).getVisibility());
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.btnDefaultAddress).getVisibility());
	}

	@Test
	public void editedAddressShowsItsChangeInTheList() {
		MainActivity main = openList();
		ListView list = main.findViewById(R.id.idAddresslistView);
		// Clicking a row opens the form in edit mode with the row's stored fields, including the
		// fixed phone.
		list.performItemClick(row(main, 1), 1, 1);
		form(main);
		assertEquals("收货地址", text(main, R.id.main_title));
		assertEquals("果园街12号", text(main, R.id.idAddressDetail));
		assertEquals("01012345678", text(main, R.id.idFixPhone));
		pickDistrict(main, "西");
		type(main, R.id.idAddressDetail, "果园街14号");
		main.findViewById(R.id.btnOK).performClick();
		// Still two rows afterwards, with the server also holding two, shows that saving an edit
		// replaces the address rather than adding one.
		waitFor(() -> count(main) == 2 && text(row(main, 1), R.id.idContent).equals("地址： 西区 果园街14号"));
		assertEquals(2, serverList().size());
	}

	@Test
	public void otherAddressMadeDefaultAgreesWithTheServer() throws Exception {
		MainActivity main = openList();
		// Making the second address default moves the marker: row 0 hides its status and shows the
		// button.
		row(main, 1).findViewById(R.id.btnDefaultAddress).performClick();
		waitFor(() -> row(main, 1).findViewById(R.id.idStatus).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.btnDefaultAddress).getVisibility());
		assertEquals(View.INVISIBLE, row(main, 0).findViewById(R.id.idStatus).getVisibility());
		screenshot(main.getWindow().getDecorView(), "address_list");

		ShippingAddress def = new ShippingAddress(Global.mUser.uid, Global.mUser.token);
		boolean[] done = new boolean[1];
		def.GetDefaultShippingAddress((ok, code, n, e) -> done[0] = ok);
		waitFor(() -> done[0]);
		// The server's own default query agrees with the list.
		assertEquals("2", def.uaid);
		assertEquals("果园街12号", def.address);
	}

	@Test
	public void deletedAddressIsGoneFromListAndServer() throws Exception {
		MainActivity main = openList();
		// The edit button opens the form with linearLayout7 hidden and the cancel button shown;
		// cancel deletes the address.
		row(main, 0).findViewById(R.id.btnEditAddress).performClick();
		form(main);
		assertEquals(View.GONE, main.findViewById(R.id.linearLayout7).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnCancel).getVisibility());
		screenshot(main.getWindow().getDecorView(), "address_edit");
		main.findViewById(R.id.btnCancel).performClick();
		waitFor(() -> count(main) == 1);
		assertEquals("地址： 东区 果园街12号", text(row(main, 0), R.id.idContent));
		// The remaining address is the default one, with id 2 on the server.
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.idStatus).getVisibility());
		List<ShippingAddress> left = serverList();
		assertEquals(1, left.size());
		assertEquals("2", left.get(0).uaid);
	}

	@Test
	public void eachEmptyFieldShowsItsMessageAndNothingIsSent() {
		MainActivity main = openList();
		main.mRightBtn.performClick();
		form(main);
		View ok = main.findViewById(R.id.btnOK);
		// Each tap with one field missing shows the next message in the order name, phone, detail
		// and district.
		ok.performClick();
		assertEquals(main.getString(R.string.required_contact_name), ShadowToast.getTextOfLatestToast());
		type(main, R.id.idName, "李四");
		ok.performClick();
		assertEquals(main.getString(R.string.required_contact_phone), ShadowToast.getTextOfLatestToast());
		type(main, R.id.idPhone, "13900000003");
		ok.performClick();
		assertEquals(main.getString(R.string.required_contact_address_detail), ShadowToast.getTextOfLatestToast());
		type(main, R.id.idAddressDetail, "果园街1号");
		ok.performClick();
		assertEquals(main.getString(R.string.required_contact_district), ShadowToast.getTextOfLatestToast());
		// settle lets any stray request finish before checking that the form is still open and the
		// server still has two addresses.
		settle();
		assertTrue(topFragment(main) instanceof AddressAddFragment);
		assertEquals(2, serverList().size());
	}

	@Test
	public void signedOutTheListOpensTheSignIn() {
		MainActivity main = startApp();
		main.func("14");
		// Signed out, func 14 pushes the sign-in fragment onto the current tab's stack, which is
		// read through reflection.
		Map<String, Stack<?>> stacks = ReflectionHelpers.getField(main, "mStacks");
		assertTrue(stacks.get(main.mCurrentTab).peek() instanceof UserSignInFragment);
	}

	@Test
	public void districtsLoadOncePerVisitAndFilteringLeavesThemWhole() {
		MainActivity main = openList();
		main.mRightBtn.performClick();
		pickDistrict(main, "东");
		// Filtering narrows the adapter to one entry while the five loaded districts stay whole.
		assertEquals(1, form(main).getAdapter().getCount());
		assertEquals(5, main.mDistrictList.size());
		main.onBackPressed();
		waitFor(() -> count(main) == 2);
		main.mRightBtn.performClick();
		form(main);
		// Coming back to the form leaves five districts, so they are neither loaded again nor
		// appended.
		assertEquals(5, main.mDistrictList.size());
	}

	@Test
	public void serverRefusalsShowTheirMessageAndKeepTheForm() {
		MainActivity main = openList();
		main.mRightBtn.performClick();
		form(main);
		type(main, R.id.idName, "李四");
		type(main, R.id.idPhone, "13900000003");
		// Typing a district that is not in the list reaches the server, which refuses it with the
		// incorrect-district message.
		type(main, R.id.idAreaAutoCompleteTextView, "城外");
		type(main, R.id.idAddressDetail, "果园街1号");
		main.findViewById(R.id.btnOK).performClick();
		waitForToast(main, R.string.incorrect_district);

		int[] made = new int[1];
		// Three addresses created through the API bring the total to five, so the form's sixth
		// address is refused as overflow and the form stays open.
		for (int i = 0; i < 3; i++) {
			ShippingAddress a = new ShippingAddress(Global.mUser.uid, Global.mUser.token);
			a.realname = "赵六";
			a.handphone = "13900000005";
			a.district = "南区";
			a.address = "南街" + i + "号";
			a.CreateShippingAddress((ok, code, n, e) -> made[0]++);
		}
		waitFor(() -> made[0] == 3);
		pickDistrict(main, "南");
		main.findViewById(R.id.btnOK).performClick();
		waitForToast(main, R.string.overflow_shipping_address);
		assertTrue(topFragment(main) instanceof AddressAddFragment);
		assertEquals(5, serverList().size());
	}
}
