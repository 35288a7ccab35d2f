/*
 * Checkout screen. The caller fills mBusket before the fragment is shown; onResume then fetches
 * the default address once and the store list if it is empty, and each network callback calls
 * createControl, which redraws the whole form from the fragment's fields. The pay-mode, address
 * and store screens get this fragment as their origin and write their choice back into its public
 * fields before returning here. The pay button runs createOrder, which fills mOrder, checks the
 * fields needed for the chosen delivery and sends it; on success goPayment removes the ordered
 * rows from the cart and opens PayModeFragment in payment mode.
 */
package com.branevel.suiguo.fragment;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.Order;
import com.branevel.suiguo.network.object.Product;
import com.branevel.suiguo.network.object.ShippingAddress;
import com.branevel.suiguo.network.object.Store;
import com.branevel.suiguo.network.object.StoreCatList;
import com.branevel.suiguo.network.object.StoreCategory;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;

/**
 * 订单结算：配送或自提、收货地址、自提点、送货时间、积分、支付方式，提交订单后去支付。
 */
public class DingDanJieSuanFragment extends BaseFragment {

	/**
	 * Must be set before onResume; createOrder sends it as the order's product list and goPayment
	 * deletes each item's bt_id from the cart table.
	 */
	public ArrayList<Product> mBusket;
	/**
	 * Built when the fragment is created, so Global.mUser must already be non-null at that point.
	 */
	public Order mOrder = new Order(Global.mUser.uid, Global.mUser.token);
	public StoreCatList mStoreList = new StoreCatList();
	/**
	 * Empty until a store button or the store list sets it; createOrder refuses self pickup while
	 * findStore cannot find this id.
	 */
	public String mSelectedStoreId = "";
	/**
	 * Numbered from 1: createControl shows PaymodeCaptionList[mPayMode - 1] and PayModeFragment
	 * maps row i to mode i + 1.
	 */
	public int mPayMode = Constant.PAYMODE_HUODAOFUKUAN;

	/**
	 * True for self pickup, false for delivery; ignored for virtual orders.
	 */
	private boolean mIsSelf = false;
	/**
	 * Spinner position kept across redraws; 0 means deliver now.
	 */
	private int mReserveIndex = 0;
	private boolean mAddressLoaded = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dingdan_jiesuan, container, false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * 只复制选中且数量大于0的商品。
	 */
	public void createBusketList(ArrayList<Product> src, ArrayList<Product> dst) {
		for (Product product : src) {
			// Unselected items and items with count 0 are skipped; dst is appended to, not
			// cleared.
			if (product.isSelected && product.pu_count > 0) {
				dst.add(product);
			}
		}
	}

	/**
	 * 虚拟商品的使用期，参数为秒，例如 "2015-01-01 - 2015-12-31"。
	 */
	public static String getUsePeriodString(String startTime, String endTime) {
		// The arguments are seconds, so they are multiplied by 1000 for Date; each is formatted in
		// the device's time zone, and a non-numeric value throws NumberFormatException.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date(Long.valueOf(startTime) * 1000)) + " - "
				+ format.format(new Date(Long.valueOf(endTime) * 1000));
	}

	/**
	 * A single virtual item makes the whole order virtual; an empty basket counts as not virtual.
	 */
	private boolean isVirtualOrder() {
		for (Product product : mBusket) {
			if (product.isVirtual()) return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		((TextView) mActivity.findViewById(R.id.main_title)).setText("订单结算");

		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		// 默认地址只取一次；之后由地址列表或新增地址写入 mOrder.address
		if (!mAddressLoaded && mOrder.address == null) {
			final ShippingAddress address = new ShippingAddress(Global.mUser.uid, Global.mUser.token);
			address.GetDefaultShippingAddress(new ObjectHttpResponseHandler() {
				@Override
				public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
					mAddressLoaded = true;
					// Checked again because the address list or new-address screen may have filled
					// the address while the request was running.
					if (isSuccess && mOrder.address == null) {
						mOrder.address = address;
					}
					// Redraws so the fetched address appears.
					createControl();
				}
			});
		}
		// The store list is fetched only while it is empty; later visits reuse the loaded list.
		if (mStoreList.data.isEmpty()) {
			mStoreList.GetStoreList(Global.mUser.uid, Global.mUser.token, new ObjectHttpResponseHandler() {
				@Override
				public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
					spinner.hide();
					if (isSuccess) {
						createControl();
					} else {
						Constant.Toast(mActivity, statusCode);
					}
				}
			});
		} else {
			spinner.hide();
		}
		// Draws at once with whatever is already known; the callbacks above redraw when their data
		// arrives.
		createControl();
	}

	/**
	 * Redraws the form from the fields; every state change calls it again, so each pass clears the
	 * item list and replaces every click listener instead of adding to them.
	 */
	private void createControl() {
		// Stops when this fragment's layout is not in the activity, e.g. when a callback arrives
		// after another screen has replaced it.
		if (mActivity.findViewById(R.id.btnPayDingDan) == null) return;
		boolean virtual = isVirtualOrder();

		// Virtual orders hide the delivery/pickup switch and show the receiver form instead.
		mActivity.findViewById(R.id.idSwitchingBar).setVisibility(virtual ? View.GONE : View.VISIBLE);
		mActivity.findViewById(R.id.idVirtualProductLayout).setVisibility(virtual ? View.VISIBLE : View.GONE);
		mActivity.findViewById(R.id.idTxtShip).setSelected(!mIsSelf);
		mActivity.findViewById(R.id.idTxtSelf).setSelected(mIsSelf);
		mActivity.findViewById(R.id.idTxtShip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSelf = false;
				createControl();
			}
		});
		mActivity.findViewById(R.id.idTxtSelf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSelf = true;
				createControl();
			}
		});

		// Address block only for non-virtual delivery, store block only for non-virtual pickup,
		// time picker for every non-virtual order.
		createAddressControl(!virtual && !mIsSelf);
		createStoreControl(!virtual && mIsSelf);
		createTimeControl(!virtual);

		((TextView) mActivity.findViewById(R.id.idPaymodeResult)).setText(Constant.PaymodeCaptionList[mPayMode - 1]);
		mActivity.findViewById(R.id.idPaymodeSettingLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayModeFragment fragment = new PayModeFragment();
				fragment.mbShowTabBar = false;
				// Virtual orders open the pay-mode screen with mIsHuoDao false.
				fragment.mIsHuoDao = !isVirtualOrder();
				fragment.mPayMode = mPayMode;
				fragment.originalFragment = DingDanJieSuanFragment.this;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});

		((TextView) mActivity.findViewById(R.id.idTxtJifenAmount)).setText(Global.mUser.u_point);

		LinearLayout list = (LinearLayout) mActivity.findViewById(R.id.busketListView);
		// Rows are rebuilt on every redraw, so old rows must be removed first.
		list.removeAllViews();
		float sum = 0;
		for (Product product : mBusket) {
			View row = LayoutInflater.from(mActivity).inflate(R.layout.dingdan_busket_list_item, list, false);
			((TextView) row.findViewById(R.id.title)).setText(product.p_name + " " + product.pu_name);
			((TextView) row.findViewById(R.id.price)).setText("￥" + product.pu_price);
			((TextView) row.findViewById(R.id.count)).setText("x" + product.pu_count);
			list.addView(row);
			// Price text times quantity, e.g. "12.50" x 2 plus "3" x 1 gives 28.00元; a non-numeric
			// price throws NumberFormatException.
			sum += Float.parseFloat(product.pu_price) * product.pu_count;
		}
		((TextView) mActivity.findViewById(R.id.priceSum)).setText(String.format("%.2f", sum) + "元");

		mActivity.findViewById(R.id.btnPayDingDan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createOrder();
			}
		});
	}

	private void createAddressControl(boolean show) {
		View setting = mActivity.findViewById(R.id.idAddressSettingLayout);
		View add = mActivity.findViewById(R.id.idAddressAddLayout);
		// When shown, exactly one of the two is visible: the chosen address, or the prompt to add
		// one.
		setting.setVisibility(show && mOrder.address != null ? View.VISIBLE : View.GONE);
		add.setVisibility(show && mOrder.address == null ? View.VISIBLE : View.GONE);
		// The text is filled even while the block is hidden, so it is current when delivery is
		// chosen.
		if (mOrder.address != null) {
			((TextView) mActivity.findViewById(R.id.addressName)).setText(mOrder.address.realname + "  " + mOrder.address.handphone);
			mActivity.findViewById(R.id.addressDefault).setVisibility(mOrder.address.isdefault == 1 ? View.VISIBLE : View.GONE);
			((TextView) mActivity.findViewById(R.id.addressDescription)).setText(mOrder.address.district + mOrder.address.address);
		}
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressListFragment fragment = new AddressListFragment();
				fragment.mbShowTabBar = false;
				fragment.isGlobalSetting = true;
				fragment.originalFragment = DingDanJieSuanFragment.this;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressAddFragment fragment = new AddressAddFragment();
				fragment.mbShowTabBar = false;
				fragment.bBackReturn = true;
				fragment.originalFragment = DingDanJieSuanFragment.this;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});
	}

	/**
	 * Searches every category and returns null if nothing matches, including when the list is not
	 * loaded yet.
	 */
	private Store findStore(String stoid) {
		for (StoreCategory category : mStoreList.data) {
			for (Store store : category.stores) {
				if (store.stoid.equals(stoid)) return store;
			}
		}
		return null;
	}

	private void createStoreControl(boolean show) {
		mActivity.findViewById(R.id.idViewSelfPart).setVisibility(show ? View.VISIBLE : View.GONE);
		((TextView) mActivity.findViewById(R.id.idTxtUserName)).setText(Global.mUser.u_name);
		((TextView) mActivity.findViewById(R.id.idTxtUserPhone)).setText(Global.mUser.u_phone);
		// Only the first two stores, in category order, get quick buttons; labels and buttons pair
		// by index and the rest are reached through the full list.
		int[] labels = { R.id.idTxtStore1, R.id.idTxtStore2 };
		int[] buttons = { R.id.btnStore1, R.id.btnStore2 };
		ArrayList<Store> stores = new ArrayList<Store>();
		for (StoreCategory category : mStoreList.data) {
			stores.addAll(category.stores);
		}
		for (int i = 0; i < buttons.length; i++) {
			View button = mActivity.findViewById(buttons[i]);
			// With fewer than two stores the unused buttons are hidden and skipped.
			button.setVisibility(i < stores.size() ? View.VISIBLE : View.GONE);
			if (i >= stores.size()) continue;
			final Store store = stores.get(i);
			((TextView) mActivity.findViewById(labels[i])).setText(store.stoname);
			// A button is highlighted while its store is the chosen one.
			button.setSelected(store.stoid.equals(mSelectedStoreId));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedStoreId = store.stoid;
					createControl();
				}
			});
		}
		Store selected = findStore(mSelectedStoreId);
		((TextView) mActivity.findViewById(R.id.idSelectedStore)).setText(selected == null ? "" : selected.stoname + " " + selected.stoaddress);
		mActivity.findViewById(R.id.btnAllStore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full list does nothing until the store list has loaded.
				if (mStoreList.data.isEmpty()) return;
				StoreListFragment fragment = new StoreListFragment();
				fragment.mbShowTabBar = false;
				fragment.mBeforeFragment = DingDanJieSuanFragment.this;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});
	}

	/**
	 * 送货时间：立即送出，或今天之后的整点（最多 8 个）。
	 */
	private void createTimeControl(boolean show) {
		mActivity.findViewById(R.id.idDatePickerLayout).setVisibility(show ? View.VISIBLE : View.GONE);
		final ArrayList<Long> times = new ArrayList<Long>();
		ArrayList<String> captions = new ArrayList<String>();
		// Index 0 means deliver now and sends time 0; the other indexes line up with captions.
		times.add(0L);
		captions.add("立即送出");
		Calendar hour = Calendar.getInstance();
		// Truncated to the start of the current hour, so each step lands on a whole hour: at 20:10
		// the choices run from 21:00 to 04:00 of the next day, and the MM-dd part shows the date
		// change.
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		for (int i = 0; i < 8; i++) {
			hour.add(Calendar.HOUR_OF_DAY, 1);
			times.add(hour.getTimeInMillis() / 1000);
			captions.add(new SimpleDateFormat("MM-dd HH:00").format(hour.getTime()));
		}
		Spinner spinner = (Spinner) mActivity.findViewById(R.id.idDatePickerHours);
		spinner.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, captions));
		// Restores the earlier choice after a redraw; reservetype and reservetime are written only
		// by the listener below.
		spinner.setSelection(mReserveIndex);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mReserveIndex = position;
				// "0" marks an immediate order, "1" a reserved time, given in seconds since the
				// epoch.
				mOrder.reservetype = position == 0 ? "0" : "1";
				mOrder.reservetime = times.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Trimmed, so a field holding only spaces counts as empty.
	 */
	private String text(int id) {
		return ((EditText) mActivity.findViewById(id)).getText().toString().trim();
	}

	private void createOrder() {
		boolean virtual = isVirtualOrder();
		mOrder.products = mBusket;
		// ptype "1" for virtual orders, "0" for goods that are delivered or picked up.
		mOrder.ptype = virtual ? "1" : "0";
		// Virtual orders are always sent as shipping, even if pickup was chosen before.
		mOrder.sendtype = String.valueOf(mIsSelf && !virtual ? Order.ORDER_SEND_TYPE_SELF : Order.ORDER_SEND_TYPE_SHIPPING);
		mOrder.ttype = String.valueOf(mPayMode);
		mOrder.jifen_type = ((CheckBox) mActivity.findViewById(R.id.btnJifenAvailable)).isChecked() ? "1" : "0";
		// Cleared on each attempt and set again only for self pickup.
		mOrder.stoid = "";
		if (virtual) {
			mOrder.receivername = text(R.id.idNameForVitual);
			mOrder.receiverphone = text(R.id.idPhoneForVitual);
			mOrder.receiverweixinid = text(R.id.idWeiXinForVitual);
			mOrder.receivercertnum = text(R.id.idNumberForVitual);
			// Only name and phone are required; WeChat id and certificate number may be empty.
			if (mOrder.receivername.isEmpty() || mOrder.receiverphone.isEmpty()) {
				Toast.makeText(mActivity, getString(R.string.dingdan_address_invalid), Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (mIsSelf) {
			// The chosen id must belong to a store in the loaded list.
			if (findStore(mSelectedStoreId) == null) {
				Toast.makeText(mActivity, getString(R.string.dingdan_store_invalid), Toast.LENGTH_SHORT).show();
				return;
			}
			mOrder.stoid = mSelectedStoreId;
			mOrder.receivername = Global.mUser.u_name;
			mOrder.receiverphone = Global.mUser.u_phone;
		} else if (mOrder.address == null) {
			Toast.makeText(mActivity, getString(R.string.dingdan_address_invalid), Toast.LENGTH_SHORT).show();
			return;
		}
		// 自提和虚拟商品不送货：接口的地址字段填收货人
		final ShippingAddress shipping = mOrder.address;
		if (virtual || mIsSelf) {
			mOrder.address = new ShippingAddress(Global.mUser.uid, Global.mUser.token);
			mOrder.address.realname = mOrder.receivername;
			mOrder.address.handphone = mOrder.receiverphone;
		}

		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		mOrder.CreateOrder(new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				spinner.hide();
				// Restored before anything else so the form still shows the user's address after a
				// failure or on return.
				mOrder.address = shipping;
				if (isSuccess) {
					goPayment();
					return;
				}
				// Two stock and availability codes get their own message; any other code goes to
				// the shared status toast.
				switch (statusCode) {
				case Constant.EC_INSUFFICIENT_PRODUCT:
					Toast.makeText(mActivity, getString(R.string.dingdan_insufficient_product_count), Toast.LENGTH_SHORT).show();
					break;
				case Constant.EC_DISABLED_PRODUCT:
					Toast.makeText(mActivity, getString(R.string.dingdan_disabled_product), Toast.LENGTH_SHORT).show();
					break;
				default:
					Constant.Toast(mActivity, statusCode);
					break;
				}
			}
		});
	}

	/**
	 * 下单成功：已下单的商品移出购物车，然后去支付。
	 */
	private void goPayment() {
		float sum = 0;
		StringBuilder title = new StringBuilder();
		for (Product product : mBusket) {
			sum += Float.parseFloat(product.pu_price) * product.pu_count;
			// Items are joined with no separator: "A" x 2 and "B" x 1 give "A2个B1个", and the
			// description adds the total, e.g. "A2个B1个(28.00元)".
			title.append(product.p_name).append(product.pu_count).append("个");
			try {
				// A failed delete is only printed; the loop goes on with the remaining items.
				mActivity.mSimpleDao.deleteById(product.bt_id);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Refreshes the cart badge after the rows are removed.
		mActivity.updateBadgeView();

		PayModeFragment fragment = new PayModeFragment();
		fragment.mbShowTabBar = false;
		fragment.mIsHuoDao = !isVirtualOrder();
		fragment.mIsGoPayment = true;
		fragment.mPayMode = mPayMode;
		fragment.mSumPrice = String.format("%.2f", sum);
		fragment.mOrderTag = mOrder.orderTag;
		fragment.mOrderTitle = title.toString();
		fragment.mOrderDescription = title + "(" + fragment.mSumPrice + "元)";
		mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
	}
}
