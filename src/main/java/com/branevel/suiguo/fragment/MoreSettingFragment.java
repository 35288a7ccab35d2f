/*
 * Builds the settings page: on every resume it looks views up through the host activity and
 * attaches handlers for logout, back, calling the service phone, clearing the cache and opening
 * three web pages. The phone number and page paths are read straight from Global.mSetting without
 * a null check, so that object has to be set before this fragment resumes. The cache label is
 * filled by getCacheValue from Global.getCacheSize and measured again after each
 * Global.deleteCache.
 */
package com.branevel.suiguo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevel.suiguo.R;
import com.branevel.suiguo.utils.AppUtils;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;

public class MoreSettingFragment extends BaseFragment {
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_more_setting, container, false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Views are found with mActivity.findViewById rather than on this fragment's own view, so
		// these ids must exist somewhere in the activity's current layout; listeners are attached
		// again on every resume.
		Button BtnBack = (Button) mActivity.findViewById(R.id.btnBackRegister);
		BtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.logOut();
			}
		});
		
		// OK hands control to the activity's own back handling.
		Button BtnOK = (Button) mActivity.findViewById(R.id.btnOK);
		BtnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});
		
		((TextView) mActivity.findViewById(R.id.main_title)).setText("更多");

		LinearLayout idClientPhone = (LinearLayout) mActivity.findViewById(R.id.idClientPhone);
		idClientPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.callPhone(Global.mSetting.app_service_phone);
			}
		});
		
		TextView idPhoneNumber = (TextView) mActivity.findViewById(R.id.idPhoneNumber);
		idPhoneNumber.setText(Global.mSetting.app_service_phone);
		
		// Declared final because the clear-cache listener below writes to it.
		final TextView idClearCacheValue = (TextView) mActivity.findViewById(R.id.idClearCacheValue);
		idClearCacheValue.setText(getCacheValue(Global.getCacheSize(mActivity)));
		
		LinearLayout idClearCache = (LinearLayout) mActivity.findViewById(R.id.idClearCache);
		idClearCache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The size is measured again after deleting rather than set to zero, so the label
				// shows whatever the delete left behind.
				Global.deleteCache(mActivity);
				idClearCacheValue.setText(getCacheValue(Global.getCacheSize(mActivity)));
			}
		});
		
		LinearLayout idChangePhoneNumber = (LinearLayout) mActivity.findViewById(R.id.idChangePhoneNumber);
		idChangePhoneNumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		LinearLayout idVersionInformation = (LinearLayout) mActivity.findViewById(R.id.idVersionInformation);
		idVersionInformation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		TextView idVersion = (TextView) mActivity.findViewById(R.id.idVersion);
		// The version name is looked up by this app's own package name and shown with a leading
		// "V".
		String currentVersionStr = AppUtils.getAppVersion(mActivity, mActivity.getPackageName());
		idVersion.setText("V" + currentVersionStr);
		
		LinearLayout idAboutUs = (LinearLayout) mActivity.findViewById(R.id.idAboutUs);
		idAboutUs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.gotoWebView("", "关于我们", Global.mSetting.aboutus_path, false);
			}
		});
		
		LinearLayout idDeliveryInstruction = (LinearLayout) mActivity.findViewById(R.id.idDeliveryInstruction);
		idDeliveryInstruction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.gotoWebView("", "配送说明", Global.mSetting.aboutshipping_path, false);
			}
		});
		
		LinearLayout idExchangeInstruction = (LinearLayout) mActivity.findViewById(R.id.idExchangeInstruction);
		idExchangeInstruction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.gotoWebView("", "退换货说明", Global.mSetting.aboutreturn_path, false);
			}
		});
	}

	/**
	 * Formats a byte count with integer division, so fractions are dropped: a size of 3 × _1M plus
	 * a few bytes gives "3M", and a value no larger than _1K is returned as a bare number with no
	 * unit.
	 */
	private String getCacheValue(long cacheSize) {
		String retStr;
		// The comparisons are strict, so a size exactly equal to _1M falls to the K branch.
		if(cacheSize > Constant._1M)
			retStr = String.valueOf(cacheSize / Constant._1M) + "M";
		else if (cacheSize > Constant._1K)
			retStr = String.valueOf(cacheSize / Constant._1K) + "K";
		else retStr = String.valueOf(cacheSize);
		return retStr;
	}
}
