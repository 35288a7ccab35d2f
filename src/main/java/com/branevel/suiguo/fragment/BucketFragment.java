/*
 * Shows the shopping basket and lets the user change quantities, remove items and go on to
 * checkout. On every resume it gets the product IDs stored in the activity's basket table and
 * fetches their details into mBusketList. On success, createControl wires the list, the pay button
 * and the totals to that list. The adapter holds the same list object as the fragment, so both
 * always see the same items. Row buttons edit the local basket table through mSimpleDao and then
 * mBusketList. After each edit, refresh updates the adapter and the badge, and calls back to
 * recompute the total and the empty-state views.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.suiguo.R;
import com.branevel.suiguo.activity.MainActivity;
import com.branevel.suiguo.db.BusketTable;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.Product;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */

public class BucketFragment extends BaseFragment {
	private ListView			mListView;
	private BucketAdapter 		mAdapter;
	/**
	 * One list shared by the fragment, the adapter and the network fetch; it is filled in place
	 * and never replaced, so every holder of the reference stays in sync.
	 */
	private final ArrayList<Product> mBusketList = new ArrayList<Product>();
	private TextView			mTotalSumPrice;
	private Button				mBtnPay;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bucket, container, false);
	}
	
    @Override
    public boolean onBackPressed() {
    	return false;
    }
    
    /**
     * Runs on every return to this screen, so the basket is fetched again each time and does not
     * rely on what an earlier visit loaded.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((TextView)mActivity.findViewById(R.id.main_title)).setText("购物车");
        
        // 处理进度指示器
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        
        // These IDs come from the local basket table. Their count decides whether a network
        // request is needed at all.
        final ArrayList<String> PUIDList = mActivity.getPUIDArrayByBusketTable();
        if (PUIDList.size()>0) {
        	// mBusketList is passed in to receive the fetched products. createControl runs only on
        	// success; on failure a toast shows the status code and the old controls stay as they
        	// were.
        	Product.getBasketProduct(PUIDList, mBusketList, new ObjectHttpResponseHandler() {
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
			// With no stored IDs the list is cleared, so items from an earlier visit do not
			// remain. The controls are still built so that the empty-basket view appears.
			spinner.hide();

			mBusketList.clear();
			createControl();
        }
    }
    
    /**
     * Does nothing unless totalSumPrice is found among the activity's views. Each call builds a
     * new adapter and new listeners over the same mBusketList.
     */
    protected void createControl() {
    	mTotalSumPrice = (TextView)mActivity.findViewById(R.id.totalSumPrice);
    	if (mTotalSumPrice!=null) {
    		mListView = (ListView)mActivity.findViewById(R.id.bucketListView);
    		mAdapter = new BucketAdapter(mActivity, mBusketList);
    		// Each row edit ends here, so the total, the pay button and the empty-state views are
    		// recomputed after every change.
    		mAdapter.SetOnSetHolderClickListener(new HolderClickListener() {
				@Override
				public void onHolderClick() {
					mTotalSumPrice.setText(calculateSum());
					checkEmptyBucket();
				}
			});
    		
    		// The list position indexes mBusketList directly, because the adapter is backed by
    		// that same list.
    		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CategoryDetailFragment detailFragment = new CategoryDetailFragment();
					detailFragment.mbShowTabBar = false;
					detailFragment.mPID = mBusketList.get(position).pid;
					mActivity.pushFragments(mActivity.mCurrentTab, detailFragment, true, true);
				}        		
    		});
    		mListView.setAdapter(mAdapter);
    		
    		mBtnPay = (Button)mActivity.findViewById(R.id.btnPay);
    		// Does nothing when the user is not logged in. Otherwise the checkout fragment gets
    		// its own new list, filled from mBusketList by createBusketList.
    		mBtnPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivity.isLogined()) {
						DingDanJieSuanFragment dingdanFragment = new DingDanJieSuanFragment();
						dingdanFragment.mbShowTabBar = false;
						dingdanFragment.mBusket = new ArrayList<Product>();
						dingdanFragment.createBusketList(mBusketList, dingdanFragment.mBusket);
						mActivity.pushFragments(mActivity.mCurrentTab, dingdanFragment, true, true);
					}					
				}        		
    		});
    		
    		checkEmptyBucket();
    		
			
    		// 补充一下产品信息
			try {
				for(int i=0;i<mBusketList.size();i++) {
					Product busket = mBusketList.get(i);
					List<BusketTable> list = mActivity.mSimpleDao.queryForEq("puid", busket.puid);
					if (list.size()>0) {
						busket.pu_count = list.get(0).getCount();
						busket.bt_id	= list.get(0).id;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
    		// finally: update the total sum price
    		mTotalSumPrice.setText(calculateSum());
    	}
    }
    
    /**
     * Shows the order bar and list when there are items, otherwise the empty-basket view. The
     * go-shopping listener is only set in the empty case.
     */
    private void checkEmptyBucket() {
    	View emptyBucket = mActivity.findViewById(R.id.emptyBucket);
    	View idDingdanBar = mActivity.findViewById(R.id.idDingdanBar);
		if (mBusketList.size()>0) {
			idDingdanBar.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			emptyBucket.setVisibility(View.GONE);
		} else {
			idDingdanBar.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			emptyBucket.setVisibility(View.VISIBLE);
			
			Button btnGoShopping = (Button)mActivity.findViewById(R.id.btnGoShopping);
			btnGoShopping.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the current tab is already the category tab, its history is cleared down
					// and a back press is sent. Otherwise it switches to the category tab and
					// clears history with a different argument.
					if (mActivity.mCurrentTab == MainActivity.TAB_LABEL[MainActivity.TAB_INDEX_CATEGORY]) {
						mActivity.clearTabHistory(2);
						mActivity.onBackPressed();
					} else {
						mActivity.tHost.setCurrentTab(MainActivity.TAB_INDEX_CATEGORY);
						mActivity.clearTabHistory(1);
					}
				}
			});
		}
    }
    
    /**
     * Adds price times count for selected items only, and also sets the pay button and the
     * item-count label. Example: "3.50"×2 plus "1.00"×1 gives 8.00. With a minimum of 10, the
     * button reads "还差2.00元" and is disabled, and the method returns "8.00元".
     */
    protected String calculateSum() {
    	float sum = 0;
    	int nSumCount = 0;
    	for(int i=0;i<mBusketList.size();i++) {
    		Product busket = mBusketList.get(i);
    		if (busket.isSelected) {
    			float subSum = Float.parseFloat(busket.pu_price) * busket.pu_count;
    			sum += subSum;
    			nSumCount++;
    		}
    	}

		// A minimum of zero or less means there is no threshold, so the pay button is always
		// enabled.
		int order_min_price = Integer.parseInt(Global.mSetting.order_min_price);
		if(order_min_price>0 ) {
			if (sum<order_min_price) {
				mBtnPay.setText("还差"+String.format("%.2f", order_min_price - sum)+"元");
				mBtnPay.setEnabled(false);
			} else {
				mBtnPay.setText("选好了");
				mBtnPay.setEnabled(true);
			}
		} else {
			mBtnPay.setText("选好了");
			mBtnPay.setEnabled(true);
		}
    	
    	
		TextView view = (TextView)mActivity.findViewById(R.id.totalCountProduct);
		// nSumCount counts selected products (rows), not the total quantity.
		view.setText(nSumCount+"件商品共计");
    	
    	return  String.format("%.2f", sum) + "元";
    }
    
    /**
     * Binds each Product to a row with a check toggle, a delete button and plus/minus quantity
     * controls.
     */
    public class BucketAdapter extends BaseAdapter {
        public List<Product> mList;
        private Activity activity;
        private ImageLoader imageLoader=ImageLoader.getInstance();
        /**
         * Shows a placeholder drawable while each thumbnail loads, and caches the loaded images in
         * memory and on disk.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
        		.showImageOnLoading(R.drawable.p_01) 
        		.cacheInMemory(true)       // 设置下载的图片是否缓存在内存中
        		.cacheOnDisk(true)         // 设置下载的图片是否缓存在SD卡中  
        		.build();

		public BucketAdapter(Activity context, List<Product> list) {
            mList = list;
            activity = context;
        }
		
		/**
		 * Must be set before any row action, because refresh calls it with no null check.
		 */
		private HolderClickListener	mHolderClickListener;
		public void SetOnSetHolderClickListener(HolderClickListener holderClickListener) {
			mHolderClickListener = holderClickListener;
		}
		
	    public class ViewHolder{
	    	public  ToggleButton    toggleCheck;
	    	public  Button			btnDel;
	    	public  TextView		title;
	    	public  TextView		price; 
	    	public  TextView 		minus;
	    	public	TextView		plus;
	    	public  TextView		count;
	    	public	TextView		amount;
	    	public	ImageView		imagePreview;
	    }

        /**
         * Listeners are attached only when a new row view is inflated. A recycled view reads its
         * position from the tags, which are reset on every bind below, so a listener always acts
         * on the row currently shown.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
        	View v = convertView;
	    	final ViewHolder holder;
	    	
	    	if (v == null) {
	    		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		v = inflater.inflate(R.layout.bucket_list_item, null);
	    		
	    		holder = new ViewHolder();
		    	holder.toggleCheck = (ToggleButton) v.findViewById(R.id.btnCheck);
		    	holder.toggleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// setChecked during binding can also fire this listener, with the tag
						// already set to the current position.
						int pos = (Integer)buttonView.getTag();
						mBusketList.get(pos).isSelected = isChecked;
						refresh();
					}
				});
		    	holder.btnDel = (Button) v.findViewById(R.id.btnDel);
		    	holder.btnDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes the database row by bt_id before removing the item from the
						// list, so the index pos is still valid for the lookup.
						int pos = (Integer)v.getTag();
						try {
							mActivity.mSimpleDao.deleteById(mBusketList.get(pos).bt_id);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						mBusketList.remove(pos);
						refresh();
					}
		    	});
		    	holder.title = (TextView) v.findViewById(R.id.title);
		    	holder.price = (TextView) v.findViewById(R.id.price);
	        	holder.plus = (TextView) v.findViewById(R.id.btnPlus);
	        	holder.plus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						int count = mBusketList.get(pos).pu_count;
						// Increments only when isExistBalance allows the current count, checked
						// against pu_amount. The database row is updated first, then the in-memory
						// count.
						if (mBusketList.get(pos).isExistBalance(mActivity, count, Integer.parseInt(mBusketList.get(pos).pu_amount))) {
							count++;
							// 更新DB
							try {
								BusketTable busket = mActivity.mSimpleDao.queryForId(mBusketList.get(pos).bt_id);
								busket.setCount(count);
								mActivity.mSimpleDao.update(busket);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							// 更新UI
							mBusketList.get(pos).pu_count = count;
							refresh();
						}
					}					
	        	});
	        	holder.minus = (TextView) v.findViewById(R.id.btnMinus);
	        	holder.minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						int count = mBusketList.get(pos).pu_count;
						// Above 1, the count drops by one. At exactly 1, a minus press deletes the
						// item instead, both from the database and from the list.
						if (count>1) {
							count--;
							// 更新DB
							try {
								BusketTable busket = mActivity.mSimpleDao.queryForId(mBusketList.get(pos).bt_id);
								busket.setCount(count);
								mActivity.mSimpleDao.update(busket);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							// 更新UI
							mBusketList.get(pos).pu_count = count;
							refresh();
						} else if (count==1) {
							try {
								mActivity.mSimpleDao.deleteById(mBusketList.get(pos).bt_id);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							mBusketList.remove(pos);
							refresh();
						}
					}
	        	});
	        	holder.count = (TextView) v.findViewById(R.id.txtSelectedAmount);
	        	holder.imagePreview = (ImageView)v.findViewById(R.id.imagePreview);
	        	holder.amount = (TextView)v.findViewById(R.id.amount);
	        	v.setTag(holder);
	    	} else {
	    		holder=(ViewHolder)v.getTag();
	    	}

			// Tags are refreshed on every bind because a recycled view's listeners are shared
			// across positions.
			holder.toggleCheck.setTag(Integer.valueOf(position));
			holder.btnDel.setTag(Integer.valueOf(position));
			holder.minus.setTag(Integer.valueOf(position));
			holder.plus.setTag(Integer.valueOf(position));

	        Product busket = (Product)getItem(position);
        	holder.title.setText(busket.p_name + busket.pu_name);
        	holder.price.setText("￥"+busket.pu_price);
        	
        	holder.count.setText(String.valueOf(busket.pu_count));
        	holder.toggleCheck.setChecked(busket.isSelected);
        	
        	holder.amount.setText("(" + busket.pu_name + ")");
        	
        	imageLoader.displayImage(busket.p_smallimage, holder.imagePreview, options);
        	
            return v;
		}

		/**
		 * Updates the list, asks the activity to update its badge, then calls the holder listener
		 * to recompute totals.
		 */
		protected void refresh() {
			// 更新UI上并返回购物车中商品数量
        	mAdapter.notifyDataSetChanged();
        	mActivity.updateBadgeView();
        	
        	// 更新总计价格
    		mHolderClickListener.onHolderClick();
		}

		@Override
		public int getCount() {
			// Reports zero rows if no list is set.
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

    }

	public interface HolderClickListener {
		public void onHolderClick();
	}

}
