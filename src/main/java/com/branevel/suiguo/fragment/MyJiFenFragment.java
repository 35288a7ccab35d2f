/*
 * Shows the user's points total and a paged list of points transactions, filtered by a segmented
 * control. Each resume runs createControl, which builds a new adapter, sets the listeners and then
 * calls onTypeCheck for the checked segment. onTypeCheck fills mTType and starts a reload.
 * onLoadTransaction fetches up to 100 rows from mOffset into a fresh page list and, if the answer
 * is still the latest, appends it to mTransactionList, which ContentListAdapter reads directly.
 * Scrolling to the last row asks for the next page with the same filter.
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
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.Transaction;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.SegmentedGroup;
import com.branevel.suiguo.widget.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyJiFenFragment extends BaseFragment {

	/**
	 * Put into the points field on every resume; it stays empty unless assigned before the view
	 * appears.
	 */
	public String mJifenValue = "";
	private PullToRefreshListView	mJifenListView;
	/**
	 * Offset of the next page. It is reset to 0 on each reload and advanced by the length of each
	 * accepted answer.
	 */
	private int						mOffset;
	private ContentListAdapter 		mContentAdapter;
	/**
	 * The adapter shares this list by reference. Each answer's rows are added to it, so clearing
	 * or filling it and then notifying the adapter keeps the rows in sync.
	 */
	private final ArrayList<Transaction> mTransactionList = new ArrayList<Transaction>();
	/**
	 * Type codes sent with every request. onTypeCheck rewrites them, and paging reuses them.
	 */
	private final ArrayList<String> mTType = new ArrayList<String>();
	/** Counts the loads; only the answer to the latest one is shown. */
	private int mLoad;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_myjifen, container, false);
	}

	@Override
	public boolean onBackPressed()
	{
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		TextView title = (TextView) mActivity.findViewById(R.id.main_title);
		title.setText("我的积分");
		
		createControl();
	}

	/**
	 * With bReload the list is emptied and the offset argument is replaced by 0, so the caller's
	 * offset only counts when paging. Each call shows its own wait dialog, which is hidden on any
	 * answer, stale or not.
	 */
	private void onLoadTransaction(ArrayList<String> t_type, int offset, int limit, Boolean bReload)
	{
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();

		if (bReload) {
			mTransactionList.clear();
			mContentAdapter.notifyDataSetChanged();
			offset = mOffset = 0;
		}

		// Example: a page request is load 3, and a segment switch then starts load 4. When the
		// page's answer arrives it sees 3 != 4 and is dropped, so its rows never mix into the new
		// filter's list.
		final int load = ++mLoad;
		final ArrayList<Transaction> page = new ArrayList<Transaction>();
		Transaction.GetTransactionList(Global.mUser.uid, Global.mUser.token, t_type, offset, limit, page, new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean success, int statusCode, int length, Throwable error) {
				spinner.hide();
				// A filter switched or a page asked for since then makes this answer stale.
				if (load != mLoad)
					return;

				if (success) {
					mTransactionList.addAll(page);
					// Example: a first answer with length 100 moves mOffset from 0 to 100, so the
					// next scroll asks from 100. An empty answer leaves the offset as it is and
					// warns only when no rows are shown at all.
					if (length > 0)
						mOffset += length;
					else if (mTransactionList.size() <= 0) {
						Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
					}
					mContentAdapter.notifyDataSetChanged();
				}
				else 
					Constant.Toast(mActivity, statusCode);
			}
		});
	}

	private void createControl()
	{
		TextView jifenStatus = (TextView) mActivity.findViewById(R.id.idJifenValue);
		if (jifenStatus != null) {
			jifenStatus.setText(mJifenValue);

			{
				mJifenListView = (PullToRefreshListView) mActivity.findViewById(R.id.jifenList);
				// A new adapter is made on each resume, but it always wraps the same
				// mTransactionList.
				mContentAdapter = new ContentListAdapter(mActivity, mTransactionList);
				
				ListView actualListView = mJifenListView.getRefreshableView();
				actualListView.setAdapter(mContentAdapter);
				// Each time the last row becomes visible, another 100 rows are requested from
				// mOffset with the current mTType, without a reload.
				mJifenListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						onLoadTransaction(mTType, mOffset, 100, false);
					}
				});
			}

			SegmentedGroup type = (SegmentedGroup) mActivity.findViewById(R.id.type);
    		type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
    			@Override
    			public void onCheckedChanged(RadioGroup group, int checkedId) {
    				onTypeCheck(checkedId);
    			}
    		});

    		// The load follows the checked segment: both types at first, and on a return the one
    		// the control still shows.
    		onTypeCheck(type.getCheckedRadioButtonId());
		}
	}

	/**
	 * idCompleted maps to code 6 and idCanceled to code 5. idProcessing or any other id, including
	 * -1 when no segment is checked, maps to both. Every call reloads from offset 0.
	 */
	protected void onTypeCheck(int resId) {
		mTType.clear();
		switch (resId) {
		case R.id.idCompleted:
			mTType.add(String.valueOf(6));
			break;
		case R.id.idCanceled:
			mTType.add(String.valueOf(5));
			break;
		case R.id.idProcessing:
		default:
			mTType.add(String.valueOf(5));
			mTType.add(String.valueOf(6));
			break;
		}

		onLoadTransaction(mTType, mOffset, 100, true);
	}

	/**
	 * Holds the fragment's list by reference, so it shows whatever rows the fragment has added
	 * once notifyDataSetChanged is called.
	 */
	public class ContentListAdapter extends BaseAdapter {
		private Activity activity;
		public ArrayList<Transaction> mList;

		public class ContentViewHolder {
			public TextView purchaseName;
			public TextView purchaseDate;
			public TextView jifenValue;
		}

		public ContentListAdapter(Activity a, ArrayList<Transaction> list) {
			mList = list;
			activity = a;
		}

		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row view together with its tagged holder, and inflates and looks up
		 * views only for new rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ContentViewHolder holder;

			if (vi == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.jifen_content_list_item, null);

				holder = new ContentViewHolder();
				holder.purchaseName = (TextView) vi.findViewById(R.id.purchaseName);
				holder.purchaseDate = (TextView) vi.findViewById(R.id.purchaseDate);
				holder.jifenValue = (TextView) vi.findViewById(R.id.jifenValue);
				vi.setTag(holder);
			}
			else {
				holder = (ContentViewHolder) vi.getTag();
			}

			Transaction transaction = (Transaction) getItem(position);
			holder.purchaseName.setText(transaction.label);

			// ttype must be a numeric string. Type 6 shows as a green gain with "+", and any other
			// type as a red deduction with "-".
			if (Integer.valueOf(transaction.ttype) != 6) {
				holder.jifenValue.setText("-" + transaction.t_mark);
				holder.jifenValue.setTextColor(getResources().getColor(R.color.red_error_color));
			}
			else {
				holder.jifenValue.setText("+" + transaction.t_mark);
				holder.jifenValue.setTextColor(getResources().getColor(R.color.green_ok_color));
			}

			// t_time is read as seconds and must be numeric. For example, 60 becomes 60000 ms,
			// which is then formatted as year-month-day hour:minute in the default time zone.
			Date date = new Date(Long.valueOf(transaction.t_time) * 1000);
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
			String strDate = dateformat.format(date);
			holder.purchaseDate.setText(strDate);

			return vi;
		}
	}
}
