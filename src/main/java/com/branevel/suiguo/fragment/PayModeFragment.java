package com.branevel.suiguo.fragment;

/**
 * 选择支付方式并支付
 */
public class PayModeFragment extends BaseFragment {

	public boolean mIsHuoDao = true;
	public boolean mIsGoPayment = false;
	public int mPayMode = 0;
	public String mSumPrice = "";
	public String mOrderTag = "";
	public String mOrderTitle = "";
	public String mOrderDescription = "";
}
