/*
 * Shows the details of one order. On every resume, createControl fills views found through the
 * host activity from the public mOrderHistory field, so that field must be set before the fragment
 * is shown. The kind of order picks which sections become visible. Virtual products get a use
 * period, shop fields and a list of purchase codes; other orders get sending mode, comment and,
 * for reverse products, a delivery date. createProductControl then binds the product rows and
 * works out the points and payable amounts, and both lists are stretched to full height after
 * layout by setListViewHeightBasedOnChildren.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.OrderHistory;
import com.branevel.suiguo.network.object.OrderProduct;
import com.branevel.suiguo.network.object.POCode;
import com.branevel.suiguo.utils.AppUtils;
import com.branevel.suiguo.utils.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyDingDanDetailFragment extends BaseFragment {
	/**
	 * Order shown by this screen. createControl and both adapters dereference it without a null
	 * check, so it must be assigned before onResume.
	 */
	public OrderHistory mOrderHistory;
	
	private ListView mProductListView;
	private ProductListAdapter mAdapter;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mydingdan_detail, container, false);
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns false in every case, so this fragment never consumes the back press itself.
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		TextView mainTitleView = (TextView) mActivity.findViewById(R.id.main_title);
		mainTitleView.setText("订单详情");
		
		// Runs on every resume, so adapters are rebuilt and listeners reattached each time the
		// fragment returns; sections made visible earlier are never hidden again.
		createControl();
	}
	
	private void createControl() {
		TextView idOrderTag = (TextView) mActivity.findViewById(R.id.idOrderTag);
		// If the detail layout is not in the activity's view hierarchy, the lookup gives null and
		// nothing else is filled.
		if(idOrderTag != null) {
			idOrderTag.setText(mOrderHistory.ordertag);
			
			//processing using order time
			long timestamp = Long.valueOf(mOrderHistory.ordertime);
			// ordertime holds seconds, and Date expects milliseconds, so 1500000000 becomes
			// 1500000000000; a non-numeric string makes Long.valueOf throw NumberFormatException.
			timestamp = timestamp * 1000;
			Date date = new Date(timestamp);
			// The pattern is formatted in the device's default time zone and gives year, month and
			// day with Chinese unit characters.
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy年MM月dd日");
			String strDate = dateformat.format(date);
			TextView idDate = (TextView) mActivity.findViewById(R.id.idDate);
			idDate.setText("日期：" + strDate);		
			
			// Virtual orders read the use period and codes from the first order detail only, so
			// orderdetail must hold at least one entry here.
			if(mOrderHistory.isVirtualProduct()) {
				mActivity.findViewById(R.id.poCodeLayout).setVisibility(View.VISIBLE);

				String usePeriod = DingDanJieSuanFragment.getUsePeriodString(mOrderHistory.orderdetail.get(0).p_usestarttime, mOrderHistory.orderdetail.get(0).p_useendtime);
				TextView idUsePeriod = (TextView)mActivity.findViewById(R.id.idUsePeriod);			
				idUsePeriod.setText(usePeriod);
				
				//Shop information
				TextView shopName = (TextView) mActivity.findViewById(R.id.shopName);
				// For virtual orders the receiver fields are shown as the shop's name, address and
				// phone.
				shopName.setText(mOrderHistory.receivername);
				TextView shopAddress = (TextView) mActivity.findViewById(R.id.shopAddress);
				shopAddress.setText(mOrderHistory.receiveraddress);
				TextView shopPhone = (TextView) mActivity.findViewById(R.id.shopPhone);
				shopPhone.setText(mOrderHistory.receiverphone);
				
			    ListView poCodeListView = (ListView) mActivity.findViewById(R.id.poCodeListView);
			    // Only the first product's codes are listed, even when the order has several
			    // products.
			    POCodeListAdapter poCodeAdapter = new POCodeListAdapter(mActivity, mOrderHistory.orderdetail.get(0).pocodes);
				poCodeListView.setAdapter(poCodeAdapter);
				// Sized once laid out: the rows are measured at the list's width.
				poCodeListView.post(new Runnable() {
					@Override
					public void run() {
						setListViewHeightBasedOnChildren(poCodeListView);
					}
				});
				
			} else {
				mActivity.findViewById(R.id.sendingMode).setVisibility(View.VISIBLE);
				mActivity.findViewById(R.id.sendingModeSep).setVisibility(View.VISIBLE);

				mActivity.findViewById(R.id.idDescriptionSep).setVisibility(View.VISIBLE);
				mActivity.findViewById(R.id.idDescriptionLayout).setVisibility(View.VISIBLE);
				
				
				TextView idDescription = (TextView) mActivity.findViewById(R.id.idDescription);
				idDescription.setText(mOrderHistory.comment);
				
				// Checked only for non-virtual orders; the delivery date row appears just for
				// reverse products.
				if(mOrderHistory.isReverseProduct()) {
					mActivity.findViewById(R.id.deliveryTime).setVisibility(View.VISIBLE);
					mActivity.findViewById(R.id.deliveryTimeSep).setVisibility(View.VISIBLE);
					
					TextView deliveryhour = (TextView)mActivity.findViewById(R.id.deliveryhour);
					deliveryhour.setText(AppUtils.getDateFormat2(mOrderHistory.orderdetail.get(0).p_sendtime, "yyyy-MM-dd"));
				}
			}
			
			TextView sendingStatus = (TextView) mActivity.findViewById(R.id.sendingStatus);
			TextView orderStatus = (TextView) mActivity.findViewById(R.id.orderStatus);
			if(mOrderHistory.isSelfSending()) {
				sendingStatus.setText(mActivity.getString(R.string.urgent_get));
				// orderstatus is parsed and used directly as an array index, so a value outside
				// the caption list throws ArrayIndexOutOfBoundsException.
				orderStatus.setText(Constant.ZitiOrderStatusCaptionList[Integer.valueOf(mOrderHistory.orderstatus)]);
				
				TextView idSelfAddress = (TextView) mActivity.findViewById(R.id.idSelfAddress);
				idSelfAddress.setText(mOrderHistory.stoname + " " + mOrderHistory.stoaddress);
				mActivity.findViewById(R.id.idSelfAddressLayout).setVisibility(View.VISIBLE);
			} else {
				sendingStatus.setText(mActivity.getString(R.string.sending_mode));
				orderStatus.setText(Constant.OrderStatusCaptionList[Integer.valueOf(mOrderHistory.orderstatus)]);
				
				RelativeLayout idAddressSettingLayout = (RelativeLayout) mActivity.findViewById(R.id.idAddressSettingLayout);
				// Tapping the address opens AddressViewFragment with this same order, without the
				// tab bar.
				idAddressSettingLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AddressViewFragment fragment = new AddressViewFragment();
						fragment.mbShowTabBar = false;
						fragment.mOrderHistory = mOrderHistory;
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				});

				idAddressSettingLayout.setVisibility(View.VISIBLE);
			}
			
			TextView idPaymode = (TextView) mActivity.findViewById(R.id.idPaymode);
			// resttype is one-based, so "1" picks caption index 0, while "0" would index -1 and
			// throw.
			idPaymode.setText(Constant.PaymodeCaptionList[Integer.valueOf(mOrderHistory.resttype)-1]);
			
			createProductControl();
			
			TextView addressName = (TextView) mActivity.findViewById(R.id.addressName);
			addressName.setText(mOrderHistory.realname + " " + mOrderHistory.handphone);
			
			TextView addressDescription = (TextView) mActivity.findViewById(R.id.addressDescription);
			addressDescription.setText(mOrderHistory.address);
			
			View idLayoutContact = mActivity.findViewById(R.id.idLayoutContact);
			View idLayoutContactSep = mActivity.findViewById(R.id.idLayoutContactSep);
			// The contact row and its separator are hidden for every order, whatever branch ran
			// above.
			idLayoutContact.setVisibility(View.GONE);
			idLayoutContactSep.setVisibility(View.GONE);
		}
	}
	
	private void createProductControl() {
		mProductListView = (ListView) mActivity.findViewById(R.id.productListView);
		// The adapter keeps a reference to the order's own detail list rather than a copy.
		mAdapter = new ProductListAdapter(mActivity, mOrderHistory.orderdetail);
		
		mProductListView.setAdapter(mAdapter);
		// Sized once laid out: the rows are measured at the list's width.
		mProductListView.post(new Runnable() {
			@Override
			public void run() {
				setListViewHeightBasedOnChildren(mProductListView);
			}
		});

		float jifenAmount = Float.valueOf(mOrderHistory.mark_price);
		// With no points used, the points rows are hidden and jifenAmount stays 0, so the payable
		// amount equals the price rounded to cents.
		if(jifenAmount == 0) {
			mActivity.findViewById(R.id.jifenPriceSumLayout).setVisibility(View.GONE);
			mActivity.findViewById(R.id.jifenPriceSumSepLayout).setVisibility(View.GONE);
		} else {
			String jifenValue = String.valueOf(jifenAmount);
			// Converts points to money and rounds to cents: 150 points at rate 0.01 give 1.5,
			// shown as "￥1.5 （150.0积分)", because jifenValue keeps the raw points.
			jifenAmount = Math.round(jifenAmount * Float.valueOf(mOrderHistory.mark_rate) * 100) / 100f;		
			TextView jifenPriceSum = (TextView) mActivity.findViewById(R.id.jifenPriceSum);
			jifenPriceSum.setText("￥" + String.valueOf(jifenAmount) + " （" + jifenValue + "积分)");
		}
		
		// total price minus the points discount, in whole cents
		String payAmount = String.valueOf(Math.round((Float.valueOf(mOrderHistory.price) - jifenAmount) * 100) / 100f);
		
		TextView paymentPriceSum = (TextView) mActivity.findViewById(R.id.paymentPriceSum);
		// This is float arithmetic rounded to cents and printed with String.valueOf, so 10.5 - 2.0
		// shows "8.5" and not "8.50".
		paymentPriceSum.setText("￥" + payAmount);
		
		TextView totalPriceSum = (TextView) mActivity.findViewById(R.id.totalPriceSum);
		// The total is the raw price string from the order, not reformatted.
		totalPriceSum.setText("￥" + mOrderHistory.price);
	}
	
    /**
     * This sizes a ListView to the sum of its rows so every row shows without inner scrolling. It
     * must run after setAdapter, because with no adapter it does nothing. Once the list is laid
     * out, rows are measured at most as wide as it, so long text wraps; before that, unbounded.
     * For example, 3 rows of 50px with a 1px divider give 152px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null) {
            return;
        }

        int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        // One view is passed back in as convertView on each pass, so these adapters reuse a single
        // row for measuring instead of inflating one per item.
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // Rows are inflated without a parent, so they start with no layout params; they
                // are set once, since later passes reuse the same view.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, LayoutParams.WRAP_CONTENT));
			}

			// Height is left unspecified so each row reports its natural height for the width
			// given.
			view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider between each pair of rows, so the count is rows minus one, or none.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        // Forces a new layout pass so the changed height takes effect.
        listView.requestLayout();
    }
	
	/**
	 * Binds each order product to a row showing its name with unit and its price times count.
	 */
	public class ProductListAdapter extends BaseAdapter {
        public ArrayList<OrderProduct> mList;
		private Activity activity;

        public ProductListAdapter(Activity context, ArrayList<OrderProduct> list) {
			this.mList = list;
			this.activity = context;
        }
        
    	public class ContentViewHolder {
    		public TextView idProductName;
    		public TextView idPrice;
    	}        
    	
        public int getCount() {
			// A null list counts as empty, so the list shows no rows.
			if(mList == null) {
				return 0;
			}
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
        	View v = convertView;
        	final ContentViewHolder holder;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    // Inflated with a null parent, which drops the root's XML layout params; the
			    // height helper supplies them when measuring.
			    v = vi.inflate(R.layout.mydingdan_detail_list_item, null);
			
			    holder = new ContentViewHolder();
			    holder.idProductName = (TextView) v.findViewById(R.id.idProductName);
			    holder.idPrice = (TextView) v.findViewById(R.id.idPrice);
       
			    v.setTag(holder);
			} else {
				holder = (ContentViewHolder)v.getTag();
			}
            final OrderProduct item = (OrderProduct) getItem(position);
			// Reads as name followed by unit in parentheses, for example "Apple(kg)".
			holder.idProductName.setText(item.p_name + "(" + item.pu_name + ")");
			// Shows the unit price and quantity as strings, such as "3.5 X 2", not their product.
			holder.idPrice.setText(item.pu_price + " X " + item.pu_count);
			return v;
        }
        
        /**
         * Multiplies unit price by count as floats, so "2.5" and "4" give "￥10.0".
         */
        public String calculate(OrderProduct orderitem) {
        	float total = Float.valueOf(orderitem.pu_price) * Float.valueOf(orderitem.pu_count);
        	return "￥" + total;
        }
    }
	
	/**
	 * Binds each purchase code to a row with a copy button and a QR image; the row background
	 * shows whether the code is used.
	 */
	public class POCodeListAdapter extends BaseAdapter {
        public ArrayList<POCode> mList;
        private Activity activity;

        public POCodeListAdapter(Activity context, ArrayList<POCode> list) {
			mList = list;
			activity = context;
        }
        
    	public class ContentViewHolder {
    		public View qrcode_btn_back;
    		public TextView strCode;
    		public ImageView qrPaste;
    		public ImageView qrCodeImage;
    	}        
    	
        public int getCount() {
			if(mList == null) {
				return 0;
			}
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
        	View v = convertView;
        	final ContentViewHolder holder;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    v = vi.inflate(R.layout.pocode_detail_list_item, null);
			
			    holder = new ContentViewHolder();
			    holder.qrcode_btn_back = v.findViewById(R.id.qrcode_btn_back);
			    holder.strCode = (TextView) v.findViewById(R.id.strCode);
			    holder.qrPaste = (ImageView) v.findViewById(R.id.qrPaste);
			    // Listeners are attached once per inflated row, so they read the position from the
			    // view's tag rather than capturing it.
			    holder.qrPaste.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {					
						// The clipboard receives the code at the position this row was last bound
						// to, read from the tag that getView sets.
						mActivity.setClipboard(mList.get((Integer) v.getTag()).po_code);
						Toast.makeText(mActivity, mActivity.getString(R.string.msg_copytext), Toast.LENGTH_LONG).show();
					}
				});
			    holder.qrCodeImage = (ImageView) v.findViewById(R.id.qrCodeImage);
			    holder.qrCodeImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						QRCodeScanFragment fragment = new QRCodeScanFragment();
						fragment.mbShowTabBar = false;
						// The scan fragment receives the order's first product and the tapped
						// code's position within its code list.
						fragment.mProduct = mOrderHistory.orderdetail.get(0);
						fragment.mPosition = (Integer) v.getTag();
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				});
			    v.setTag(holder);
			} else {
				holder = (ContentViewHolder)v.getTag();
			}
            final POCode item = (POCode) getItem(position);
			holder.strCode.setText(item.po_code);
			// Tags are refreshed on every bind so that a recycled row's listeners act on the code
			// now shown.
			holder.qrPaste.setTag(Integer.valueOf(position));
			holder.qrCodeImage.setTag(Integer.valueOf(position));
			// Only the exact string "0" gets the active background; any other value gets the
			// inactive one, and a null isused throws.
			if(item.isused.equals("0")) {
				holder.qrcode_btn_back.setBackgroundResource(R.drawable.bg_qrcodecell);
			} else {
				holder.qrcode_btn_back.setBackgroundResource(R.drawable.bg_qrcodecell_inactive);
			}
			return v;
        }
        
        /**
         * Same float product as the product adapter's calculate: "1.2" times "3" gives roughly 3.6
         * with float rounding.
         */
        public String calculate(OrderProduct orderitem) {
        	float total = Float.valueOf(orderitem.pu_price) * Float.valueOf(orderitem.pu_count);
        	return "￥" + total;
        }
    }

}
