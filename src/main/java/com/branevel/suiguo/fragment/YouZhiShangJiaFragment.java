/*
 * Shows a two-pane screen: categories on the left and a paged list of branches on the right, both
 * fetched from the server through Category.getCategoryList and Branch.getBranchList. Each resume
 * sets the title and runs initLoad, either at once or after the first-launch hint dialog is
 * dismissed. initLoad builds both lists and then fetches categories. A successful category fetch
 * loads the first branch page for the selected row, and tapping a category or scrolling to the
 * last branch loads more. mPosition, mOffset and the two lists are the state shared by the request
 * callbacks and both adapters, which read the lists directly.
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

public class YouZhiShangJiaFragment extends BaseFragment {

	private ListView mSlideListView;// 左边大分类ListView
	private CategorySlideListAdapter mSlideAdapter;
	private PullToRefreshListView mPullRefreshListView; // right array
	private ContentListAdapter mContentAdapter;

	/**
	 * Passed as the type argument to Category.getCategoryList in onLoadCategory.
	 */
	public int mCType = Constant.CATEGORY_HIGHMERCHANTS;
	/**
	 * Holds the next first index to request. A reload resets it to 0 and each page adds its
	 * returned count, so two full pages of 100 leave it at 200.
	 */
	public int mOffset;// 数据库命中的偏移
	/**
	 * Backs the left adapter and is handed to Category.getCategoryList, whose callback reads its
	 * size. It is final so the adapter and the callback keep sharing the same instance.
	 */
	public final ArrayList<Category> mCategoryList = new ArrayList<Category>();
	/**
	 * Backs the right adapter. Branch.getBranchList appends each page to it, so only a reload in
	 * onLoadBranch empties it.
	 */
	public final ArrayList<Branch> mBranchList = new ArrayList<Branch>();
	/**
	 * Index of the selected category row. It sets the highlighted row in CategorySlideListAdapter
	 * and the cid that getCategoryId returns. Reloading categories does not reset it.
	 */
	public int mPosition = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bianminfuwu, container,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title view is looked up in the host activity, so it must be part of the activity's
		// layout, not this fragment's.
		TextView title_tv = (TextView) mActivity.findViewById(R.id.main_title);
		title_tv.setText("优质商家");

		// 首次启动时显示引导对话架
		if (mActivity.isFirstLaunch()) {
			HandPointDialog handpoint = new HandPointDialog(mActivity);
			handpoint.show();
			// The listener is attached after show(), and loading starts only once the hint dialog
			// closes.
			handpoint.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					initLoad();
				}
			});
		} else {
			initLoad();
		}
	}

	private void initLoad() {
		// If the activity has no menuList view, nothing is built or loaded and both adapters stay
		// null.
		mSlideListView = (ListView) mActivity.findViewById(R.id.menuList);
		if (mSlideListView != null) {
			// Both adapters must exist before onLoadCategory runs, because it and onLoadBranch
			// call notifyDataSetChanged on them.
			createSlideListView();
			createContentListView();
			onLoadCategory();
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	// List-Category
	void onLoadCategory() {
		// The spinner shows for the request and is hidden first in the callback, on success or
		// failure.
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();

		// The list is emptied and the adapter notified before the request, so stale categories are
		// not shown during the fetch.
		mCategoryList.clear();
		mSlideAdapter.notifyDataSetChanged();
		Category.getCategoryList(mCType, mCategoryList,
				new ObjectHttpResponseHandler() {
					@Override
					public void onResult(Boolean isSuccess, int statusCode,
							int len, Throwable throwable) {
						spinner.hide();
						if (isSuccess) {
							// An empty result loads no branches. Otherwise the list scrolls to its
							// first row, and branches for the current mPosition are reloaded from
							// offset 0.
							if (mCategoryList.size() > 0) {
								mSlideListView.setSelection(0);// scroll to top
								mSlideAdapter.notifyDataSetChanged();
								// get branch
								onLoadBranch(getCategoryId(), mOffset, 100,
										true);
							}
						} else {
							// Constant.Toast is given the failing status code.
							Constant.Toast(mActivity, statusCode);
						}
					}
				});
	}

	/**
	 * Asks for length branches of category cid starting at offset and appends them to mBranchList.
	 * With reload true the list is cleared and the offset passed in is replaced by 0. For example,
	 * after a first page of 100 rows a scroll asks from 100, and a reply of 37 rows moves mOffset
	 * to 137.
	 */
	void onLoadBranch(int cid, int offset, int length, Boolean reload) {
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();

		if (reload) {
			mBranchList.clear();
			mContentAdapter.notifyDataSetChanged();
			// Sets both the field and the parameter, so the request below starts at row 0.
			mOffset = offset = 0;
		}
		Branch.getBranchList(cid, offset, length, mBranchList,
				new ObjectHttpResponseHandler() {
					@Override
					public void onResult(Boolean isSuccess, int statusCode,
							int len, Throwable throwable) {
						spinner.hide();
						if (isSuccess) {
							// Only a non-empty page moves the offset. An empty page leaves it
							// unchanged, so the next scroll asks for the same offset again.
							if (len > 0)
								mOffset += len;// 记录这次命中的偏移
							else if (mBranchList.size() <= 0) {
								// The no-data toast appears only when the whole list is empty, not
								// when a later page comes back empty.
								Toast.makeText(mActivity,
										mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
							}
							// Notifies even after an empty page, since the adapter reads
							// mBranchList directly.
							mContentAdapter.notifyDataSetChanged();
						} else
							Constant.Toast(mActivity, statusCode);
					}
				});
	}

	/*---------------------------------------------------------------------------------------------------------------*/
	// 左侧大分类列表
	private void createSlideListView() {
		mSlideListView = (ListView) mActivity.findViewById(R.id.menuList);
		mSlideAdapter = new CategorySlideListAdapter(mActivity, mCategoryList);
		mSlideListView.setAdapter(mSlideAdapter);
		mSlideListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// mPosition is stored before notifying, so getView redraws the highlight
						// on the new row and getCategoryId picks that row's cid.
						mPosition = position;
						mSlideAdapter.notifyDataSetChanged();
						// get branch
						onLoadBranch(getCategoryId(), mOffset, 100, true);
					}
				});
		// Single-choice mode is set, but the visible highlight comes from mPosition in getView.
		mSlideListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * Draws each category row with a normal and a selected caption/background pair. It picks which
	 * background shows by comparing the row to the fragment's mPosition.
	 */
	public class CategorySlideListAdapter extends BaseAdapter {
		public ArrayList<Category> mList;
		private Activity activity;

		public class ViewHolder {
			public ImageView image;
			public ImageView image_selected;
			public LinearLayout background;
			public LinearLayout background_selected;
			public TextView caption;
			public TextView caption_selected;
		}

		public CategorySlideListAdapter(Activity context,
				ArrayList<Category> list) {
			mList = list;
			activity = context;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// Views are inflated and looked up only for a new row. A recycled row reuses the
			// ViewHolder stored in its tag.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater
						.inflate(R.layout.cat_slide_child_menu_item, null);

				holder = new ViewHolder();
				holder.caption = (TextView) v.findViewById(R.id.caption);
				holder.caption_selected = (TextView) v
						.findViewById(R.id.caption_selected);
				holder.background = (LinearLayout) v
						.findViewById(R.id.background);
				holder.background_selected = (LinearLayout) v
						.findViewById(R.id.background_selected);
				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();

			Category item = (Category) getItem(position);
			// Both captions get the same text so either background can show it. An empty or null
			// name hides both captions.
			if (!TextUtils.isEmpty(item.c_name)) {
				holder.caption.setText(item.c_name);
				holder.caption_selected.setText(item.c_name);
				holder.caption.setVisibility(View.VISIBLE);
				holder.caption_selected.setVisibility(View.VISIBLE);
			} else {
				holder.caption.setVisibility(View.GONE);
				holder.caption_selected.setVisibility(View.GONE);
			}

			// INVISIBLE rather than GONE keeps the hidden background's space in the layout.
			if (mPosition == position) {
				holder.background.setVisibility(View.INVISIBLE);
				holder.background_selected.setVisibility(View.VISIBLE);
			} else {
				holder.background.setVisibility(View.VISIBLE);
				holder.background_selected.setVisibility(View.INVISIBLE);
			}
			return v;
		}

	}

	/*---------------------------------------------------------------------------------------------------------------*/
	// 右侧商户内容列表
	private void createContentListView() {
		mPullRefreshListView = (PullToRefreshListView) mActivity
				.findViewById(R.id.contentList);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// 滚动到底部是装载新的命中
						// With no categories no page is asked for, because getCategoryId would index
						// an empty list.
						if (mCategoryList.size() > 0)
							onLoadBranch(getCategoryId(), mOffset, 100, false);
					}
				});

		// The adapter and the item-click listener go on the inner ListView returned by
		// getRefreshableView.
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// 侦听内容列表单击事件
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the tapped branch in a detail fragment with the tab bar hidden and pushes
				// it on the current tab.
				BianMinFuWuDetailFragment fragment = new BianMinFuWuDetailFragment();
                fragment.mbShowTabBar=false;
				fragment.mBranch = mBranchList.get(position-1); // 注意ListView从1开始，而DataList从0开始
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});
		mContentAdapter = new ContentListAdapter(mActivity, mBranchList);
		actualListView.setAdapter(mContentAdapter);
	}

	/**
	 * Binds each Branch to a row showing its name, address, like count and thumbnail, plus a call
	 * button.
	 */
	public class ContentListAdapter extends BaseAdapter {
		public ArrayList<Branch> mList;
		private Activity activity;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Thumbnails show p_01 while loading and are cached in memory and on disk by Universal
		 * Image Loader.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.p_01).cacheInMemory(true)
				.cacheOnDisk(true).build();

		public class ContentViewHolder {
			public ImageView image;
			public TextView title;
			public TextView content;
			public TextView recomends;
			public ImageView phoneCall;
		}

		public ContentListAdapter(Activity context, ArrayList<Branch> list) {
			mList = list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ContentViewHolder holder;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater
						.inflate(R.layout.youzhishangjia_content_list_item,
								null);

				holder = new ContentViewHolder();
				holder.title = (TextView) v.findViewById(R.id.title);
				holder.image = (ImageView) v
						.findViewById(R.id.cat_suiguo_preview);
				holder.content = (TextView) v.findViewById(R.id.content);
				holder.recomends = (TextView) v.findViewById(R.id.idRecommendCount);

				holder.phoneCall = (ImageView) v.findViewById(R.id.imageButtonPhoneCall);
				// The listener is set once per inflated row and reads the number from the button's
				// tag. getView rewrites that tag on every bind, so a recycled row dials the branch
				// it now shows.
				holder.phoneCall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String number = (String) v.getTag();
						mActivity.callPhone(number);
					}
				});

				v.setTag(holder);
			} else
				holder = (ContentViewHolder) v.getTag();

			Branch item = (Branch) getItem(position);
			holder.phoneCall.setTag(item.b_phone);
			holder.title.setText(item.b_name);
			holder.content.setText(item.b_address);
			// b_like is a String, so setText shows it as text rather than treating it as a
			// resource id.
			holder.recomends.setText( item.b_like);

			imageLoader.displayImage(item.b_smallimage, holder.image, options);

			return v;
		}

	}

	/**
	 * Turns the selected category's cid string into an int and returns -1 only when mPosition is
	 * -1. Integer.parseInt throws NumberFormatException for an empty or non-numeric cid, and get
	 * throws when mPosition is past the end of the list.
	 */
	public int getCategoryId() {
		int cid = -1;
		if(mPosition!=-1)
			cid = Integer.parseInt(mCategoryList.get(mPosition).cid);
		return cid;
	}

}
