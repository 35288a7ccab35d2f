/*
 * Shows the delivery name, phones and address of one order, read-only, with an OK button that goes
 * back. mOrderHistory must be set before the fragment resumes, because onResume calls
 * createControl, which reads it without a null check.
 */
package com.branevel.suiguo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.OrderHistory;

public class AddressViewFragment extends BaseFragment {
	public OrderHistory  mOrderHistory;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_address_view, container, false);
	}
	
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    TextView viewTitle = (TextView)mActivity.findViewById(R.id.main_title);
		viewTitle.setText("收货地址");

        createControl();
	}
	
	private TextView idName;
	private TextView idPhone;
	private TextView idFixPhone;
	private TextView idAddressDetail;
	private TextView idArea;
	
	/**
	 * The name view is used to check that the layout is present. When it is missing, none of the
	 * other views are looked up or filled.
	 */
	private void createControl() {
		idName = (TextView)mActivity.findViewById(R.id.idName);
		if (idName != null) {
            idName.setText(mOrderHistory.realname);
            
            idPhone = (TextView)mActivity.findViewById(R.id.idPhone);
            idPhone.setText(mOrderHistory.handphone);
            
            idFixPhone = (TextView)mActivity.findViewById(R.id.idFixPhone);
            idFixPhone.setText(mOrderHistory.phone);
            
            idAddressDetail = (TextView)mActivity.findViewById(R.id.idAddressDetail);
            // The district appears twice: here after the address prefix string, and alone in
            // idArea.
            idAddressDetail.setText(mActivity.getString(R.string.prefix_district_address) + " " + mOrderHistory.district + " " + mOrderHistory.address);
            
            idArea = (TextView)mActivity.findViewById(R.id.idArea);
            idArea.setText(mOrderHistory.district);
            
            Button btnOK = (Button)mActivity.findViewById(R.id.btnOK);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	mActivity.onBackPressed();
                }
            });
		}
	}
}
