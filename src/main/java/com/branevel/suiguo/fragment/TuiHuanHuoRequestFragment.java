/*
 * Shows a form for requesting a return on one order. mOrderHistory must be set by the caller
 * before the fragment resumes, since createControl reads its price at once. Submitting copies the
 * reason text onto the order and calls ReturnOrder with the current user's uid and token. Success
 * leaves the screen; failure shows a specific message for four known status codes, or a generic
 * toast for any other code.
 */
package com.branevel.suiguo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.OrderHistory;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;

public class TuiHuanHuoRequestFragment extends BaseFragment {
	/**
	 * Assigned by the order list before this fragment is pushed. If it is null, createControl
	 * fails while reading price.
	 */
	public OrderHistory mOrderHistory;
	private EditText mReasonTuiHuan;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tuihuanhuorequest,
				container, false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		TextView title = (TextView) mActivity.findViewById(R.id.main_title);
		title.setText("退换货");
		createControl();
	}

	private void createControl() {
		mReasonTuiHuan = (EditText) mActivity
				.findViewById(R.id.idReasonTuiHuan);
		TextView idMoney = (TextView) mActivity.findViewById(R.id.idMoney);
		// The price string is shown as it is, after a currency sign, with no number formatting.
		idMoney.setText("￥" + mOrderHistory.price);

		Button btnSubmit = (Button) mActivity.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A new spinner is made per click, and the callback hides it before any branching.
				final WaitDialog spinner = new WaitDialog(mActivity);
				spinner.show();

				// The reason is written onto the order object because ReturnOrder takes only the
				// user's id and token. The value stays on that object even if the request fails.
				mOrderHistory.reason = mReasonTuiHuan.getText().toString();

				mOrderHistory.ReturnOrder(Global.mUser.uid,
						Global.mUser.token, new ObjectHttpResponseHandler() {
							@Override
							public void onResult(final Boolean isSuccess,
									final int statusCode, final int returnLen,
									final Throwable throwable) {
								spinner.hide();

								if (isSuccess) {
									// Going back returns to the order list, whose onResume reloads
									// the orders.
									mActivity.onBackPressed();
								} else {
									// Four known status codes map to their own string resources.
									// Any other code goes to the Toast overload that takes a
									// status code.
									switch (statusCode) {
									case Constant.EC_FAIL_NO_FOUND_ORDER:
										Constant.Toast(
												mActivity,
												mActivity
														.getString(R.string.refund_no_found_order));
										break;
									case Constant.EC_FAIL_PROGRESSING_ORDER:
										Constant.Toast(
												mActivity,
												mActivity
														.getString(R.string.refund_progressing_order));
										break;
									case Constant.EC_FAIL_COMPLETED_ORDER:
										Constant.Toast(
												mActivity,
												mActivity
														.getString(R.string.refund_completed_order));
										break;
									case Constant.EC_FAIL_REQUESTED_ORDER:
										Constant.Toast(
												mActivity,
												mActivity
														.getString(R.string.refund_requested_order));
										break;
									default:
										Constant.Toast(mActivity, statusCode);
										break;
									}
								}
							}
						});
			}
		});
	}
}
