/*
 * Pay-mode screen with five rows; row i stands for mode i + 1 and shows its check when selected.
 * Each onResume reattaches the row listeners, hides the fourth row when mIsHuoDao is false, and
 * labels the confirm button. In choose mode the button writes mPayMode back to the checkout
 * fragment and goes back; in payment mode it asks for the login password and pays on the server
 * for PAYMODE_JIFENZHIFU, pays on the server with no password for PAYMODE_HUODAOFUKUAN, and
 * otherwise hands the order to OnlinePay. Each result opens PaySuccessFragment, except WeChat,
 * whose result arrives later.
 */
package com.branevel.suiguo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.OrderHistory;
import com.branevel.suiguo.utils.AppUtils;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;

import billing.OnlinePay;

/**
 * 支付方式。mIsGoPayment 为 false 时只把选中的方式交回结算页(originalFragment)；
 * 为 true 时按选中的方式支付订单 mOrderTag。
 */
public class PayModeFragment extends BaseFragment {

	/**
	 * False for virtual orders; hides the fourth row.
	 */
	public boolean mIsHuoDao = true;
	/**
	 * Chooses between returning the mode to checkout and paying order mOrderTag.
	 */
	public boolean mIsGoPayment = false;
	public int mPayMode = Constant.PAYMODE_HUODAOFUKUAN;
	public String mSumPrice = "";
	public String mOrderTag = "";
	public String mOrderTitle = "";
	public String mOrderDescription = "";

	/**
	 * Both arrays are in mode order and must stay the same length: index i is mode i + 1, matching
	 * PaymodeCaptionList in the checkout screen.
	 */
	private static final int[] MODE_ROWS = { R.id.relativeLayout1, R.id.relativeLayout2, R.id.relativeLayout3,
			R.id.relativeLayout4, R.id.relativeLayout5 };
	private static final int[] MODE_CHECKS = { R.id.btnPaymode_JiFuBao, R.id.btnPaymode_WeiXin, R.id.btnPaymode_YinLian,
			R.id.btnPaymode_Card, R.id.btnPaymode_JiFen };

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_paymode, container, false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		((TextView) mActivity.findViewById(R.id.main_title)).setText("支付方式");
		for (int i = 0; i < MODE_ROWS.length; i++) {
			// Copied into a final local so each listener keeps its own mode.
			final int mode = i + 1;
			mActivity.findViewById(MODE_ROWS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPayMode = mode;
					showMode();
				}
			});
		}
		mActivity.findViewById(R.id.relativeLayout4).setVisibility(mIsHuoDao ? View.VISIBLE : View.GONE);
		// Runs before showMode, so the swapped mode is the one drawn and the one later written
		// back to checkout.
		if (!mIsHuoDao && mPayMode == Constant.PAYMODE_HUODAOFUKUAN) {
			mPayMode = Constant.PAYMODE_ZHIFUPAO;
		}
		showMode();

		TextView button = (TextView) mActivity.findViewById(R.id.btnSetPaymode);
		button.setText(mIsGoPayment ? "确认支付 " + mSumPrice + "元" : "确定");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsGoPayment) {
					((DingDanJieSuanFragment) originalFragment).mPayMode = mPayMode;
					mActivity.onBackPressed();
				} else if (mPayMode == Constant.PAYMODE_JIFENZHIFU) {
					askPassword();
				} else if (mPayMode == Constant.PAYMODE_HUODAOFUKUAN) {
					payByServer("");
				} else {
					payOnline();
				}
			}
		});
	}

	private void showMode() {
		for (int i = 0; i < MODE_CHECKS.length; i++) {
			// With mPayMode between 1 and 5 exactly one check is selected; any other value leaves
			// all five off.
			mActivity.findViewById(MODE_CHECKS[i]).setSelected(i + 1 == mPayMode);
		}
	}

	private void askPassword() {
		final EditText password = new EditText(mActivity);
		// Masks the typed password.
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(mActivity).setTitle("请输入登录密码").setView(password)
				.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sent as typed; cancel closes the dialog without paying.
						payByServer(password.getText().toString());
					}
				}).setNegativeButton(R.string.alert_cancel, null).show();
	}

	/**
	 * 积分支付和货到付款由服务器处理。
	 */
	private void payByServer(String password) {
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		// The same request serves both modes: the mode number says which, and the password is
		// empty for cash on delivery.
		OrderHistory.JifenDaohuoPay(Global.mUser.uid, Global.mUser.token, mOrderTag, String.valueOf(mPayMode), password,
				new ObjectHttpResponseHandler() {
					@Override
					public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
						spinner.hide();
						if (isSuccess) {
							showResult(true);
						} else if (statusCode == Constant.EC_FAIL_INSUFFICIENT_USER_POINT) {
							Toast.makeText(mActivity, getString(R.string.dingdan_insufficient_user_point), Toast.LENGTH_SHORT).show();
						} else if (statusCode == Constant.EC_FAIL_PASSWORD_NO_MATCH) {
							Toast.makeText(mActivity, getString(R.string.signin_password_no_match), Toast.LENGTH_SHORT).show();
						} else {
							Constant.Toast(mActivity, statusCode);
						}
					}
				});
	}

	/**
	 * 支付宝、微信、银联，支付结果通知地址为 app_pay_notify_url。
	 * 微信的结果由 WXPayEntryActivity 带回，MainActivity.onResume 显示。
	 */
	private void payOnline() {
		Toast.makeText(mActivity, getString(R.string.getting_prepayid), Toast.LENGTH_SHORT).show();
		String notifyUrl = AppUtils.getFullURL(Global.mSetting.app_pay_notify_url);
		if (mPayMode == Constant.PAYMODE_WEIXINZHIFU) {
			// WeChat reports its result later, so the order tag is kept globally for that screen
			// and no result page opens here.
			Global.orderTag = mOrderTag;
			OnlinePay.pay(mActivity, mPayMode, mOrderTag, mSumPrice, mOrderTitle, notifyUrl);
		} else {
			// For the other modes, the boolean returned by OnlinePay.pay decides the success or
			// failure page.
			showResult(OnlinePay.pay(mActivity, mPayMode, mOrderTag, mSumPrice, mOrderTitle, notifyUrl));
		}
	}

	private void showResult(boolean success) {
		PaySuccessFragment fragment = new PaySuccessFragment();
		fragment.mbShowTabBar = false;
		fragment.bSuccess = success;
		fragment.mOrderTag = mOrderTag;
		fragment.mPayMode = mPayMode;
		mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
	}
}
