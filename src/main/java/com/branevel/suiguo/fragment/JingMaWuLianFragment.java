/*
 * Shows a market screen with a side menu of categories and a pull-to-refresh list of branches in
 * the chosen category. onResume may first show a hand-pointer hint, then initLoad builds both
 * lists and either loads the categories or reloads branches for a selection kept from before.
 * Expanding a group, clicking a sub-category, or scrolling to the last row each call onLoadBranch
 * with the id from getCategoryId. mGroupPosition and mChildPosition are the shared selection: the
 * menu adapter draws its highlight from them, and getCategoryId turns them into an id.
 * mCategoryList and mBranchList are filled in place and read by the two adapters.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

public class JingMaWuLianFragment extends BaseFragment {
	/**
	 * Category type sent with the category request. It is public so whoever opens this fragment
	 * can change it before it resumes.
	 */
	public int mCType = Constant.CATEGORY_TRADECOUPLET;
	private CategorySlideExpandableListAdapter mSlideAdapter;
	private ExpandableListView mSlideListView;
    public RelativeLayout mContentLayout;
    private ContentListAdapter mContentAdapter;
    private PullToRefreshListView mPullRefreshListView;

	/**
	 * Both lists are filled in place by the requests and read by the adapters built in
	 * createSlideListView and createContentListView. They are final and are only cleared, never
	 * replaced, so the adapters keep seeing the current data.
	 */
	public final ArrayList<Category> mCategoryList = new ArrayList<Category>();
	public final ArrayList<Branch> mBranchList = new ArrayList<Branch>();
    /**
     * Index of the next branch to request. It grows by the length of each successful page and goes
     * back to 0 on a reset.
     */
    public int mOffset;
	/**
	 * Selected group and child in the side menu, where -1 means nothing is selected. A group with
	 * child -1 means the group itself is selected.
	 */
	public int mGroupPosition = -1;
	public int mChildPosition = -1;
    public FrameLayout mFilterBar;
    public interface HolderClickListener {
        public void onHolderClick(Drawable drawable, int[] location);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_category, container, false);
	}
    @Override
    public void onResume(){
        super.onResume();
    	TextView title = (TextView)mActivity.findViewById(R.id.main_title);
    	title.setText("逛市场");      
        // On first launch loading waits until the hint dialog is dismissed; otherwise it starts at
        // once.
        if(mActivity.isFirstLaunch()){
            HandPointDialog handpoint = new HandPointDialog(mActivity);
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

    private void initLoad(){
        mSlideListView = (ExpandableListView) mActivity.findViewById(R.id.menuList);
        // If the current layout has no menu list, nothing is built or loaded.
        if(null != mSlideListView){
            createSlideListView();
            createContentListView();
            // With no selection, load the categories; expanding group 0 then loads its branches.
            // If a selection survived from an earlier visit, the kept category list is reused and
            // only the branches are reloaded.
            if(mGroupPosition == -1 && mChildPosition == -1){
                onLoadCategory();
            }else{
                onLoadBranch(getCategoryId(), 0, 100, true);
            }
        }
    }
    @Override
    public boolean onBackPressed() {
        return false;
    }
    void onLoadCategory(){
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        // Cleared first so the menu holds only the new response. If the response is empty, no
        // group is expanded and no branches load.
        mCategoryList.clear();
    	Category.getCategoryList(mCType, mCategoryList, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int len, Throwable throwable) {
                spinner.hide();
                if(isSuccess){
                    if (mCategoryList.size() > 0) {
                        mSlideAdapter.notifyDataSetChanged();
                        // Expanding group 0 fires the group-expand listener, which selects that
                        // group and loads its branches.
                        mSlideListView.expandGroup(0, true);
                    }
                }else{
                    Constant.Toast(mActivity, statusCode);
                }
            }
    	});
    }

    /**
     * Requests up to pageSize branches of category cid starting at offset, with mBranchList passed
     * as the list the response fills. On success a positive len advances mOffset, so after a first
     * page of 100 the next call from onLastItemVisible asks from 100. Failure reports statusCode
     * through Constant.Toast.
     */
    void onLoadBranch(int cid, int offset, int pageSize, Boolean isReset){
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        // A reset empties the list and forces the request to start at 0, whatever offset was
        // passed.
        if(isReset){
            mBranchList.clear();
            mOffset = offset = 0;
        }
    	Branch.getBranchList(cid, offset, pageSize, mBranchList, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int len, Throwable throwable) {
                spinner.hide();
                if(isSuccess){
                    if(len > 0){
                        mOffset += len;
                    }else{
                        // The no-data message appears only when the list is still empty. An empty
                        // later page, with rows already shown, stays silent.
                        if(mBranchList.size() <= 0){
                            Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Called on every success, including an empty page, so the list redraws after
                    // a reset even when nothing came back.
                    mContentAdapter.notifyDataSetChanged();
                }else{
                    Constant.Toast(mActivity, statusCode);
                }
            }
    	});
    }

    private void createSlideListView() {
        mSlideListView = (ExpandableListView) mActivity.findViewById(R.id.menuList);
        mSlideAdapter = new CategorySlideExpandableListAdapter(mActivity, mCategoryList);
        mSlideListView.setAdapter(mSlideAdapter);
        mSlideListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // Choosing a sub-category records it and redraws the menu so getChildView moves
                // the highlight. It then reloads branches from 0 for that child's id. Returning
                // false leaves the click to the list's default handling.
                mGroupPosition = groupPosition;
                mChildPosition = childPosition;
                mSlideAdapter.notifyDataSetChanged();
                onLoadBranch(getCategoryId(), 0, 100, true);
                return false;
            }
        });
        mSlideListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				int len = mSlideAdapter.getGroupCount();
				// Every other group is collapsed, so at most one group is open and at most one
				// group is highlighted by getGroupView.
				for (int i = 0; i < len; i++) {
					if (i != groupPosition) {
						mSlideListView.collapseGroup(i);
					}
				}
				mSlideListView.setSelectedGroup(groupPosition);
				mGroupPosition = groupPosition;
				// The child is reset to -1 so getCategoryId returns the group's own id. For
				// example, expanding group 2 loads the branches of mCategoryList.get(2).cid.
				mChildPosition = -1;
                onLoadBranch(getCategoryId(), 0, 100, true);
			}
		});
        mSlideListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

    private void createContentListView() {
        mPullRefreshListView = (PullToRefreshListView) mActivity.findViewById(R.id.contentList);
        mFilterBar = (FrameLayout) mActivity.findViewById(R.id.filterBar);
        // The filter bar is hidden on this screen.
        mFilterBar.setVisibility(View.GONE);
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Each time the last row comes into view, the next page of 100 is requested from
                // mOffset without a reset, so the new rows are added after the old ones.
                onLoadBranch(getCategoryId(), mOffset, 100, false);
            }
        });
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id){
                BianMinFuWuDetailFragment fr = new BianMinFuWuDetailFragment();
                fr.mbShowTabBar = false;
                // Positions from the inner ListView are one higher than indexes in mBranchList
                // because the pull-to-refresh list puts a header row first. Position 1 opens the
                // first branch.
                fr.mBranch = mBranchList.get(position - 1);
                fr.mTitle = "京贸物联";
                mActivity.pushFragments(mActivity.mCurrentTab, fr, true, true);
            }
        });
        mContentAdapter = new ContentListAdapter(mActivity, mBranchList);
        actualListView.setAdapter(mContentAdapter);
    }

	/**
	 * Turns the selection into a category id stored as a string. With group 1 and child 3 it
	 * parses the cid of child 3 of group 1. With group 1 and child -1 it parses group 1's own cid.
	 * With nothing selected it returns -1.
	 */
	public int getCategoryId() {
		int cid = -1;
        if(mGroupPosition != -1 && mChildPosition != -1){
            cid = Integer.parseInt(mCategoryList.get(mGroupPosition).categories.get(mChildPosition).cid);
        }else{
            if(mGroupPosition != -1){
                cid = Integer.parseInt(mCategoryList.get(mGroupPosition).cid);
            }
        }
		return cid;
	}

    /**
     * Two-level menu adapter over the shared category list. Groups are the top categories and
     * children are their sub-categories. Each row view has a normal and a selected copy of its
     * caption and background, and visibility decides which one shows.
     */
    public class CategorySlideExpandableListAdapter extends BaseExpandableListAdapter {
		private Activity activity;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        private final DisplayImageOptions options_selected = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        private ArrayList<Category> mList;
		public CategorySlideExpandableListAdapter(Activity context, ArrayList<Category> list) {
			activity = context;
			mList = list;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the child's name string, not the Category object; getChildView calls
			// toString on it.
			return mList.get(groupPosition).categories.get(childPosition).c_name;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
            if(mList != null){
                Category group = mList.get(groupPosition);
                // A group whose categories list is null reports no children, so it expands empty.
                if (group.categories != null) {
                    return group.categories.size();
                } else {
                    return 0;
                }
            }
            return 0;
		}

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.cat_slide_child_menu_item, null);
                holder = new ViewHolder();
                holder.caption = (TextView) v.findViewById(R.id.caption);
                holder.caption_selected = (TextView) v.findViewById(R.id.caption_selected);
                holder.background = (LinearLayout)v.findViewById(R.id.background);
                holder.background_selected = (LinearLayout)v.findViewById(R.id.background_selected);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            String title = getChild(groupPosition, childPosition).toString();
            // An empty or null name hides both captions, leaving only the background.
            if (!TextUtils.isEmpty(title)) {
                holder.caption.setText(title);
                holder.caption_selected.setText(title);
                holder.caption.setVisibility(View.VISIBLE);
                holder.caption_selected.setVisibility(View.VISIBLE);
            } else {
                holder.caption.setVisibility(View.GONE);
                holder.caption_selected.setVisibility(View.GONE);
            }
            // Only the child matching both selected positions is highlighted, so selecting a group
            // with child -1 highlights no child.
            if(mGroupPosition == groupPosition && mChildPosition == childPosition){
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
                LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.cat_slide_group_menu_item, null);
                holder = new ViewHolder();
                holder.caption = (TextView) v.findViewById(R.id.caption);
                holder.caption_selected = (TextView) v.findViewById(R.id.caption_selected);
                holder.background = (LinearLayout)v.findViewById(R.id.cat_group_background);
                holder.background_selected = (LinearLayout)v.findViewById(R.id.cat_group_background_selected);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            Category group = (Category)getGroup(groupPosition);
            holder.caption.setText(group.c_name);
            holder.caption_selected.setText(group.c_name);
            // Group highlighting follows the expansion state rather than mGroupPosition, so a
            // group is lit only while it is open.
            if(mSlideListView.isGroupExpanded(groupPosition)){
            	holder.background.setVisibility(View.INVISIBLE);
            	holder.background_selected.setVisibility(View.VISIBLE);
            }else{
            	holder.background.setVisibility(View.VISIBLE);
            	holder.background_selected.setVisibility(View.INVISIBLE);
            }
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

        public class ViewHolder {
            public TextView caption;
            public TextView caption_selected;
            public LinearLayout background;
            public LinearLayout background_selected;
        }
	}
    public class ContentListAdapter extends BaseAdapter {
        private Activity activity;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;

        public ArrayList<Branch> mList;

        public ContentListAdapter(Activity context, ArrayList<Branch> list) {
            // Each branch image shows a placeholder drawable while it loads, and loaded images are
            // cached in memory and on disk.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.p_01).cacheInMemory(true).cacheOnDisk(true).build();
            mList = list;
            activity = context;
        }
        @Override
        public int getCount() {
            return mList== null ? 0 : mList.size();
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
            View v = convertView;
            ContentViewHolder holder;
            if (v == null) {
                LayoutInflater li = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.jingmawulian_content_list_item, null);
                holder = new ContentViewHolder();
                holder.detail_title = (TextView) v.findViewById(R.id.detail_title);
                holder.image = (ImageView) v.findViewById(R.id.cat_suiguo_preview);
                holder.content = (TextView) v.findViewById(R.id.content);
                holder.recomends = (TextView) v.findViewById(R.id.idRecommendCount);
                v.setTag(holder);
            } else {
                holder = (ContentViewHolder) v.getTag();
            }
            // Rows are reused through the ContentViewHolder tag. Each field is rewritten from the
            // branch at this position.
            Branch node = (Branch) getItem(position);
            holder.detail_title.setText(node.b_name);
            holder.content.setText(node.b_address);
            holder.recomends.setText(node.b_like);

            // The image loads asynchronously into the row's ImageView with the options built in
            // the constructor.
            imageLoader.displayImage(node.b_smallimage, holder.image, options);

            return v;
        }

        public class ContentViewHolder {
            public TextView detail_title;
            public ImageView image;
            public TextView content;
            public TextView recomends;
        }
    }
}
