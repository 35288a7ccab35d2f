/*
 * Shows the reviews of one product. onResume fills the header (score, reviewer count, star bar)
 * from the Product given to setProduct, binds a new FeedBackAdapter to the list, then calls
 * onLoadRecommend. That method clears mRecommendList, asks the server for the product's reviews
 * with that same list passed in, and on success tells the adapter to redraw. The adapter reads
 * mRecommendList directly, so that list is the state the loader and the adapter share.
 */
package com.branevel.suiguo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.Product;
import com.branevel.suiguo.network.object.Recommend;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.widget.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeedBackFragment extends BaseFragment {
	/**
	 * Must be set through setProduct before the fragment resumes, because onResume and
	 * onLoadRecommend read its fields with no null check.
	 */
	private Product mProduct;
	private final ArrayList<Recommend> mRecommendList = new ArrayList<Recommend>();
    private FeedBackAdapter mAdapter;
    private ListView mListView;
    public interface HolderClickListener {
        public void onHolderClick();
    }
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_feedback, container, false);
	}
    @Override
    public boolean onBackPressed() {
        return false;
    }
    @Override
    public void onResume(){
    	super.onResume();
    	// Views are found on the activity, not on this fragment's own view. A new adapter is bound
    	// on every resume, so each return to this screen reloads the reviews.
    	TextView title = (TextView)mActivity.findViewById(R.id.main_title);
    	title.setText("商品评价");
    	TextView viewNumber = (TextView)mActivity.findViewById(R.id.idStarNum);
    	viewNumber.setText(String.valueOf(mProduct.p_recommend));
    	TextView viewPercent = (TextView)mActivity.findViewById(R.id.idPercent);
    	viewPercent.setText(mProduct.p_recommendcount + "人");
    	RatingBar ratingBarPinlun = (RatingBar)mActivity.findViewById(R.id.ratingBarPinlunFeedBack);
    	// The product score is used unscaled here, unlike the per-review marks in getView, which
    	// are divided by 20.
    	ratingBarPinlun.setRating(mProduct.p_recommend.floatValue());
    	mListView = (ListView)mActivity.findViewById(R.id.idFeedBackList);
    	mAdapter = new FeedBackAdapter();
    	mListView.setAdapter(mAdapter);
    	onLoadRecommend();
    }

    public void onLoadRecommend(){
        // The wait dialog is hidden in the callback whether the request succeeds or fails. On
        // failure Constant.Toast reports statusCode and the list stays as it was cleared.
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        // Cleared before the request so the response replaces what an earlier visit loaded instead
        // of adding to it.
        mRecommendList.clear();
        Recommend.GetRecommendList(mProduct.pid, mRecommendList, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int len, Throwable throwable) {
                spinner.hide();
                if(isSuccess){
                    mAdapter.notifyDataSetChanged();
                }else{
                    Constant.Toast(mActivity, statusCode);
                }
            }
        });
    }
    public void setProduct(Product curProduct){
        mProduct = curProduct;
    }
    public class FeedBackAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRecommendList== null ? 0 : mRecommendList.size();
        }
        @Override
        public Object getItem(int position) {
            return mRecommendList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // Rows are recycled. A row is inflated and its views cached in a ViewHolder tag only
            // when convertView is null; otherwise the cached holder is reused and every field is
            // overwritten for the new position.
            if (v == null) {
                LayoutInflater li = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.feedback_list_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) v.findViewById(R.id.idName);
                holder.time = (TextView) v.findViewById(R.id.idTime);
                holder.rating = (RatingBar) v.findViewById(R.id.ratingBarPinlunFeedBackList);
                holder.comment = (TextView) v.findViewById(R.id.idComment);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            Recommend node = (Recommend) getItem(position);
            holder.name.setText(getName(node.user_name));
            holder.time.setText(getTime(node.updatetime));
            // Marks are on a 0 to 100 scale and the bar shows 0 to 5 stars, so a mark of 80 shows
            // as 4.0 stars.
            holder.rating.setRating(node.mark.floatValue() / 20.0f);
            holder.comment.setText(node.comment);
            return v;
        }
        /**
         * Masks a reviewer name by keeping at most its first two characters: "abcd" becomes
         * "ab***" and "a" becomes "a***".
         */
        public String getName(String name){
        	if(name.length() > 2){
        		name = name.substring(0, 2);
        	}
        	return name + "***";
        }
        /**
         * Reads the string as whole seconds since the epoch and multiplies by 1000 for Date's
         * milliseconds. The result is formatted as year-month-day in the default time zone.
         * Long.valueOf throws NumberFormatException if the string is not a number.
         */
        public String getTime(String time){
        	
        	Date date = new Date(Long.valueOf(time) * 1000);
        	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        	return format.format(date);
        }
        public void SetOnSetHolderClickListener(HolderClickListener listener){

        }

        /**
         * Holds the four views of one row so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView name;
            public TextView time;
            public RatingBar rating;
            public TextView comment;
        }
    }
}
