/*
 * Common base for the app's fragments, holding the host MainActivity and public flags for the
 * shared title bar and tab bar. mActivity is assigned only in onActivityCreated, so subclasses use
 * it from onResume onward, not in onCreate. That same step resets the title bar to its default
 * look.
 */
package com.branevel.suiguo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.branevel.suiguo.R;
import com.branevel.suiguo.activity.MainActivity;

public class BaseFragment extends Fragment {
	public MainActivity  mActivity;
	/**
	 * Public flags set by whoever creates the fragment. For example, AddressListFragment clears
	 * mbShowTabBar and mbShowRightBtn before pushing an AddressAddFragment.
	 */
	public Boolean	mbShowTabBar = true;
    public Boolean  mbShowLeftBtn = true;
    public Boolean  mbShowRightBtn = false;
    
    /**
     * The fragment that opened this one. AddressListFragment casts it to DingDanJieSuanFragment in
     * selection mode.
     */
    public BaseFragment originalFragment = null;
    public Boolean mIsCategory = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (MainActivity)getActivity();
        setDefaultMainTitleLayout();
    }
	
	/**
	 * Hides the search views and the right button, shows the title with no background, and hides
	 * the badge only if it exists. Subclasses then show what they need in onResume.
	 */
	public void setDefaultMainTitleLayout() {
        mActivity.findViewById(R.id.idTitleBar).setBackgroundResource(R.color.top_bar_color);
	    mActivity.findViewById(R.id.main_search_layout).setVisibility(View.GONE);
	    mActivity.findViewById(R.id.searchBarlayout).setVisibility(View.GONE);
	    mActivity.findViewById(R.id.rightBtn_layout).setVisibility(View.INVISIBLE);
	    mActivity.findViewById(R.id.topBarSeperate).setVisibility(View.VISIBLE);
        mActivity.mRightBtn.setVisibility(View.INVISIBLE);
	    TextView mainTitle = (TextView)mActivity.findViewById(R.id.main_title);
	    mainTitle.setVisibility(View.VISIBLE);
	    mainTitle.setBackground(null);
	    
	    if (mActivity.mBadgeForRightBtn != null) {
	    	mActivity.mBadgeForRightBtn.hide();
	    }
	}
	
	/**
	 * Default hooks that subclasses may override; the back hook returns false and the result hook
	 * does nothing.
	 */
	public boolean onBackPressed() { return false; }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
