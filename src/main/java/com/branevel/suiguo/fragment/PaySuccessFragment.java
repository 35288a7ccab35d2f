/*
 * Shows the result of a payment and the ways out of it. bSuccess, read when the view is created,
 * picks the success or failure layout. On resume, a success first fetches the order details for
 * mOrderTag into mOrderHistory, and createControl then fills the text fields from it. The failure
 * path skips the fetch and only wires the OK button, which clears the tab history and opens the
 * order list.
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
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.OrderHistory;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;

public class PaySuccessFragment extends BaseFragment {

	/**
	 * GetOrderDetail fills this object in place. createControl treats a null p_type as meaning no
	 * details arrived.
	 */
	public OrderHistory		mOrderHistory = new OrderHistory();
	/**
	 * Must be set before the view is created. onCreateView picks the layout from it, and
	 * createControl looks up views that exist only in that layout.
	 */
	public boolean 			bSuccess = true;
	public String 			mOrderTag = "";
	/**
	 * Only PAYMODE_HUODAOFUKUAN changes the success headline; any other mode shows the payment
	 * headline.
	 */
	public int				mPayMode = Constant.PAYMODE_ZHIFUPAO;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(bSuccess ? R.layout.fragment_pay_success : R.layout.fragment_pay_fail, container, false);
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
		title.setText("支付结果");

		mActivity.mLeftBtn.setVisibility(View.INVISIBLE);
		setDefaultMainTitleLayout();

		// On success, the order details are fetched before createControl so the fields can be
		// filled from mOrderHistory. If the fetch fails, createControl still runs: the payment
		// stands, so the order tag and the buttons are set and the detail rows stay empty.
		if (bSuccess) {
			WaitDialog spinner = new WaitDialog(mActivity);
			spinner.show();

			mOrderHistory.GetOrderDetail(Global.mUser.uid, Global.mUser.token, mOrderTag, new ObjectHttpResponseHandler() {
				@Override
				public void onResult(Boolean success, int statusCode, int length, Throwable error) {
					spinner.hide();

					if (!success)
						Constant.Toast(mActivity, statusCode);
					createControl();
				}
			});
		}
		else {
			createControl();
		}
	}

	protected void createControl()
	{
		if (bSuccess) {
			if (mPayMode == Constant.PAYMODE_HUODAOFUKUAN) {
				((TextView) mActivity.findViewById(R.id.textView1)).setText("提交成功");
			}
			else {
				((TextView) mActivity.findViewById(R.id.textView1)).setText("支付成功");
			}

			((TextView) mActivity.findViewById(R.id.txtOrderTag)).setText(mOrderTag);
			if (mOrderHistory.p_type == null) {
				// The order's details did not arrive: these rows and the price stay empty.
			}
			else if (mOrderHistory.isVirtualProduct()) {
				((TextView) mActivity.findViewById(R.id.txtName)).setText(mOrderHistory.receivername);
				mActivity.findViewById(R.id.labelAddressViewLayout).setVisibility(View.GONE);
			}
			else if (mOrderHistory.isSelfSending()) {	// 自提
				((TextView) mActivity.findViewById(R.id.txtName)).setText(mOrderHistory.receivername);
				((TextView) mActivity.findViewById(R.id.labelAddressView)).setText("分售点 :");
				((TextView) mActivity.findViewById(R.id.txtAddress)).setText(mOrderHistory.stoname);
			}
			else {
				((TextView) mActivity.findViewById(R.id.txtName)).setText(mOrderHistory.realname);
				((TextView) mActivity.findViewById(R.id.labelAddressView)).setText("地　址 :");
				((TextView) mActivity.findViewById(R.id.txtAddress)).setText("燕郊开发区" +
						mOrderHistory.district + mOrderHistory.address);
			}
			// The price is shown with a yuan suffix only when the answer carried one.
			if (mOrderHistory.price != null)
				((TextView) mActivity.findViewById(R.id.txtPrice)).setText(mOrderHistory.price + "元");
		}

		// Runs for both outcomes, before any button is pressed.
		mActivity.clearTabHistory(1);

		Button btnOK = (Button) mActivity.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On success the history is cleared with the second flag set. On failure it is
				// cleared without it, and the order list is pushed onto the current tab, just as
				// the order-list button does on success.
				if (bSuccess)
					mActivity.clearTabHistory(false, true);
				else {
					mActivity.clearTabHistory(false, false);
					MyDingDanFragment fragment = new MyDingDanFragment();
					mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
				}
			}
		});

		// The order-list button is looked up and wired only on success, so the failure layout is
		// never searched for it.
		if (bSuccess) {
			Button btnGoMyDingDan = (Button) mActivity.findViewById(R.id.btnGoMyDingDan);
			btnGoMyDingDan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.clearTabHistory(false, false);
					MyDingDanFragment fragment = new MyDingDanFragment();
					mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
				}
			});
		}
	}
}
