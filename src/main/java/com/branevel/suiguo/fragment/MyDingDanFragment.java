/*
 * Shows the signed-in user's order history as a paged, pull-to-refresh list that can be filtered
 * by order status, and lets each order be paid, cancelled, returned, confirmed as received,
 * commented on or opened in detail. createControl runs on every resume: it wires the list, its
 * adapter and the three status radio buttons, then loads the first page through onTypeCheck or
 * onLoadOrderHistory. mOrderHistoryList is shared by the fragment and ContentListAdapter, so
 * changes made by the network calls, the paging code or the row buttons appear once
 * notifyDataSetChanged runs. mTType holds the current status filter, and mOffset holds the paging
 * position that each load uses.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.branevel.suiguo.network.object.User;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.HorizontalListView;
import com.branevel.suiguo.widget.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyDingDanFragment extends BaseFragment {
	/**
	 * Passed as a selection id, this makes onTypeCheck build a filter of statuses 0 to 4.
	 */
	public static final int GET_ALL_ORDER_EXCEPT_FOR_COMPLETED = 1;
	public String mTitle = "我的订单";
	
	private PullToRefreshListView mMyDingDanListView;
	private ContentListAdapter mContentAdapter;
	/**
	 * Backs ContentListAdapter directly. Clearing it, filling it or removing an item changes the
	 * visible rows once the adapter is notified.
	 */
	private final ArrayList<OrderHistory> mOrderHistoryList = new ArrayList<OrderHistory>();
	/**
	 * Status codes, as decimal strings, sent as the filter on every load. Empty only until the
	 * first onTypeCheck, which tells createControl whether a filter has been chosen yet.
	 */
	private final ArrayList<String> mTType = new ArrayList<String>();
	/**
	 * Selection id used for the first load when no filter exists yet. It is matched against the
	 * radio button ids and GET_ALL_ORDER_EXCEPT_FOR_COMPLETED; any other value, such as 0, selects
	 * every status from 0 to 5.
	 */
	public int mId = 0;
	private View mEmptyDingDan;
	/**
	 * Offset for the next page. A reload resets it to 0, and it grows by each successful page's
	 * returned length.
	 */
	private int mOffset;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Row thumbnails show R.drawable.p_01 while loading and are cached in memory and on disk.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.p_01)
			.cacheInMemory(true)
			.cacheOnDisk(true).build();	

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mydingdan, container, false);
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		TextView viewTitle = (TextView)mActivity.findViewById(R.id.main_title);
		viewTitle.setText(mTitle);
		createControl();		
	}

	/**
	 * Shows a wait dialog and requests one page of orders into mOrderHistoryList, with the ttypes
	 * filter. When reload is true the list is emptied and the offset forced to 0, whatever was
	 * passed in. On success mOffset advances by returnLen, the empty view is toggled and the rows
	 * are redrawn. On failure a status-code toast is shown.
	 */
	private void onLoadOrderHistory(ArrayList<String> ttypes, int offset, final int length, Boolean reload) {
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		
		// Clearing and notifying before the request keeps stale rows of a previous filter off
		// screen while the new page loads.
		if (reload) {
			mOrderHistoryList.clear();
			mContentAdapter.notifyDataSetChanged();
			offset = 0;
			mOffset = offset;
		}
	
		OrderHistory.GetOrderList(Global.mUser.uid, Global.mUser.token, ttypes, offset, length, mOrderHistoryList,
			new ObjectHttpResponseHandler() {			
			
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				spinner.hide();
				if (isSuccess) {
					// A page that returns nothing leaves mOffset unchanged, so a later scroll to
					// the end asks for the same offset again.
					if (returnLen > 0) {
						mOffset += returnLen;
					}
					
					updateContentView();					
									
					mContentAdapter.notifyDataSetChanged();
				} else {
					Constant.Toast(mActivity, statusCode);
				}
			}								
		});		
	}
	
	/**
	 * Shows the empty-orders placeholder instead of the list when mOrderHistoryList holds no
	 * orders, and hides the placeholder otherwise.
	 */
	protected void updateContentView()
	{
		if (mOrderHistoryList.size() > 0) {
			mEmptyDingDan.setVisibility(View.GONE);
			mMyDingDanListView.setVisibility(View.VISIBLE);
		} else {
			mEmptyDingDan.setVisibility(View.VISIBLE);
			mMyDingDanListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on every onResume, so the adapter and all listeners are created anew each time. The
	 * early return skips everything when the order layout is not in the activity's view tree.
	 */
	private void createControl()
	{
		mEmptyDingDan = mActivity.findViewById(R.id.emptyDingDan);
		if (mEmptyDingDan == null) return;
				
		mMyDingDanListView = (PullToRefreshListView)mActivity.findViewById(R.id.myDingDanList);	
		
		mContentAdapter = new ContentListAdapter(mActivity, mOrderHistoryList);	
		ListView actualListView = mMyDingDanListView.getRefreshableView();
        actualListView.setAdapter(mContentAdapter);
        mMyDingDanListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
            @Override
            public void onLastItemVisible() {
            	// More pages are requested only once at least one full page of 100 is held. For
            	// example, a first page of 100 sets mOffset to 100, and reaching the last row then
            	// asks for offset 100 and length 100; a first page of 40 never triggers paging.
            	if (mOrderHistoryList.size() >= 100) {
            		onLoadOrderHistory(mTType, mOffset, 100, false);
            	}
            }
        });		
        
        // Pay handler: it builds a title from the order's products and opens PayModeFragment on
        // the current tab to pay an existing order.
        mContentAdapter.SetOnSetHolderClickListener(new HolderClickListener() {
			@Override
			public void onHolderClick(int position) {
				OrderHistory order = mOrderHistoryList.get(position);

				String orderTitle = "";
				String orderDescription = "";
				
				int nCount = order.orderdetail.size();
				
				if (nCount > 0) {
					orderTitle = order.orderdetail.get(0).p_name;
					if (nCount > 1) {
						// nCount counts the first product too, so the others are nCount - 1; with
						// three products and the first named A the title becomes "A外2个" and the
						// description "A外2个(price元)". With no products both stay empty.
						orderTitle += "外" + (nCount - 1) + "个";
					}
					orderDescription = orderTitle + "(" + order.price + "元)";
				}				
				
				PayModeFragment fragment = new PayModeFragment();
				fragment.mbShowTabBar = false;
				// mIsHuoDao is changed only for virtual products; otherwise it keeps
				// PayModeFragment's own value.
				if (order.isVirtualProduct())
					fragment.mIsHuoDao = false;
				fragment.mIsGoPayment = true;
				// resttype must be a decimal integer string, or Integer.valueOf throws
				// NumberFormatException.
				fragment.mPayMode = Integer.valueOf(order.resttype);
				fragment.mSumPrice = order.price;
				fragment.mOrderTag = order.ordertag;
				fragment.mOrderTitle = orderTitle;
				fragment.mOrderDescription = orderDescription;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);				
			}
        	
        });
        
        RadioButton idWaiting = (RadioButton)mActivity.findViewById(R.id.idWaiting);
        idWaiting.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 onTypeCheck(R.id.idWaiting);
			 }
		});
        
        RadioButton idProcessing = (RadioButton)mActivity.findViewById(R.id.idProcessing);
        idProcessing.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 onTypeCheck(R.id.idProcessing);
			 }
		});

        RadioButton idCompleted = (RadioButton)mActivity.findViewById(R.id.idCompleted);
        idCompleted.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 onTypeCheck(R.id.idCompleted);
			 }
		});
        // On the first resume no filter exists yet, so mId picks one. On later resumes the
        // existing filter is reloaded from offset 0.
        if (mTType.size() == 0) {
        	onTypeCheck(mId);
        } else {
        	onLoadOrderHistory(mTType, mOffset, 100, true);
        }
        
	}
	
	// Order status codes: 0 waiting, 1-4 in progress, 5 completed
	protected void onTypeCheck(int checkedId) {
		// Each call replaces the filter and always reloads from offset 0, so switching tabs
		// discards any pages loaded before.
		mTType.clear();
		switch(checkedId) {
		case R.id.idWaiting:
			mTType.add(String.valueOf(0));
			break;
		case R.id.idProcessing:
			mTType.add(String.valueOf(1));
			mTType.add(String.valueOf(2));
			mTType.add(String.valueOf(3));
			mTType.add(String.valueOf(4));
			break;
		case R.id.idCompleted:
			mTType.add(String.valueOf(5));
			break;
		case GET_ALL_ORDER_EXCEPT_FOR_COMPLETED:
			mTType.add(String.valueOf(0));
			mTType.add(String.valueOf(1));
			mTType.add(String.valueOf(2));
			mTType.add(String.valueOf(3));
			mTType.add(String.valueOf(4));
			break;		
		default:
			mTType.add(String.valueOf(0));
			mTType.add(String.valueOf(1));
			mTType.add(String.valueOf(2));
			mTType.add(String.valueOf(3));
			mTType.add(String.valueOf(4));
			mTType.add(String.valueOf(5));
			break;
		}
		onLoadOrderHistory(mTType, mOffset, 100, true);
	}

	/**
	 * Binds each OrderHistory to a row with its tag, reservation time, status caption, price, a
	 * horizontal strip of product images and action buttons whose visibility depends on
	 * orderstatus.
	 */
	public class ContentListAdapter extends BaseAdapter {
        private Activity activity;
        public ArrayList<OrderHistory> mList;
        
        private HolderClickListener mHolderClickListener;
        
        public ContentListAdapter(Activity context, ArrayList<OrderHistory> list) {
        	mList = list;
        	activity = context;
        }
        
    	/**
    	 * The listener is called by the pay button. It must be set before any pay button is
    	 * clicked, because the click uses it without a null check.
    	 */
    	public void SetOnSetHolderClickListener(HolderClickListener holderClickListener) {
    		mHolderClickListener = holderClickListener;
         }
    	
		@Override
		public int getCount() {
			return (mList == null) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ContentViewHolder holder;
			View v = convertView;			
			
			// Button listeners are attached only when a row is inflated. They read the row
			// position from the button's tag, which is reset on every bind, so a recycled row acts
			// on the order it currently shows.
			if(v==null){  
				LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				v = vi.inflate(R.layout.mydingdan_content_list_item, null);  
				holder = new ContentViewHolder();
				holder.idPhoneNumber = (TextView)v.findViewById(R.id.idPhoneNumber);
				holder.idDate = (TextView)v.findViewById(R.id.idDate);
				holder.idState = (TextView)v.findViewById(R.id.idState);				
				holder.idPrice = (TextView)v.findViewById(R.id.idPrice);
				holder.btnTuiHuan = (Button)v.findViewById(R.id.btnTuiHuan);
				
				holder.btnTuiHuan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final int pos = (Integer)v.getTag();
						final OrderHistory orderHistory = mList.get(pos);
						// Status "0" (waiting) means the button cancels the order after a
						// confirmation. Any other visible status, 1 or 2, opens the
						// return/exchange request screen instead.
						if (orderHistory.orderstatus.equals(String.valueOf(0))) {
							 AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

							 builder.setTitle(mActivity.getString(R.string.alert_title));
							 builder.setMessage(mActivity.getString(R.string.alert_confirm_dingdan_delete));
							 builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog, int whichButton) {
									 final WaitDialog spinner = new WaitDialog(mActivity);
									 spinner.show();
									 final OrderHistory orderHistory = mList.get(pos);
									 orderHistory.reason = "删除";
									 orderHistory.ReturnOrder(Global.mUser.uid, Global.mUser.token, 
											 new ObjectHttpResponseHandler() {
										 @Override
										 public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
											 spinner.hide();
											 if (isSuccess) {
												 // The row is removed by the index captured at click
												 // time, and then only the adapter is notified; the
												 // empty placeholder and mOffset are not updated
												 // here.
												 mList.remove(pos);
												 refresh();
											 } else {
												 // Known refusal codes get their own messages; any
												 // other code falls back to the generic status-code
												 // toast.
												 switch (statusCode) {
												 case Constant.EC_FAIL_COMPLETED_ORDER:
													 Constant.Toast(mActivity, mActivity.getString(R.string.refund_completed_order));
													 break;
												 case Constant.EC_FAIL_PROGRESSING_ORDER:
													 Constant.Toast(mActivity, mActivity.getString(R.string.refund_progressing_order));
													 break;
												 case Constant.EC_FAIL_REQUESTED_ORDER:
													 Constant.Toast(mActivity, mActivity.getString(R.string.refund_requested_order));
													 break;
												 case Constant.EC_FAIL_NO_FOUND_ORDER:
													 Constant.Toast(mActivity, mActivity.getString(R.string.refund_no_found_order));
													 break;
												 default:
													 Constant.Toast(mActivity, statusCode);
													 break;
												 }								
											 }
										 }
									 }); 									 
								 }
							 });
							 builder.setNegativeButton(R.string.alert_cancel, null);
							 builder.show();							
						} else {
							TuiHuanHuoRequestFragment fragment = new TuiHuanHuoRequestFragment();
							fragment.mbShowTabBar = false;
							
							fragment.mOrderHistory = orderHistory;
							mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
						}
					}
				});
				
				holder.btnDetail = (Button)v.findViewById(R.id.btnDetail);
				holder.btnDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						MyDingDanDetailFragment fragment = new MyDingDanDetailFragment(); 
						fragment.mbShowTabBar = false;
						fragment.mOrderHistory = mList.get(pos);
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);						
					}
				});

				holder.btnPay = (Button)v.findViewById(R.id.btnPay);
				holder.btnPay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						mHolderClickListener.onHolderClick(pos);
					}				
				});
				
				holder.btnComment = (Button)v.findViewById(R.id.btnComment);
				holder.btnComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						MyDingDanCommentFragment fragment = new MyDingDanCommentFragment(); 
						fragment.mbShowTabBar = false;
						
						fragment.mOrderHistory = mList.get(pos);
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);						
					}
				});
				
				holder.btnAcceptConfirm = (Button)v.findViewById(R.id.btnAcceptConfirm);
				holder.btnAcceptConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirms receipt by setting the order's status to "5" (completed) with
						// an empty password, then reloads the current filter from offset 0 so the
						// order moves out of or within the visible list.
						final int pos = (Integer)v.getTag();
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setTitle("示例商城");
						builder.setMessage("您确定确认收货吗？");
						
						builder.setPositiveButton(mActivity.getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final String password = "";
								final WaitDialog spinner = new WaitDialog(mActivity);
								spinner.show();						
								final String oid = mList.get(pos).oid;
								
								User.UpdateOrderStatus(Global.mUser.uid, Global.mUser.token, oid, String.valueOf(5), password, 
										new ObjectHttpResponseHandler() {
											@Override
											public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
											spinner.hide();
											if (isSuccess) {
												onLoadOrderHistory(mTType, mOffset, 100, true);
											} else {
												switch (statusCode) {
												case Constant.EC_FAIL_PASSWORD_NO_MATCH:
													Constant.Toast(mActivity, mActivity.getString(R.string.signin_password_no_match));
													break;
												default:
													Constant.Toast(mActivity, statusCode);
													break;
												}								
											}
										}								
								});								
							}
						});
						builder.setNegativeButton(mActivity.getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						builder.show();						
					}
				});
				

				// Each row owns one ProductListAdapter; its list is swapped to the bound order's
				// products on every getView.
				holder.busketListView = (HorizontalListView) v.findViewById(R.id.busketListView);
				holder.adapter = new ProductListAdapter(mActivity);
				holder.busketListView.setAdapter(holder.adapter);
				v.setTag(holder);
			} else
				holder = (ContentViewHolder)v.getTag();
			
			// Tags must be set on each bind, not only at inflation, because recycled rows keep
			// listeners that rely on them.
			holder.btnTuiHuan.setTag(Integer.valueOf(position));
			holder.btnDetail.setTag(Integer.valueOf(position));
			holder.btnPay.setTag(Integer.valueOf(position));
			holder.btnAcceptConfirm.setTag(Integer.valueOf(position));
			holder.btnComment.setTag(Integer.valueOf(position));
			
			OrderHistory order = (OrderHistory) getItem(position);
			holder.idPhoneNumber.setText(order.ordertag);
			holder.adapter.mList = order.orderdetail;
			holder.idPrice.setText(order.price);
			holder.adapter.notifyDataSetChanged();
			String strDate;
			
			// reservetime (seconds) marks the end of a one-hour slot
			if (order.reservetype.equals("1")) {
				Date start_date = new Date((Long.valueOf(order.reservetime) - 60 * 60) * 1000);
				SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
				strDate = dateformat1.format(start_date);
				if (!order.isVirtualProduct()) {
					if (order.isSelfSending()) {
						strDate += " (" + mActivity.getString(R.string.urgent_get) + ")";
					} else {
						strDate += " (" + mActivity.getString(R.string.urgent_send) + ")";
					}
				}
			} else {
				Date start_date = new Date((Long.valueOf(order.reservetime) - 60 * 60) * 1000);
				SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				strDate = dateformat1.format(start_date);
				Date end_date = new Date(Long.valueOf(order.reservetime) * 1000);
				SimpleDateFormat dateformat2 = new SimpleDateFormat("HH:mm");
				strDate += " - " + dateformat2.format(end_date);			
			}
			holder.idDate.setText(strDate);
			// orderstatus is used as an index into the caption arrays, so it must be a decimal
			// integer within their bounds. Self-pickup orders use their own caption set.
			if (order.isSelfSending()) {
				holder.idState.setText(Constant.ZitiOrderStatusCaptionList[Integer.valueOf(order.orderstatus)]);
			} else {
				holder.idState.setText(Constant.OrderStatusCaptionList[Integer.valueOf(order.orderstatus)]);
			}
			
			// Comment is offered only for completed orders (status 5) that are not yet marked
			// recommended ("1").
			if (order.isrecommended.equals("1")) {
				holder.btnComment.setVisibility(View.GONE);
			} else {
				if (order.orderstatus.equals(String.valueOf(5))) {
					holder.btnComment.setVisibility(View.VISIBLE);
				} else {
					holder.btnComment.setVisibility(View.GONE);
				}
			}
			
			if (order.orderstatus.equals(String.valueOf(0))) {
				holder.btnPay.setVisibility(View.VISIBLE);
			} else {
				holder.btnPay.setVisibility(View.GONE);				
			}	
			
			// Status 0 shows the button as cancel-order and statuses 1 and 2 show it as
			// return/exchange. From status 3 on the button is hidden.
			holder.btnTuiHuan.setText(order.orderstatus.equals(String.valueOf(0)) ? "取消订单" : "退换货");
			if (Integer.parseInt(order.orderstatus) < 3) {
				holder.btnTuiHuan.setVisibility(View.VISIBLE);
			} else {
				holder.btnTuiHuan.setVisibility(View.GONE);								
			}	
			
			// Receipt confirmation is offered only at status 4, and success moves the order to 5.
			if (Integer.parseInt(order.orderstatus) == 4) {
				holder.btnAcceptConfirm.setVisibility(View.VISIBLE);
			} else {
				holder.btnAcceptConfirm.setVisibility(View.GONE);												
			}				

			return v;
		}
		
		/**
		 * Caches a row's views so recycled rows skip findViewById. It is stored as the row view's
		 * tag.
		 */
		public class ContentViewHolder {
			public TextView idPhoneNumber;
			public TextView idDate;
			public TextView idState;
			public TextView idPrice;
			public Button   btnTuiHuan;
			public Button	btnDetail;
			public Button	btnPay;
			public Button	btnAcceptConfirm;
			public Button	btnComment;
			public HorizontalListView busketListView;
			public ProductListAdapter adapter;
		}
	}
	
	/**
	 * Lets ContentListAdapter hand a pay-button click, with its row position, back to the
	 * fragment.
	 */
	public interface HolderClickListener  {
        public void onHolderClick(int position);
    }

    /**
     * Feeds the horizontal product strip inside an order row. mList is assigned by
     * ContentListAdapter.getView, and a null list shows no items.
     */
    public class ProductListAdapter extends BaseAdapter {
        private Activity activity;
        public ArrayList<OrderProduct> mList;

        public ProductListAdapter(Activity context) {         
        	activity = context;
        }

		@Override
		public int getCount() {
			return (mList == null) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ContentViewHolder holder;
			View v = convertView;			
			
			if(v==null){  
				LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				v = vi.inflate(R.layout.dingdan_busket_list_item, null);  
				holder = new ContentViewHolder();
				holder.image = (ImageView) v.findViewById(R.id.busket_product_image);
				holder.image_select = (ImageView) v.findViewById(R.id.busket_product_image_selected);
				// The selection overlay of the shared basket layout is always hidden here, since
				// order products are only displayed.
				holder.image_select.setVisibility(View.GONE);
				
				v.setTag(holder);
			} else
				holder = (ContentViewHolder)v.getTag();
			OrderProduct product = (OrderProduct) getItem(position);
			// The image loads asynchronously into the recycled ImageView, with the placeholder and
			// caching set by the options field.
			imageLoader.displayImage(product.p_smallimage, holder.image, options);
			
			return v;
		}
		
		public class ContentViewHolder {
			public ImageView image;
			public ImageView image_select;
		}
    }

	/**
	 * Redraws the rows from mOrderHistoryList without a new request; the empty placeholder is left
	 * as it was.
	 */
	protected void refresh() {
		mContentAdapter.notifyDataSetChanged();
	}

}
