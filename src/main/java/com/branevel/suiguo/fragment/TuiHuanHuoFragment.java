/*
 * Lists the current user's orders for return or exchange, filtered by a set of order-type codes
 * and paged in blocks of 100. onResume calls createControl, which wires the pull-to-refresh list
 * and two radio buttons. onTypeCheck replaces mTType and forces a reload. onLoadOrderHistory
 * passes the shared mOrderHistoryList to OrderHistory.GetOrderList and, on success, moves mOffset
 * forward by the number of records returned. Each row shows a horizontal strip of product images
 * and a button that opens TuiHuanHuoRequestFragment for that order.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.OrderHistory;
import com.branevel.suiguo.network.object.OrderProduct;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.HorizontalListView;
import com.branevel.suiguo.widget.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TuiHuanHuoFragment extends BaseFragment {
	/**
	 * The same list instance is handed to the adapter and to GetOrderList, and a reload clears it
	 * in place. Being final, it never needs to be swapped in the adapter.
	 */
	private final ArrayList<OrderHistory> mOrderHistoryList = new ArrayList<OrderHistory>();
	private PullToRefreshListView mTuiHuanListView;
	private ContentListAdapter mContentAdapter;
	private View mEmptyTuiHuan;
	/**
	 * Count of orders loaded so far, used as the start of the next page request.
	 */
	private int mOffset;
	/**
	 * Type codes sent with each request. The list stays empty until the first type check, and
	 * createControl relies on that to tell a first resume from a later one.
	 */
	private final ArrayList<String> mTType = new ArrayList<String>();
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows p_01 while an image loads and caches images both in memory and on disk.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.p_01).cacheInMemory(true)
			.cacheOnDisk(true).build();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tuihuanhuo, container,
				false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		TextView title = (TextView) mActivity.findViewById(R.id.main_title);
		title.setText("退换货");
		createControl();
	}

	private void onLoadOrderHistory(final ArrayList<String> ttypes,
			final int offset, final int length, final Boolean reload) {
		// Each call creates its own spinner. The callback hides it before checking the result, so
		// it closes on failure as well as on success.
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();

		int _offset = offset;
		// On reload the list is emptied and the adapter notified at once, so old rows vanish while
		// the request runs. The offset argument is ignored here: with mOffset at 200, a reload
		// still asks from 0.
		if (reload) {
			mOrderHistoryList.clear();
			mContentAdapter.notifyDataSetChanged();
			mOffset = 0;
			_offset = mOffset;
		}
		// The request receives mOrderHistoryList itself rather than returning results, and the
		// callback only refreshes views over that list.
		OrderHistory.GetOrderList(Global.mUser.uid, Global.mUser.token, ttypes,
				_offset, length, mOrderHistoryList,
				new ObjectHttpResponseHandler() {
					@Override
					public void onResult(final Boolean isSuccess,
							final int statusCode, final int returnLen,
							final Throwable throwable) {
						spinner.hide();

						if (isSuccess) {
							// Only a positive count moves the offset. For example, 100 loaded plus
							// 37 returned gives 137, while 0 leaves it unchanged.
							if (returnLen > 0) {
								mOffset += returnLen;
							}
							// The empty-state check must run against the updated list before the
							// adapter redraws.
							updateContentView();
							mContentAdapter.notifyDataSetChanged();
						} else {
							// On failure the list is left as it is, which after a reload means it
							// stays empty.
							Constant.Toast(mActivity, statusCode);
						}
					}
				});
	}

	protected void updateContentView() {
		if (mOrderHistoryList.size() > 0) {
			mEmptyTuiHuan.setVisibility(View.GONE);
			mTuiHuanListView.setVisibility(View.VISIBLE);
		} else {
			mEmptyTuiHuan.setVisibility(View.VISIBLE);
			mTuiHuanListView.setVisibility(View.GONE);
		}
	}

	private void createControl() {
		mEmptyTuiHuan = mActivity.findViewById(R.id.emptyTuiHuan);
		// Setup happens only when the empty-state view is found in the activity's layout.
		if (null != mEmptyTuiHuan) {
			mTuiHuanListView = (PullToRefreshListView) mActivity
					.findViewById(R.id.tuiHuanList);
			mContentAdapter = new ContentListAdapter(mActivity,
					mOrderHistoryList);
			// PullToRefreshListView wraps a ListView, and the adapter goes on that inner view
			// obtained through getRefreshableView.
			ListView actualListView = mTuiHuanListView.getRefreshableView();
			actualListView.setAdapter(mContentAdapter);
			mTuiHuanListView
					.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
						@Override
						public void onLastItemVisible() {
							// Paging starts once a full page of 100 orders is held. The next page
							// begins at mOffset and asks for 100 more.
							if (mOrderHistoryList.size() >= 100) {
								onLoadOrderHistory(mTType, mOffset, 100, false);
							}
						}
					});

			RadioButton idPreTuiHuan = (RadioButton) mActivity
					.findViewById(R.id.idPreTuiHuan);
			idPreTuiHuan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					onTypeCheck(R.id.idPreTuiHuan);
				}
			});

			RadioButton idHistoryTuiHuan = (RadioButton) mActivity
					.findViewById(R.id.idHistoryTuiHuan);
			idHistoryTuiHuan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					onTypeCheck(R.id.idHistoryTuiHuan);
				}
			});

			// The first resume selects the pending-returns types by default. Later resumes keep
			// the chosen types and reload from offset 0.
			if (mTType.size() == 0) {
				onTypeCheck(R.id.idPreTuiHuan);
			} else {
				onLoadOrderHistory(mTType, mOffset, 100, true);
			}
		}
	}

	protected void onTypeCheck(final int checkedId) {
		// Types are replaced, not merged. An unknown id leaves mTType empty but still triggers a
		// reload.
		mTType.clear();
		switch (checkedId) {
		case R.id.idPreTuiHuan:
			mTType.add(String.valueOf(0));
			mTType.add(String.valueOf(1));
			mTType.add(String.valueOf(2));
			break;
		case R.id.idHistoryTuiHuan:
			mTType.add(String.valueOf(9));
			mTType.add(String.valueOf(10));
			break;
		default:
			break;
		}

		onLoadOrderHistory(mTType, mOffset, 100, true);
	}

	public class ContentListAdapter extends BaseAdapter {
		public ArrayList<OrderHistory> mList;
		private Activity activity;

		public ContentListAdapter(Activity context, ArrayList<OrderHistory> list) {
			mList = list;
			activity = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ContentViewHolder holder;

			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.tuihuan_content_list_item, null);

				holder = new ContentViewHolder();
				holder.idPhoneNumber = (TextView) v
						.findViewById(R.id.idPhoneNumber);
				holder.idDate = (TextView) v.findViewById(R.id.idDate);
				holder.idPrice = (TextView) v.findViewById(R.id.idPrice);
				holder.btnTuiHuan = (Button) v.findViewById(R.id.btnTuiHuan);
				// The listener is attached once per inflated row. Because rows are recycled, the
				// order position is read from the button's tag at click time, and the tag is reset
				// on every bind.
				holder.btnTuiHuan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						int pos = (int) v.getTag();
						TuiHuanHuoRequestFragment fragment = new TuiHuanHuoRequestFragment();
						fragment.mbShowTabBar = false;
						// The chosen order object is handed to the request screen, which is pushed
						// onto the current tab with its tab bar hidden.
						fragment.mOrderHistory = mList.get(pos);
						mActivity.pushFragments(mActivity.mCurrentTab,
								fragment, true, true);
					}
				});

				holder.busketListView = (HorizontalListView) v
						.findViewById(R.id.busketListView);
				// Each row owns one product adapter. On every bind, its list is swapped to that
				// order's orderdetail.
				holder.adapter = new ProductListAdapter(mActivity);
				holder.busketListView.setAdapter(holder.adapter);

				v.setTag(holder);
			} else {
				holder = (ContentViewHolder) v.getTag();
			}

			OrderHistory order = (OrderHistory) getItem(position);
			holder.idPhoneNumber.setText(order.ordertag);
			holder.adapter.mList = order.orderdetail;
			holder.idPrice.setText(order.price);
			holder.adapter.notifyDataSetChanged();

			// reservetime is a string of seconds, multiplied by 1000 to get milliseconds;
			// "1500000000" becomes 1500000000000 ms. A non-numeric value makes Long.valueOf throw
			// NumberFormatException.
			Date date = new Date(
					Long.valueOf(order.reservetime).longValue() * 1000);
			// SimpleDateFormat formats in the device's default time zone and locale. A new
			// instance is created for every bound row.
			SimpleDateFormat dateformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			String strDate = dateformat.format(date);
			holder.idDate.setText(strDate);

			holder.btnTuiHuan.setTag(position);
			// statuses 9 and 10 are refund completed / requested
			if (order.orderstatus.equals(String.valueOf(9))
					|| order.orderstatus.equals(String.valueOf(10))) {
				// INVISIBLE keeps the button's space, so rows with and without it line up.
				holder.btnTuiHuan.setVisibility(View.INVISIBLE);
			} else {
				holder.btnTuiHuan.setVisibility(View.VISIBLE);
			}
			return v;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ContentViewHolder {
			public TextView idPhoneNumber;
			public TextView idDate;
			public TextView idPrice;
			public Button btnTuiHuan;
			public HorizontalListView busketListView;
			public ProductListAdapter adapter;
		}
	}

	public class ProductListAdapter extends BaseAdapter {
		public ArrayList<OrderProduct> mList;
		private Activity activity;

		/**
		 * No list is given here. getCount reports 0 until the owning row assigns mList.
		 */
		public ProductListAdapter(Activity context) {
			activity = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ContentViewHolder holder;

			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.dingdan_busket_list_item, null);

				holder = new ContentViewHolder();
				holder.image = (ImageView) v
						.findViewById(R.id.busket_product_image);
				holder.image_select = (ImageView) v
						.findViewById(R.id.busket_product_image_selected);

				// The selected-state image is always hidden in this strip, since only the plain
				// product image is used.
				holder.image_select.setVisibility(View.GONE);

				v.setTag(holder);
			} else {
				holder = (ContentViewHolder) v.getTag();
			}

			OrderProduct product = (OrderProduct) getItem(position);
			imageLoader.displayImage(product.p_smallimage, holder.image,
					options);
			return v;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ContentViewHolder {
			public ImageView image;
			public ImageView image_select;
		}
	}

}
