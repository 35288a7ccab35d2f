/*
 * Shows a two-pane store picker. The left list holds the store categories from
 * mBeforeFragment.mStoreList.data, and the right list holds the stores of the category at
 * mPosition. mPosition is the state both panes share: the left adapter highlights the row equal to
 * it, and a click on the right pane looks up stores inside that category. mBeforeFragment must be
 * set, with its store list loaded, before this fragment resumes. Picking a store writes its stoid
 * back into mBeforeFragment.mSelectedStoreId and then leaves through the activity's back handling.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.content.Context;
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

import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.Store;
import com.branevel.suiguo.network.object.StoreCategory;

import java.util.ArrayList;

public class StoreListFragment extends BaseFragment {
	private ListView mSlideListView;
	private ListView mContentListView;
	private CategorySlideListAdapter mSlideAdapter;
	private ContentListAdapter mContentAdapter;
	public int mOffset;
	public int mCType = 3;
	/**
	 * Supplies the categories and stores and receives the chosen store id. It is read on every
	 * resume, so it has to be assigned before the fragment is shown.
	 */
	public DingDanJieSuanFragment mBeforeFragment = null;
	/**
	 * Index into mBeforeFragment.mStoreList.data of the category shown in the right pane. It
	 * starts at 0.
	 */
	public int mPosition = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_storelist, container,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		TextView title = (TextView) mActivity.findViewById(R.id.main_title);
		title.setText("自提点");
		// Runs on every resume, so the views are looked up again and fresh adapters are built each
		// time the fragment returns to the screen.
		initLoad();
	}

	private void initLoad() {
		// The slide list is built first, but its adapter reads mPosition only when rows are drawn.
		// The category chosen later in createContentListView therefore still decides which row is
		// highlighted.
		createSlideListView();
		createContentListView();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	private void createSlideListView() {
		mSlideListView = (ListView) mActivity.findViewById(R.id.menuList);
		mSlideAdapter = new CategorySlideListAdapter(mActivity,
				mBeforeFragment.mStoreList.data);
		mSlideListView.setAdapter(mSlideAdapter);
		mSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The slide list is redrawn so the highlight moves to the clicked row. The content
				// adapter is then pointed at that category's own store list rather than a copy of
				// it.
				mPosition = position;
				mSlideAdapter.notifyDataSetChanged();
				mContentAdapter.mList = mBeforeFragment.mStoreList.data
						.get(mPosition).stores;
				mContentAdapter.notifyDataSetChanged();
			}
		});
		mSlideListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	private void createContentListView() {
		// When a store id is already held, the right pane opens on the category that contains it
		// instead of the first one.
		if (mBeforeFragment.mSelectedStoreId != "") {
			mPosition = getInitPosition();
		}
		mContentListView = (ListView) mActivity.findViewById(R.id.contentList);
		mContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts stores within the category at mPosition, so the store is looked
				// up through that category.
				mBeforeFragment.mSelectedStoreId = mBeforeFragment.mStoreList.data
						.get(mPosition).stores.get(position).stoid;
				// Returns to the previous screen, which can then read the new mSelectedStoreId.
				mActivity.onBackPressed();
			}
		});
		mContentAdapter = new ContentListAdapter(mActivity,
				mBeforeFragment.mStoreList.data.get(mPosition).stores);
		mContentListView.setAdapter(mContentAdapter);
	}

	/**
	 * Scans categories in order, and each category's stores, for a stoid equal to the selected id.
	 * It returns the first matching category's index, or 0 when nothing matches. Example:
	 * categories A{s1,s2} and B{s3} with "s3" selected give 1. If the same id sits in two
	 * categories, the earlier one wins.
	 */
	private int getInitPosition() {
		for (int i = 0; i < mBeforeFragment.mStoreList.data.size(); i++) {
			StoreCategory cat = mBeforeFragment.mStoreList.data.get(i);
			for (int j = 0; j < cat.stores.size(); j++) {
				Store sto = cat.stores.get(j);
				if (sto.stoid.equals(mBeforeFragment.mSelectedStoreId)) {
					return i;
				}
			}
		}

		return 0;
	}

	public class CategorySlideListAdapter extends BaseAdapter {
		public ArrayList<StoreCategory> mList;
		private Activity activity;

		public CategorySlideListAdapter(Activity context,
				ArrayList<StoreCategory> list) {
			mList = list;
			activity = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			// Inflates a row only when no recycled view is given, and caches its child views in
			// the tag so later binds skip findViewById.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.cat_slide_child_menu_item, null);

				holder = new ViewHolder();
				holder.caption = (TextView) v.findViewById(R.id.caption);
				holder.caption_selected = (TextView) v
						.findViewById(R.id.caption_selected);

				holder.background = (LinearLayout) v
						.findViewById(R.id.background);
				holder.background_selected = (LinearLayout) v
						.findViewById(R.id.background_selected);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			StoreCategory category = (StoreCategory) getItem(position);
			// TextUtils.isEmpty is true for null as well as "", so an unnamed category hides both
			// captions.
			if (!TextUtils.isEmpty(category.name)) {
				holder.caption.setText(category.name);
				holder.caption_selected.setText(category.name);
				holder.caption.setVisibility(View.VISIBLE);
				holder.caption_selected.setVisibility(View.VISIBLE);
			} else {
				holder.caption.setVisibility(View.GONE);
				holder.caption_selected.setVisibility(View.GONE);
			}

			// The selected row swaps which background shows. INVISIBLE keeps the hidden
			// background's space, so the row height does not change between states.
			if (mPosition == position) {
				holder.background.setVisibility(View.INVISIBLE);
				holder.background_selected.setVisibility(View.VISIBLE);
			} else {
				holder.background.setVisibility(View.VISIBLE);
				holder.background_selected.setVisibility(View.INVISIBLE);
			}

			return v;
		}

		@Override
		public int getCount() {
			// A null list gives an empty list view instead of an exception.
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

		public class ViewHolder {
			public ImageView image;
			public ImageView image_selected;

			public TextView caption;
			public TextView caption_selected;

			public LinearLayout background;
			public LinearLayout background_selected;
		}
	}

	public class ContentListAdapter extends BaseAdapter {
		public ArrayList<Store> mList;
		private Activity activity;

		public ContentListAdapter(Activity context, ArrayList<Store> list) {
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
				v = inflater.inflate(R.layout.storelist_content_list_item, null);

				holder = new ContentViewHolder();
				holder.content = (TextView) v.findViewById(R.id.content);
				holder.btnCheck = (ImageView) v.findViewById(R.id.btnCheck);
				holder.btnUnCheck = (ImageView) v.findViewById(R.id.btnUnCheck);

				v.setTag(holder);
			} else {
				holder = (ContentViewHolder) v.getTag();
			}

			Store store = (Store) getItem(position);
			holder.content.setText(store.stoaddress);
			// A check mark appears only on the store whose stoid equals
			// mBeforeFragment.mSelectedStoreId. Every other row shows the unchecked image.
			if (store.stoid.equals(mBeforeFragment.mSelectedStoreId)) {
				holder.btnCheck.setVisibility(View.VISIBLE);
				holder.btnUnCheck.setVisibility(View.INVISIBLE);
			} else {
				holder.btnCheck.setVisibility(View.INVISIBLE);
				holder.btnUnCheck.setVisibility(View.VISIBLE);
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
			public TextView content;
			public ImageView btnCheck;
			public ImageView btnUnCheck;
		}
	}
}
