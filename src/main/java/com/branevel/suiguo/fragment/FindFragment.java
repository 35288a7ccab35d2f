/*
 * Drives a search screen: on each resume it shows the activity's search bar, restores saved search
 * history and requests hot keywords, then lays the hot keywords out as wrapped rows and the
 * history as a newest-first list. Any search, whether typed, tapped from a hot key or picked from
 * history, trims the keyword, records it in a ten-entry history, hides the keyword panels and
 * replaces the product list with the first page of results. Scrolling to the last product fetches
 * the next page from a running offset. mProductList is shared with the product adapter, whose plus
 * and minus buttons change basket counts through the host activity. createContentListView must run
 * before onLoadProduct, which notifies that adapter.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.HotKey;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.Product;
import com.branevel.suiguo.network.object.ProductWholeSale;
import com.branevel.suiguo.utils.AppUtils;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.widget.WaitDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FindFragment extends BaseFragment {
	private EditText mSearchKey;
	private ListView mMenuListView;
	private ListView mHistoryListView;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Results of the current search; the same list object is handed to ContentListAdapter and to
	 * each product request, so clearing or filling it here is what the product list shows.
	 */
	private final ArrayList<Product> mProductList = new ArrayList<Product>();
	private MenuListAdapter mMenuAdapter;
	private HistoryListAdapter mHistoryAdapter;
	private ContentListAdapter mContentAdapter;
	/**
	 * Last trimmed keyword searched; paging reuses it when the end of the list is reached.
	 */
	private String mKeyword = "";
	/**
	 * Offset of the next page to request: reset to zero on a new search and advanced by the count
	 * each successful request reports.
	 */
	private int mOffset;
	
	private final ArrayList<String> mHotKeyList = new ArrayList<String>();
	/**
	 * Start index in mHotKeyList of each displayed row, always beginning with 0 when any keys
	 * exist; e.g. [0, 2, 5] means the rows hold keys 0 to 1, 2 to 4, and 5 to the end.
	 */
	private final ArrayList<Integer> mRealHotKeyIndex = new ArrayList<Integer>();
	/**
	 * Searched keywords oldest first, capped at ten and mirrored as a JSON array under
	 * "search_history" in the app config.
	 */
	private final ArrayList<String> mHistoryStringList = new ArrayList<String>();
	
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }

	@Override
	public boolean onBackPressed() {

		return false;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The title gets its text here but is hidden below while the search bar is shown.
		TextView mMainTitle = (TextView) mActivity.findViewById(R.id.main_title);
		mMainTitle.setText("发现");
		mActivity.findViewById(R.id.searchBarlayout).setVisibility(View.VISIBLE);
		mActivity.findViewById(R.id.main_title).setVisibility(View.GONE);
		mActivity.findViewById(R.id.rightBtn_layout).setVisibility(View.GONE);
		mSearchKey = (EditText) mActivity.findViewById(R.id.searchKeyword);
		
		// Listeners are attached again on each resume, replacing earlier ones; a blank or
		// whitespace-only entry is ignored.
		mActivity.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mSearchKey.getText().toString().trim().equals("")) {
					onSearch(mSearchKey.getText().toString());
				}
			}
		});
		mActivity.findViewById(R.id.btn_close_search_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchKey.setText("");
			}
		});
		// History is reloaded before the request so both the success and failure paths build from
		// it.
		loadHistory();
		mPullRefreshListView = (PullToRefreshListView) mActivity.findViewById(R.id.contentList);
		mPullRefreshListView.setVisibility(View.GONE);
		// The spinner stays up until the hot-key request reports back, whether it succeeded or
		// not.
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		// Emptied before the request so hot keys from an earlier resume don't remain.
		mHotKeyList.clear();
		
		HotKey.getHotKeyList(mHotKeyList, new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen,
					Throwable throwable) {
				spinner.hide();

				// Hot-key rows are built only after a successful fetch; the history list is built
				// either way, so a typed search still runs.
				if (isSuccess) {
					createControls();
				} else {
					createHistoryControls();
					Constant.Toast(mActivity, statusCode);
				}
			}
		});

	}
	/**
	 * Builds the hot-key rows first, then the history list; called only after hot keys arrived.
	 */
	protected void createControls() {
		createMenuControls();
		createHistoryControls();
	}

	private void createMenuControls() {
		mMenuListView =  (ListView) mActivity.findViewById(R.id.menu_listview);
		// Both builders skip silently when the current layout lacks their list view.
		if (mMenuListView != null) {
			// Row starts must be computed before the adapter reads mRealHotKeyIndex.
			calcHotKeyIndex();
			mMenuAdapter = new MenuListAdapter(mActivity);
			mMenuAdapter.mList = mHotKeyList;
			mMenuAdapter.mRealList = mRealHotKeyIndex;
			mMenuListView.setAdapter(mMenuAdapter);
			updateHistoryListView(mMenuListView);
		}
	}
	
	// splits the hot keys into rows that fit the screen width; each entry is the first key index of a row
	private void calcHotKeyIndex() {
		mRealHotKeyIndex.clear();
		if(mHotKeyList.size() == 0)
			return;
		
		mRealHotKeyIndex.add(0);
// get screen width
		int thisListViewWidth = AppUtils.getScreenWidth(mActivity);
// calculate memo item padding
		int paddingPx = AppUtils.dpToPx(mActivity, 10);
// calculate real width
		int realTargetWidth = thisListViewWidth - (paddingPx * 2);
		
		int width = 0; 
		// With a usable width of 300 px and measured widths plus padding of 120, 120 and 100, the
		// third key brings the total to 340, so index 2 is recorded and the loop steps back to
		// measure it again as the start of a new row, giving [0, 2].
		for (int i = 0; i < mHotKeyList.size(); i++) {
// create a key cell view
			LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Each key is measured inside a freshly inflated row cell so its text styling matches
			// what the menu row shows.
			final View v = vi.inflate(R.layout.search_menu_list_item, null);
			TextView key = (TextView) v.findViewById(R.id.skey1);
			key.setText(mHotKeyList.get(i));
// make it measure its width
			key.measure(0, 0);
// get its width
			int w = key.getMeasuredWidth() + paddingPx;
			width += w;
			// A key that overflows a row holding other keys, or that would be the row's eleventh
			// (a row has ten key views), starts a new row. A key too wide even alone keeps its own
			// row, which the next key then ends.
			if ((width >= realTargetWidth && width > w) || i - mRealHotKeyIndex.get(mRealHotKeyIndex.size() - 1) >= 10) {
// reset predict line width
				width = 0;
				mRealHotKeyIndex.add(i);
				// Stepping i back makes the loop revisit the key that caused the break, so its
				// width counts as the first of the new row; at index 0 width equals w, so this
				// never fires there.
				if(i > 0)
					i--;
			}
		}
	}
	
	private void createHistoryControls() {
		mHistoryListView =  (ListView) mActivity.findViewById(R.id.history_listview);
		if (mHistoryListView != null) {
			mHistoryAdapter = new HistoryListAdapter(mActivity);
			mHistoryAdapter.mList = mHistoryStringList;
			mHistoryListView.setAdapter(mHistoryAdapter);
			updateHistoryListView(mHistoryListView);
			
			mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// History rows are shown newest first, so the tapped position is reversed the
					// same way as HistoryListAdapter.getItem before searching.
					onSearch(mHistoryStringList.get(mHistoryStringList.size() - position - 1));
				}
			});
		    Button btnClearHistory = (Button) mActivity.findViewById(R.id.btnClearHistory);
		    btnClearHistory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing empties the list, stores an empty JSON array, then shrinks the list
					// view to its now-empty content.
					mHistoryStringList.clear();
					mActivity.appConfig.setString("search_history", "[]");
					mHistoryAdapter.notifyDataSetChanged();
					updateHistoryListView(mHistoryListView);
				}
		    });
		}
	}
	
	private void updateHistoryListView(ListView listview) {
		// Sizes the list to the total height of its rows via a static helper, which is why it is
		// rerun whenever rows are added or removed.
		MyDingDanDetailFragment.setListViewHeightBasedOnChildren(listview);
	}
	
	protected void onSearch(String keyword) {
		// Trimmed here because hot-key and history taps call in directly without the search
		// button's blank check.
		keyword = keyword.trim();
		if (keyword.equals(""))
			return;
		mKeyword = keyword;
		
		// Echoes the chosen keyword into the search box, e.g. after a hot-key tap.
		mSearchKey.setText(mKeyword);
		// Each search is appended even when it duplicates an earlier entry.
		saveHistory(keyword);
		mHistoryAdapter.notifyDataSetChanged();
		mActivity.findViewById(R.id.search_menu_layout).setVisibility(View.GONE);
		// The content list and its adapter must exist before onLoadProduct, which notifies
		// mContentAdapter.
		createContentListView();
		onLoadProduct(keyword, 0, 100, true);
	}

	private void loadHistory() {
		// If the stored text isn't a JSON array, the exception is only printed and the history
		// keeps whatever it held, since clear runs only after parsing succeeds.
		String data = mActivity.appConfig.getString("search_history", "");
		try {
		   JSONArray jsonArray = new JSONArray(data);
		   mHistoryStringList.clear();
		   for (int i=0; i<jsonArray.length(); i++) {
		       mHistoryStringList.add((jsonArray.get(i).toString()));
		   }
		} catch (JSONException e) {
		   e.printStackTrace();
		}
	}
	
	private void saveHistory(String keyword) {
		mHistoryStringList.add(keyword);
		// Drops the oldest entries from the front: with ten saved, adding an eleventh removes
		// index 0 and leaves ten.
		while (mHistoryStringList.size() > 10)
		{
			mHistoryStringList.remove(0);
		}
		JSONArray jsArray = new JSONArray(mHistoryStringList);
		mActivity.appConfig.setString("search_history", jsArray.toString());
	}
	
	/**
	 * Requests length products starting at offset for keyword; reload starts a fresh result set.
	 */
	void onLoadProduct(String keyword, int offset, int length, Boolean reload) {
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();

		// A reload discards shown results and forces the offset to zero whatever was passed, so
		// paging restarts.
		if (reload == true) {
			mProductList.clear();
			mContentAdapter.notifyDataSetChanged();
			offset = 0;
			mOffset = offset;
		}
		Product.getProductList(
				0, 
				0,
				keyword, 
				0, 
				offset, 
				length,
				0,
				0L, 
				0L, 
				mProductList, 
				new ObjectHttpResponseHandler() {
					@Override
					public void onResult(Boolean isSuccess, int statusCode,
							int returnLen, Throwable throwable) {
						spinner.hide();

						if (isSuccess) {
							// Success advances the paging offset by the returned count, e.g. to
							// 100 after a full first page so the next request starts there; an
							// empty result with no products shown gives the no-data toast, while
							// an empty later page changes nothing but the redraw.
							if(returnLen > 0)
								mOffset += returnLen;
							else if (mProductList.size() <= 0)
								Toast.makeText(mActivity,
										mActivity.getString(R.string.alert_no_data),
										Toast.LENGTH_SHORT).show();
							mContentAdapter.notifyDataSetChanged();
						} else {
							// On failure Constant turns the status code into a toast.
							Constant.Toast(mActivity, statusCode);
						}
					}
				});
	}	
	

	private void createContentListView() {
		mPullRefreshListView.setVisibility(View.VISIBLE);
		// Reaching the last item loads the next 100 products for the current keyword from mOffset.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				onLoadProduct(mKeyword, mOffset, 100, false);
			}
		});
		ListView actualListView = mPullRefreshListView.getRefreshableView();

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CategoryDetailFragment detailFragment = new CategoryDetailFragment();
				detailFragment.mbShowTabBar = false;
				// position is shifted down by one before indexing mProductList, treating the inner
				// list's first row as not a product.
				detailFragment.mPID = mProductList.get(position - 1).pid;
				mActivity.pushFragments(mActivity.mCurrentTab, detailFragment, true, true);
			}
		});
		// The adapter gets the shared list, so results the requests add appear on
		// notifyDataSetChanged.
		mContentAdapter = new ContentListAdapter(mActivity, mProductList);
		actualListView.setAdapter(mContentAdapter);
	}

	/**
	 * Shows mHistoryStringList in reverse order, one text row per saved keyword.
	 */
	public class HistoryListAdapter extends BaseAdapter {
		public ArrayList<String> mList;
		private Activity activity;

		public HistoryListAdapter(Activity context) {
			activity = context;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ContentViewHolder holder;
			// A row is inflated only when no recycled one is offered; the holder kept in the tag
			// spares the view lookup on reuse.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.search_history_list_item, null);

				holder = new ContentViewHolder();
				holder.keyword = (TextView) v.findViewById(R.id.search_keyword);
				v.setTag(holder);
			} else {
				holder  = (ContentViewHolder) v.getTag();
			}
			String keyword = (String) getItem(position);
			holder.keyword.setText(keyword);
			return v;
		}
		
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		// newest entry first
		@Override
		public Object getItem(int position) {
			return mList.get(getCount() - position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public class ContentViewHolder {
			public TextView keyword;
		}

	}
	/**
	 * Displays hot keys in rows: getCount is the number of rows in mRealList, while getItem takes
	 * an index into mList, the flat key list.
	 */
	public class MenuListAdapter extends BaseAdapter {
		public ArrayList<String> mList;
		public ArrayList<Integer> mRealList;
		private Activity activity;

		public MenuListAdapter(Activity context) {
			activity = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ContentViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.search_menu_list_item, null);

				holder = new ContentViewHolder();
				holder.keys = new ArrayList<TextView>();
				// the row layout holds ten key views with consecutive ids
				for (int i = 0; i < 10; i++)
				{
					final TextView tv = (TextView) v.findViewById(R.id.skey1 + i);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The keyword is read from the tapped view at click time, so a
							// recycled view searches whatever it currently shows.
							String keyword = ((TextView) v).getText().toString();
							onSearch(keyword);
						}
						
					});
					holder.keys.add(tv);
				}
				v.setTag(holder);
			} else {
				holder  = (ContentViewHolder) v.getTag();
			}
			// A recycled row may still show keys from another row, so all ten views are hidden
			// before this row's keys are shown.
			clearKeyViews(holder.keys);
			int index = 0;
			// Row keys run from this row's start index up to the next row's start, or to the end
			// of mList for the last row; e.g. with [0, 2] and five keys, row 1 covers indices 2 to
			// 4.
			int len = mList.size();
			if (position < mRealList.size() - 1)
				len = mRealList.get(position + 1);
			
			for (int i = mRealList.get(position); i < len; i++)
			{
				String keyword = (String) getItem(i);
				// A row has ten key views; calcHotKeyIndex starts a new row before an eleventh key.
				TextView tv = holder.keys.get(index);
				index ++;
				tv.setVisibility(View.VISIBLE);
				tv.setText(keyword);
			}
			return v;
		}
		
		private void clearKeyViews(ArrayList<TextView> keys) {
			for (int i = 0; i < keys.size(); i++)
			{
				keys.get(i).setVisibility(View.GONE);
			}
		}

		@Override
		public int getCount() {
			return mRealList == null ? 0 : mRealList.size();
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
			public ArrayList<TextView> keys;
		}

	}
	/**
	 * Binds each product's name, price, unit, basket count, image and price-trend arrow, and wires
	 * the plus, minus and direct-purchase buttons to the host activity's basket.
	 */
	public class ContentListAdapter extends BaseAdapter {
		public ArrayList<Product> mList;
		private Activity activity;
	    private ImageLoader imageLoader = ImageLoader.getInstance();
	    /**
	     * Images show a placeholder while loading and are cached in memory and on disk.
	     */
	    private DisplayImageOptions options = new DisplayImageOptions.Builder()
	      .showImageOnLoading(R.drawable.p_01)
	      .cacheInMemory(true)
	      .cacheOnDisk(true)
	      .build();

		public ContentListAdapter(Activity context, ArrayList<Product> list) {
			mList = list;
			activity = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ContentViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.cat_content_list_item, null);

				holder = new ContentViewHolder();
				holder.title = (TextView) v.findViewById(R.id.detail_title);
				holder.image = (ImageView) v.findViewById(R.id.cat_suiguo_preview);
				holder.price = (TextView) v.findViewById(R.id.price);
				holder.name = (TextView) v.findViewById(R.id.unitName);
				holder.count = (TextView) v.findViewById(R.id.idProductCount);
				holder.normalProduct = (LinearLayout) v.findViewById(R.id.idNormalProduct);
				holder.VirtualProductButton = (TextView) v.findViewById(R.id.idVirtualProductButton);

				holder.minus = (ImageView) v.findViewById(R.id.idMinus);
				holder.plus = (ImageView) v.findViewById(R.id.idPlus);
				holder.upDownArrow = (ImageView) v.findViewById(R.id.upDownArrow);
				v.setTag(holder);
				
			} else {
				holder = (ContentViewHolder) v.getTag();
			}
			
			// Listeners are reattached on every bind because rows are recycled and each captures
			// the position being bound.
			holder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tProductOrderCountInBasket  = mList.get(position).pu_count;
					// Minus acts only when the basket holds this product, then rereads the count
					// from the basket.
					if (tProductOrderCountInBasket > 0) {
						mActivity.popInBusket(mList.get(position).puid);
						refreshProductOrderCountText(mList.get(position), holder.count);
					}
				}
			});
			holder.plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pu_amount must hold an integer string, else parseInt throws
					// NumberFormatException; isExistBalance decides from the current count and
					// this amount whether another unit may be added.
					int unitAmount  = Integer.parseInt( mList.get(position).pu_amount );
					int tProductOrderCountInBasket  = mList.get(position).pu_count;
					
					if ( mList.get(position).isExistBalance(mActivity, tProductOrderCountInBasket, unitAmount)  ) {
						mActivity.pushInBusket(mList.get(position).puid, mList.get(position).pu_price);
						refreshProductOrderCountText(mList.get(position), holder.count);
					}
				}
			});
			
			// General products show the quantity controls; others show only the direct-purchase
			// button.
			if (mList.get(position).isNormal_General()) {
				holder.normalProduct.setVisibility(View.VISIBLE);
				holder.VirtualProductButton.setVisibility(View.GONE);
			} else {
				holder.normalProduct.setVisibility(View.GONE);
				holder.VirtualProductButton.setVisibility(View.VISIBLE);
			} 
			
			holder.VirtualProductButton.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) { 
			 		// Without a logged-in user the tap does nothing.
			 		if (!mActivity.isLogined())
			 			return;
			 		
					DingDanJieSuanFragment paymentFragment = new DingDanJieSuanFragment();
					paymentFragment.mBusket = new ArrayList<Product>();
					ArrayList<Product> busket = new ArrayList<Product>();
					busket.add(mList.get(position));
					// The tapped product itself goes into the one-item basket, so raising a zero
					// count to 1 changes that shared Product object.
					if (busket.get(0).pu_count == 0) {
						busket.get(0).pu_count = 1;
					}
					paymentFragment.createBusketList(busket, paymentFragment.mBusket);
					mActivity.pushFragments(mActivity.mCurrentTab, paymentFragment, true, true);
				}
			});
			
			holder.title.setText(mList.get(position).p_name);
			holder.price.setText("￥" + mList.get(position).pu_price);
			holder.name.setText("(" + mList.get(position).pu_name + ")");
			// The count is reread from the basket on every bind so it reflects changes made
			// elsewhere.
			mList.get(position).pu_count = mActivity.getProductOrderCountInBasket(mList.get(position).puid);
			holder.count.setText(String.valueOf(mList.get(position).pu_count));
			
		    imageLoader.displayImage(mList.get(position).p_smallimage, holder.image, options);
		    // The trend uses only the first wholesale entry, so an empty list throws, and both
		    // prices must parse as floats; e.g. pw_price "12.5" and pw_oldprice "10" give 2.5 and
		    // the up arrow, while an unchanged price shows the down arrow.
		    ProductWholeSale wholesale = mList.get(position).product_wholesale.get(0);
			float priceRise = Float.valueOf(wholesale.pw_price) - Float.valueOf(wholesale.pw_oldprice);
			if(priceRise > 0) {
				holder.upDownArrow.setImageResource(R.drawable.up_arrow);
			} else {
				holder.upDownArrow.setImageResource(R.drawable.down_arrow_green);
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

		
		/**
		 * Stores the basket's count back into the product and the row text, then recomputes the
		 * basket total for the badge.
		 */
		private void refreshProductOrderCountText(Product product, TextView countText) {
			int tOrderCount  = mActivity.getProductOrderCountInBasket(product.puid);
			product.pu_count = tOrderCount;
			countText.setText(String.valueOf(product.pu_count));
			
			float nPrice = mActivity.sumBusketTotalPrice();
			mActivity.viewBucketBadge(nPrice);
		}
		
		public class ContentViewHolder {
			public TextView title;
			public ImageView image;
			public TextView count;
			public TextView price;
			public TextView name;
			public LinearLayout normalProduct;
			public TextView VirtualProductButton;
			public ImageView catBuyBucket;
			public ImageView minus;
			public ImageView plus;
			public ImageView upDownArrow;
		}

	}
}
