/*
 * Builds a two-pane screen: a side menu of categories fetched for mCType, and a pull-to-refresh
 * list of branches for the selected category. onResume sets the title and, after an optional
 * hand-point dialog, calls initLoad, which wires both lists and fetches categories only while none
 * is selected. The first successful category fetch selects index 0 and loads its branches. Both
 * adapters hold the same list objects the loaders fill, so notifyDataSetChanged is enough to
 * redraw. Scrolling to the end appends the next page, picking a category reloads from zero, and
 * tapping a branch pushes a detail fragment.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.branevel.suiguo.network.object.Branch;
import com.branevel.suiguo.network.object.Category;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.widget.HandPointDialog;
import com.branevel.suiguo.widget.WaitDialog;

import java.util.ArrayList;

public class BianMinFuWuFragment extends BaseFragment
{
	private PullToRefreshListView mPullRefreshListView;
	private ContentListAdapter mContentAdapter;
	private ListView mSlideListView;
	private CategorySlideListAdapter mSlideAdapter;
	
	public int mCType = Constant.CATEGORY_CONVENIENCESERVICE;
	public final ArrayList<Category> mCategoryList = new ArrayList<Category>();
	public final ArrayList<Branch> mBranchList = new ArrayList<Branch>();
	
	/**
	 * -1 means no category is chosen yet; getCategoryId then returns -1, and initLoad uses it to
	 * decide whether categories must be fetched, so a resumed screen keeps its selection without a
	 * new request.
	 */
	public int mPosition = -1; // menu list - selected position
	/**
	 * Count of branches already received for the current category, used as the start of the next
	 * page.
	 */
	public int mOffset = 0;
	
	@Nullable
	@Override 
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_bianminfuwu, container, false);
	}
	
	@Override
    public void onResume()
    {
        super.onResume();
        
        TextView title = (TextView)mActivity.findViewById(R.id.main_title);
		title.setText("便民服务");
        
        // On first launch loading waits until the hand-point dialog is dismissed, so both lists
        // stay empty behind it.
        if (mActivity.isFirstLaunch()){
        	final HandPointDialog handpoint = new HandPointDialog(mActivity);
            handpoint.show();
            handpoint.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                	initLoad();
                }
            });
        }else{
        	initLoad();
        }
    }
	
	/**
	 * Runs on every resume, so both adapters and listeners are rebuilt each time over the same
	 * retained lists.
	 */
	private void initLoad(){
		mSlideListView = (ListView)mActivity.findViewById(R.id.menuList);
		// If the activity layout has no menuList, neither list is wired and nothing is loaded.
		if (null != mSlideListView){
			createSlideListView();
			createContentListView();
			
	        if (mPosition == -1)
	        	onLoadCategory();
		}
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	// LOAD DATA
	void onLoadCategory(){
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		
		// Cleared first because getCategoryList fills the list it is given, and results must not
		// pile up across calls.
		mCategoryList.clear();
		Category.getCategoryList(this.mCType, mCategoryList, new ObjectHttpResponseHandler() {	
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int len, Throwable e) {
				spinner.hide();
				
				if (isSuccess){
					// An empty result leaves mPosition at -1 and loads no branches.
					if (mCategoryList.size() > 0){
						mPosition = 0;
						mSlideListView.setSelection(0);
						mSlideAdapter.notifyDataSetChanged();
						
						// mOffset is passed but reload is true, so onLoadBranch forces the offset
						// back to 0.
						onLoadBranch(getCategoryId(), mOffset, 100, true);
					}
				}else{
					Constant.Toast(mActivity, statusCode);
				}
			}
		});	
	}
	/**
	 * With reload, clears the branches and resets mOffset to 0; otherwise appends a page of length
	 * items starting at offset. Example: two full pages of 100 give mOffset 200, so the next call
	 * asks for items 200 onward and, if 37 arrive, mOffset becomes 237.
	 */
	void onLoadBranch(int cid, int offset, int length, Boolean reload){
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		if (reload){
			mBranchList.clear();
			// Notified right away so the old category's rows disappear while the request is
			// running.
			mContentAdapter.notifyDataSetChanged();
			offset = 0;
			mOffset = offset;
		}
		Branch.getBranchList(cid, offset, length, mBranchList, new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int len, Throwable e) {
				spinner.hide();
				if (isSuccess){
					// A page with no items shows the no-data toast only when the whole list is
					// empty; past the last page it ends silently.
					if (len <= 0){
						if (mBranchList.size() > 0){}
						else
							Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
					}else {
						mOffset += len;
					}
					
					mContentAdapter.notifyDataSetChanged();

				}else{
					Constant.Toast(mActivity, statusCode);
				}
			}	
		});
	}

	// MENU
	private void createSlideListView() {
		mSlideListView = (ListView) mActivity.findViewById(R.id.menuList);
		mSlideAdapter = new CategorySlideListAdapter(mActivity, mCategoryList);
		mSlideListView.setAdapter(mSlideAdapter);
		
		mSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes mCategoryList directly, since the menu list has no
				// header.
				mPosition = position;
				
				// Redraws rows so the highlight moves to the new position before its branches
				// arrive.
				mSlideAdapter.notifyDataSetChanged();
				onLoadBranch(getCategoryId(), mOffset, 100, true);
			}
		});
		
		mSlideListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	public class CategorySlideListAdapter extends BaseAdapter
	{
		public ArrayList<Category> mList;
		private Activity activity;

		public CategorySlideListAdapter(Activity context, ArrayList<Category> list) 
		{
			this.mList = list;
			activity = context;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;		
			ViewHolder holder ;	
		   	// A recycled row already carries its ViewHolder in its tag, so the lookups run only
		   	// once per row view.
		   	if(null == v)
		   	{
		   		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.cat_slide_child_menu_item, null);
				
				holder = new ViewHolder();
				holder.caption = (TextView)v.findViewById(R.id.caption);
				holder.caption_selected = (TextView)v.findViewById(R.id.caption_selected);
				holder.background = (LinearLayout)v.findViewById(R.id.background);
				holder.background_selected = (LinearLayout)v.findViewById(R.id.background_selected);
				
				v.setTag(holder);
			}else{
				holder = (ViewHolder) v.getTag();
			}
		   	
			Category category = (Category) getItem(position);
			if (!TextUtils.isEmpty(category.c_name)){
				holder.caption.setText(category.c_name);
				holder.caption_selected.setText(category.c_name);
				
				holder.caption.setVisibility(View.VISIBLE);
				holder.caption_selected.setVisibility(View.VISIBLE);
			}else{
				holder.caption.setVisibility(View.GONE);
				holder.caption_selected.setVisibility(View.GONE);
			}
			
			// Selection is shown by swapping two stacked backgrounds rather than by the ListView's
			// checked state, and it reads the fragment's mPosition.
			if (mPosition == position){
				holder.background.setVisibility(View.INVISIBLE);
				holder.background_selected.setVisibility(View.VISIBLE);
			}else{
				holder.background.setVisibility(View.VISIBLE);
				holder.background_selected.setVisibility(View.INVISIBLE);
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
		public long getItemId(int index) {
			return index;
		}
	
		public class ViewHolder{
			public LinearLayout background;
			public TextView caption;
			public ImageView image;
			
			public LinearLayout background_selected;
			public TextView caption_selected;
			public ImageView image_selected;
		}
	}

	
	/**
	 * cid is stored as a string and parsed here; a non-numeric cid makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int getCategoryId(){
		int cid = -1;
		if (mPosition != -1)
			cid = Integer.parseInt(mCategoryList.get(mPosition).cid);
		
		return cid;
	}
	
	// CONTENT
	private void createContentListView(){
		mPullRefreshListView  = (PullToRefreshListView) mActivity.findViewById(R.id.contentList);		
	    // Each time the last row becomes visible, the next page for the current category is
	    // requested from mOffset, without clearing.
	    mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {     	
			@Override
			public void onLastItemVisible() {	
            	onLoadBranch(getCategoryId(), mOffset, 100, false);   
			}
		});	    
	    final ListView actualListView = mPullRefreshListView.getRefreshableView();
	    
	    actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				BianMinFuWuDetailFragment fragment = new BianMinFuWuDetailFragment();
				fragment.mbShowTabBar = false;
				
				// The clicked position is one ahead of the index in mBranchList, so list position
				// 1 opens the first branch.
				fragment.mBranch = mBranchList.get(position - 1);
				fragment.mTitle =  "便民服务";
				fragment.mbCanRecommend = false;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment,true,true);			
			}
		});
	    
	    // Built over mBranchList itself, so the pages onLoadBranch adds show up after
	    // notifyDataSetChanged.
	    mContentAdapter = new ContentListAdapter(mActivity, mBranchList);
	    actualListView.setAdapter(mContentAdapter);   	
	}
	public class ContentListAdapter extends BaseAdapter {
		public ArrayList<Branch> mList;
		private Activity activity;
		private ImageLoader imageLoader = ImageLoader.getInstance();

		/**
		 * Shows the p_01 drawable while an image loads, and caches loaded images in memory and on
		 * disk.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.p_01)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		
		public ContentListAdapter(Activity context, ArrayList<Branch> list) {
			this.mList = list;
			activity = context;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ContentViewHolder holder;	
		   	if(null == v)
		   	{
		   		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.bianminfuwu_content_list_item, null);
				
				holder = new ContentViewHolder();			
				holder.title = (TextView)v.findViewById(R.id.title);
				holder.image = (ImageView)v.findViewById(R.id.cat_suiguo_preview); 
				holder.content = (TextView)v.findViewById(R.id.content);
				
				v.setTag(holder);
			}else{
				holder = (ContentViewHolder) v.getTag();
			}
			
			Branch branch = (Branch) getItem(position);
			holder.title.setText(branch.b_name);
			holder.content.setText(branch.b_address);
			
			// Starts an asynchronous load into the row's image view, so a recycled row is given
			// the new branch's image request.
			imageLoader.displayImage(branch.b_smallimage, holder.image, options);
			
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
		public long getItemId(int index) {
			return index;
		}
	
		public class ContentViewHolder{
			public TextView title;
			public ImageView image;
			public TextView content; 
		}
	}
}
