/*
 * Shows a two-pane catalogue: a side expandable menu of categories and sub-categories, and a paged
 * pull-to-refresh product list whose rows add to or remove from the basket kept by the host
 * activity. onResume wires the activity's title bar and calls initLoad, which builds both lists
 * and fetches categories. When categories arrive, one group is expanded, and the expand listener
 * records it as the selection and reloads products. A child tap narrows the selection to a
 * sub-category, and getCategoryId turns the group and child positions into the id sent with each
 * product request. mList, mGroupPosition and mChildPosition are shared with the side adapter,
 * which reads them to draw highlighted rows.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.libs.zxing.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.suiguo.R;
import com.branevel.suiguo.db.BusketTable;
import com.branevel.suiguo.network.object.Category;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.Product;
import com.branevel.suiguo.network.object.ProductWholeSale;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.widget.HandPointDialog;
import com.branevel.suiguo.widget.WaitDialog;

import java.util.ArrayList;

public class CategoryFragment extends BaseFragment {
	/**
	 * Category type sent with the category request; when it equals today's deals, each product
	 * request also sends 1 instead of 0 in its second argument.
	 */
	public int mCType = Constant.CATEGORY_ONTIMESEND;
	private int mSelectedUnit = 0;

	private final ArrayList<Category> mCategoryList = new ArrayList<Category>();
	public Product mProduct;
	
	private ExpandableListView mSlideListView;
	private CategorySlideExpandableListAdapter mSlideAdapter;
	
	private PullToRefreshListView mPullRefreshListView;
	private FrameLayout mFilterBar;
	private RelativeLayout mContentLayout;
	private ContentListAdapter mContentAdapter;
	
	/**
	 * Holds the same list object as mCategoryList once the side adapter is built, because that
	 * adapter's constructor assigns this outer field; onChildClick reads sub-category names
	 * through it.
	 */
	private ArrayList<Category> mList;
	
	/**
	 * Current side-menu selection, with -1 meaning none. A group with child -1 selects the whole
	 * group, and both set selects one sub-category. getCategoryId reads these to pick the id, and
	 * the side adapter reads them for highlighting.
	 */
	public int mGroupPosition = -1, mChildPosition = -1;

	private Boolean mPriceFilterOrder = true;
	private Boolean mAmountFilterOrder = true;
	private final ArrayList<Product> mProductList = new ArrayList<Product>();
	private int mFilterOrder = 0;
	/**
	 * Start offset of the next product page. It is reset to 0 on reload and advanced by the row
	 * count each response returns, so scrolling to the end asks for the rows that follow.
	 */
	private int mOffset;

	private TextView topLittleTitle; 
	public Dao<BusketTable, Integer> mSimpleDao = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_category, container, false);
	}
	/**
	 * Puts back the activity's regular title bar that onResume swapped out, so other fragments in
	 * the tab get the normal bar.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mActivity.findViewById(R.id.idTitleBar_new).setVisibility(View.GONE);
		mActivity.findViewById(R.id.idTitleBar).setVisibility(View.VISIBLE);
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// The bars and their button listeners are set again on every resume, because onStop swaps
		// the bars back each time the fragment stops.
		mActivity.findViewById(R.id.idTitleBar_new).setVisibility(View.VISIBLE);
		mActivity.findViewById(R.id.idTitleBar).setVisibility(View.GONE);
		mActivity.findViewById(R.id.title_left_button_new).setOnClickListener(
		        new View.OnClickListener() {
		            public void onClick(View v) {
		            	// The scanner's result returns to the activity under request code 2.
		            	mActivity.startActivityForResult(new Intent(mActivity, CaptureActivity.class), 2);
		            }
		        }
		    );
		mActivity.findViewById(R.id.title_address_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AddressListFragment addressList = new AddressListFragment();
						addressList.mbShowTabBar = false;
						addressList.mbShowRightBtn = true;
						mActivity.pushFragments(mActivity.mCurrentTab, addressList, true, true);
					}
					
				}
		);
		mActivity.findViewById(R.id.title_right_button_new).setOnClickListener(
		        new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.findViewById(R.id.idTitleBar_new).setVisibility(View.GONE);
						mActivity.findViewById(R.id.idTitleBar).setVisibility(View.VISIBLE);
		        		FindFragment findfragment = new FindFragment();
						mActivity.pushFragments(mActivity.mCurrentTab, findfragment, true, true);
					}
		        }
		    );
		
		
		
		// On first launch, loading waits until the hint dialog is dismissed, and then the side
		// menu is moved to group 5; on later launches loading starts at once.
		if( mActivity.isFirstLaunch() ){
			HandPointDialog handpoint = new HandPointDialog(mActivity);	
			handpoint.show();
			handpoint.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					initLoad();
					mSlideListView.setSelectedGroup(5);
				}
			});
		}
		else{
			initLoad();
		}
	}
	/**
	 * Rebuilds both lists and their adapters each time it runs, reusing mCategoryList's current
	 * items. Categories are fetched only when nothing is selected yet or the activity flags a jump
	 * into one of its two special groups; otherwise the stored positions are kept. Nothing happens
	 * if the menu view is not in the activity's layout.
	 */
	public void initLoad() {
		mSlideListView = (ExpandableListView) mActivity.findViewById(R.id.menuList);
		if( mSlideListView != null ){

			createSlideListView();
			createContentListView();

            if( (mGroupPosition == -1 && mChildPosition == -1 ) || mActivity.isClickedFlashSupermarket() || mActivity.isClickedPiFaZhuanQu() ){
            	onLoadCategory();
            }
		}
	}
	@Override
	public boolean onBackPressed() {
		return false;
	}
	/**
	 * Clears and refills mCategoryList in place, which the side adapter also holds, then expands
	 * one group. That expansion fires onGroupExpand, which selects the group and loads its
	 * products, so category and product loading chain through the listener.
	 */
	void onLoadCategory() {
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		
		mCategoryList.clear();
		Category.getCategoryList(mCType, mCategoryList, new ObjectHttpResponseHandler() {
			
			public void onResult(Boolean isSuccess, int statusCode, int len, Throwable error) {
			    spinner.hide();

				if (isSuccess) {
					if (mCategoryList.size() > 0) {
						mSlideAdapter.notifyDataSetChanged();
						

						// The activity flags choose the opening group: group 0 for the flash
						// supermarket entry, group 10 for the wholesale entry, and group 0
						// otherwise. Each flag is cleared once used, so a later load falls back to
						// group 0.
						if(mActivity.isClickedFlashSupermarket()) {
						    mSlideListView.expandGroup(0, true);
						    mActivity.setClickedFlashSupermarket(false);
						} else if(mActivity.isClickedPiFaZhuanQu()) {
                            mSlideListView.expandGroup(10, true);
                            mActivity.setClickedPiFaZhuanQu(false);
                        } else {
	                        mSlideListView.expandGroup(0, true);
                        }
					}
				} else
					Constant.Toast(mActivity, statusCode);

			}
		});

	}
	/**
	 * Fetches one page of products for cid in the given order. With reload true, the list is
	 * emptied and redrawn empty before the request, and the offset is forced to 0. For example, a
	 * reload asking for 100 rows that gets 100 back leaves mOffset at 100, so the next end-of-list
	 * fetch starts at 100.
	 */
	void onLoadProduct(int cid, int order, int offset, int length, Boolean reload) {
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		if (reload) {
			mProductList.clear();
			mContentAdapter.notifyDataSetChanged();
			offset = 0;
			mOffset = offset;
		}

		// Today's deals send 1 for this argument; every other type sends 0.
		Product.getProductList(cid, mCType==Constant.CATEGORY_TODAYDEALS?1:0, "", order, offset, length, 0, 0L, 0L, mProductList, new ObjectHttpResponseHandler() {
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable error) {
			    spinner.hide();

				if (isSuccess) {
					// A page with rows advances the offset. An empty page shows the no-data toast
					// only when the whole list is still empty, so reaching the end of a filled
					// list stays silent.
					if (returnLen > 0) {
						mOffset += returnLen;

					}
					else if(mProductList.size() <= 0){
						Toast.makeText(mActivity,
								mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT)
								.show();
					}

					mContentAdapter.notifyDataSetChanged();

				} else
					Constant.Toast(mActivity, statusCode);
			}
		});

	}
	/**
	 * Binds the side menu to mCategoryList and installs listeners that turn group expansion and
	 * child taps into selection changes and product reloads.
	 */
	private void createSlideListView() {
		mSlideListView = (ExpandableListView) mActivity.findViewById(R.id.menuList);
		mSlideAdapter = new CategorySlideExpandableListAdapter(mActivity, mCategoryList);
		mSlideListView.setAdapter(mSlideAdapter);
		
		topLittleTitle = (TextView)mActivity.findViewById(R.id.top_textview);
		mSlideListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) 
			{				
				// A group tap resets the small title to the whole-group caption; returning false
				// lets the list expand or collapse the group as usual, which then triggers
				// onGroupExpand.
				topLittleTitle.setText("全部");
				return false;
			}
		});
		
		mSlideListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// A reload happens only when the tapped child index differs from the stored one.
				// The new positions are stored before notifyDataSetChanged, so the redraw
				// highlights the new child.
				if( mChildPosition != childPosition ) {
					mGroupPosition = groupPosition;
					mChildPosition = childPosition;
					mSlideAdapter.notifyDataSetChanged();

					onLoadProduct(getCategoryId(), mFilterOrder, 0, 100, true);	
					
					if (mGroupPosition == -1 || mChildPosition == -1) {
						topLittleTitle.setText("闪送超市");
					} else {
						// mList is the category list shared with the side adapter, so this is the
						// tapped sub-category's name.
						topLittleTitle.setText(mList.get(mGroupPosition).categories.get(mChildPosition).c_name);
					}
				}
				return false;
			}
		});
		
  
        mSlideListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // keep only the expanded group open
                int len = mSlideAdapter.getGroupCount();
                for (int i = 0; i < len; i++) {
                    if (i != groupPosition) {
                    	mSlideListView.collapseGroup(i);
                    }
                }
                
                // Expanding selects the whole group: child -1 makes getCategoryId return the
                // group's own cid, and products reload from offset 0.
                mSlideListView.setSelectedGroup(groupPosition);

                mGroupPosition = groupPosition;
                mChildPosition = -1;

                onLoadProduct(getCategoryId(), mFilterOrder, 0, 100, true);
            }
        });
        // Single choice mode, so the list marks at most one row as checked at a time.
        mSlideListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * Sets up the product list: end-of-list paging, row taps that open a product's detail, and the
	 * adapter backed by mProductList.
	 */
	private void createContentListView() {
		mContentLayout = (RelativeLayout) mActivity.findViewById(R.id.contentLayout);
		mFilterBar = (FrameLayout) mActivity.findViewById(R.id.filterBar);
		
		mPullRefreshListView = (PullToRefreshListView)mActivity.findViewById(R.id.contentList);
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Asks for the next page from mOffset without clearing, so new rows are added
				// after the ones already shown.
				onLoadProduct(getCategoryId(), mFilterOrder, mOffset, 100, false);
			}
		});
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	CategoryDetailFragment pidetailfragment = new CategoryDetailFragment();
		    	pidetailfragment.mbShowTabBar = false;
		    	// position counts the header row the pull-to-refresh list adds above the items, so
		    	// 1 is taken off to index mProductList.
		    	pidetailfragment.mPID =  mProductList.get(position-1).pid;
				mActivity.pushFragments(mActivity.mCurrentTab, pidetailfragment, true, true);

			}
		});
		mContentAdapter = new ContentListAdapter(mActivity, mProductList);
		mContentAdapter.SetOnSetHolderClickListener(new HolderClickListener() {
			@Override
			public void onHolderClick(Drawable drawable,int[] start_location,int start_width,int start_height) {
			}
		});
		actualListView.setAdapter(mContentAdapter);	
	}
	
	
	protected void LoadData() {
	}
	
	/**
	 * Callback that the content adapter can hold, carrying a row image's drawable, screen location
	 * and size.
	 */
	public interface HolderClickListener {
		public void onHolderClick(Drawable drawable,int[] start_location,int start_width,int start_height);
	}
	/**
	 * Adapter over the fragment's product list; each row shows name, prices and image, plus either
	 * basket plus and minus buttons or a direct buy button, with counts read from the activity's
	 * basket.
	 */
	public class ContentListAdapter extends BaseAdapter{
		private HolderClickListener mHolderClickListener;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Shows a placeholder while each product image loads, and caches images in memory and on
		 * disk.
		 */
		private DisplayImageOptions options =
			new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.p_01)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		public ArrayList<Product> mList;
		private Activity activity;
		public ContentListAdapter(Activity context, ArrayList<Product> list) {
			mList = list;
			activity = context;
		};
		public void SetOnSetHolderClickListener(HolderClickListener holderClickListener) {
			mHolderClickListener = holderClickListener;
		}
		public class ContentViewHolder	{
			public TextView title, price, name, oldPrice;
			public ImageView image;
			public LinearLayout normalProduct;
			public TextView VirtualProductButton;
			
			public ImageView minus;
			public TextView count;
			public ImageView plus;
			public ImageView upDownArrow;
		};
		/**
		 * Rows are recycled, so the click listeners are set again on every bind to capture the
		 * current position and holder instead of a previous row's.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final ContentViewHolder holder;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.cat_content_list_item, null);
				holder = new ContentViewHolder();
				holder.title = (TextView) v.findViewById(R.id.detail_title);
				holder.image = (ImageView) v.findViewById(R.id.cat_suiguo_preview);
				holder.price = (TextView) v.findViewById(R.id.price);
				holder.name = (TextView) v.findViewById(R.id.unitName);
				holder.count = (TextView) v.findViewById(R.id.idProductCount);
				holder.oldPrice = (TextView) v.findViewById(R.id.old_price);
				holder.normalProduct = (LinearLayout) v.findViewById(R.id.idNormalProduct);
				holder.VirtualProductButton = (TextView) v.findViewById(R.id.idVirtualProductButton);
				
				holder.minus = (ImageView) v.findViewById(R.id.idMinus);
				holder.plus = (ImageView) v.findViewById(R.id.idPlus);
				holder.upDownArrow = (ImageView) v.findViewById(R.id.upDownArrow);
				v.setTag(holder);
			} else
				holder = (ContentViewHolder) v.getTag();
			
			holder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					// Minus acts only when the product is already in the basket, then re-reads the
					// basket count for the row and the badge.
					final int tProductOrderCountInBasket = mList.get(position).pu_count;
					if( tProductOrderCountInBasket > 0 ){
						mActivity.popInBusket(mList.get(position).puid);
						refreshProductOrderCountText( mList.get(position), holder );
					}
				}		
			});
			holder.plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pu_amount is parsed as an int, so a non-numeric value makes parseInt throw.
					// When isExistBalance returns false, nothing is added.
					int unitAmount = Integer.parseInt(mList.get(position).pu_amount);				
					int tProductOrderCountInBasket = mList.get(position).pu_count;
					if(mList.get(position).isExistBalance(mActivity, tProductOrderCountInBasket, unitAmount) == false) { //如果余额不够
					} else {
						mActivity.pushInBusket(mList.get(position).puid, mList.get(position).pu_price);
						refreshProductOrderCountText( mList.get(position), holder );
					}
				}
				
			});
			// Products for which isNormal_General is true get the basket controls; all others get
			// only the buy button.
			if (mList.get(position).isNormal_General()){
				holder.normalProduct.setVisibility(View.VISIBLE);
				holder.VirtualProductButton.setVisibility(View.GONE);
			}
			else{
				holder.normalProduct.setVisibility(View.GONE);
				holder.VirtualProductButton.setVisibility(View.VISIBLE);
			}
			holder.VirtualProductButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The buy button skips the basket: for a logged-in user it sends a one-item
					// list straight to the checkout fragment, raising the count to 1 when it is 0.
					// That count is set on the shared Product object itself.
					if( mActivity.isLogined() ){
				    // 购买-虚拟商品
				    DingDanJieSuanFragment jiesuanfragment = new DingDanJieSuanFragment();
				    jiesuanfragment.mbShowTabBar =false;	
					jiesuanfragment.mBusket = new ArrayList<Product> ();
		    		ArrayList<Product> productList = new ArrayList<Product> ();
		    		productList.add(mList.get(position));
		    		if( productList.get(0).pu_count == 0){
		    			productList.get(0).pu_count  = 1; 
		    		}
		    		jiesuanfragment.createBusketList(productList, jiesuanfragment.mBusket);
		    		mActivity.pushFragments(mActivity.mCurrentTab, jiesuanfragment, true, true);
				   }
				}
			});
			holder.title.setText( mList.get(position).p_name );
			holder.price.setText("￥" + mList.get(position).pu_price );
		 	holder.name.setText("("+ mList.get(position).pu_name + ")");
		 	// The activity's basket decides the count: each bind copies it into the product before
		 	// showing it, so counts changed elsewhere show up on redraw.
		 	mList.get(position).pu_count = mActivity.getProductOrderCountInBasket(mList.get(position).puid);
		 	holder.count.setText( String.valueOf(mList.get(position).pu_count ) );
		 	updateMinusButton( mList.get(position).pu_count, holder );
		 	
 			imageLoader.displayImage(mList.get(position).p_smallimage, holder.image, options);
	 	    
			ProductWholeSale tProductWholeSale = mList.get(position).product_wholesale.get( 0 );
			holder.oldPrice.setText("￥" + mList.get(position).pu_oldprice);
			// The old price is drawn with a strike-through line.
			holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			return v;
		}

		
		/**
		 * Redraws the product list and the activity's badge after basket changes made outside a
		 * row.
		 */
		public void refresh(){
			  mContentAdapter.notifyDataSetChanged();
			  mActivity.updateBadgeView();
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the list shows no rows instead of failing.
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
	     * Reads the product's count back from the basket, shows it on the row, toggles the minus
	     * button, and updates the badge with the basket's summed price.
	     */
	    private void refreshProductOrderCountText(Product product, ContentViewHolder holder){
	   	    	int tOrderCount = mActivity.getProductOrderCountInBasket( product.puid );
	   	    	product.pu_count = tOrderCount;
	   			holder.count.setText( String.valueOf(product.pu_count));
	   			updateMinusButton( product.pu_count, holder );
	   			
	   			float nPrice = mActivity.sumBusketTotalPrice();
	   			mActivity.viewBucketBadge(nPrice);
	   	    }
	    /**
	     * At count 0 the count text and minus button are hidden, so only plus shows; any higher
	     * count shows both.
	     */
	    private void updateMinusButton(int pu_count, ContentViewHolder holder){
			if(pu_count == 0){
				holder.count.setVisibility(View.GONE);
				holder.minus.setVisibility(View.GONE);
			}else {
				holder.count.setVisibility(View.VISIBLE);
				holder.minus.setVisibility(View.VISIBLE);
			}
		}
		
		
	};
	
	/**
	 * Maps the selection to a numeric category id. Example: group 2, child 1 gives group 2's
	 * sub-category 1 cid; group 2, child -1 gives group 2's own cid; no group gives -1. The cid
	 * strings are parsed with parseInt, which throws on non-numeric text.
	 */
	public int getCategoryId() {
		int cid = -1;
		if ((mGroupPosition != -1 && mChildPosition != -1) ) {
			cid = Integer.parseInt(mCategoryList.get(mGroupPosition).categories.get(mChildPosition).cid);
		} else if ( mGroupPosition != -1 ){
			cid = Integer.parseInt(mCategoryList.get(mGroupPosition).cid);
		}
        return cid;
	}
	
	/**
	 * Adapter for the side menu over the shared category list: groups are top-level categories and
	 * children are their sub-categories; highlighting follows the list's expansion state and the
	 * fragment's selected positions.
	 */
	public class CategorySlideExpandableListAdapter extends BaseExpandableListAdapter {
		
	    private ImageLoader imageLoader = ImageLoader.getInstance();
	    /**
	     * Plain image options without caching, next to a cached set for selected images.
	     */
	    private final DisplayImageOptions options =
			new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();
	    private final DisplayImageOptions options_selected =
			new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	    private Activity activity;
	    public CategorySlideExpandableListAdapter(Activity context, ArrayList<Category> list) {
	    	activity = context;
	    	// The adapter has no list field of its own, so this sets the fragment's mList to the
	    	// category list.
	    	mList = list;
	    }
	    public class ViewHolder{
	        public TextView caption;
	        public TextView caption_selected;
	        public LinearLayout background;
	        public LinearLayout background_selected;  
	        public ImageView image;
	    };

	    @Override
	    public Object getChild(int groupPosition, int childPosition) {
	    	// A child is represented by its sub-category's name string, which getChildView uses as
	    	// the caption.
	    	return mList.get(groupPosition).categories.get(childPosition).c_name;
	    }
	
	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	        return childPosition;
	    }
	
	    @Override
	    public int getChildrenCount(int groupPosition) {
			// A group whose sub-category list is null shows no children.
			if (mList != null) {
				Category category = mList.get(groupPosition);
				if (category.categories != null)
					return category.categories.size();
			}
			return 0;
	    }
	
	    @Override
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	        View v = convertView;
	        ViewHolder holder;
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.cat_slide_child_menu_item, null);
	            
	            holder = new ViewHolder();
	            holder.caption = (TextView) v.findViewById(R.id.caption);
	            holder.caption_selected = (TextView) v.findViewById(R.id.caption_selected);
	            holder.background = (LinearLayout) v.findViewById(R.id.background);
	            holder.background_selected = (LinearLayout) v.findViewById(R.id.background_selected);
	            v.setTag(holder);
	        } else {
	            holder = (ViewHolder) v.getTag();
	        }

	        String title = getChild(groupPosition,childPosition).toString();
	        // An empty name hides both captions rather than showing a blank row.
	        if (title != null &&  ! TextUtils.isEmpty(title)){
	        	holder.caption.setText(title);
	            holder.caption_selected.setText(title);
	            holder.caption.setVisibility(View.VISIBLE);
	            holder.caption_selected.setVisibility(View.VISIBLE);
	        }
	        else {
	        	holder.caption.setVisibility(View.GONE);
	            holder.caption_selected.setVisibility(View.GONE);
	        }

	        // highlight the selected child
	        if( mGroupPosition == groupPosition && mChildPosition == childPosition ){
	        	holder.background.setVisibility(View.INVISIBLE);
	        	holder.background_selected.setVisibility(View.VISIBLE);	        	
	        }else{
	        	holder.background.setVisibility(View.VISIBLE);
	        	holder.background_selected.setVisibility(View.INVISIBLE);
	        }
	        
	        return v;
	    }
	
	    @Override
	    public Object getGroup(int groupPosition) {
	        return mList.get(groupPosition);
	    }
	
	    @Override
	    public int getGroupCount() {
	        return mList.size(); 
	    }
	
	    @Override
	    public long getGroupId(int groupPosition) {
	        return groupPosition;
	    }
	    
	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	        View v = convertView;
	        ViewHolder holder;
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.cat_slide_group_menu_item, null);
	            holder = new ViewHolder();
		        holder.caption = (TextView) v.findViewById(R.id.caption);
		        holder.caption_selected = (TextView) v.findViewById(R.id.caption_selected);
		        holder.background = (LinearLayout) v.findViewById(R.id.cat_group_background);
		        holder.background_selected = (LinearLayout) v.findViewById(R.id.cat_group_background_selected);
	            v.setTag(holder);
	        } else {
	            holder = (ViewHolder) v.getTag();
	        }
	        
	        Category category = (Category) getGroup(groupPosition);
	        holder.caption.setText(category.c_name);
	        holder.caption_selected.setText(category.c_name);

	        // A group is highlighted while it is expanded; because onGroupExpand collapses every
	        // other group, at most one group is highlighted at a time.
	        if( mSlideListView.isGroupExpanded(groupPosition) ){
                holder.background.setVisibility(View.INVISIBLE);
                holder.background_selected.setVisibility(View.VISIBLE);
	        } else {
                holder.background.setVisibility(View.VISIBLE);
                holder.background_selected.setVisibility(View.INVISIBLE);
	        }
	        return v;
	    }
	
	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        // Every child can be tapped, which onChildClick relies on.
	        return true;
	    }
	    
	    @Override
	    public boolean hasStableIds() {
	        // Ids are positions, which stay unchanged for each row only as long as the category
	        // list is not reordered.
	        return true;
	    }
	}
}
