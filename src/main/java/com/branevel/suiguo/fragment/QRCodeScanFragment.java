/*
 * Shows one purchased item and the QR code for one of its codes. The caller sets mProduct and
 * mPosition before the fragment resumes. onResume fills the picture, name and use period, then
 * asks QRCode for the code of the pocodes entry at mPosition. On success createControls loads the
 * QR image from the returned URL.
 */
package com.branevel.suiguo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.OrderProduct;
import com.branevel.suiguo.network.object.QRCode;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;

public class QRCodeScanFragment extends BaseFragment {

	/**
	 * Must be non-null at resume, and its pocodes must hold an entry at mPosition.
	 */
	public OrderProduct mProduct = null;
	public int			mPosition = 0;
	private QRCode		mQRCode = null;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public QRCodeScanFragment() {
		// Images are cached neither in memory nor on disk, and show a placeholder drawable while
		// loading.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.user_info_addphoto)
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.build();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_qrcode_scan, container, false);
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
		title.setText("扫码");
		
		ImageView imageView = (ImageView) mActivity.findViewById(R.id.idImage);
		// The same fixed cache query parameter is appended here and to the QR image URL.
		String url = mProduct.p_smallimage + "?cache=" + 13;
		imageLoader.displayImage(url, imageView, options);

		TextView textView = (TextView) mActivity.findViewById(R.id.idDesc);
		textView.setText(mProduct.p_name);

		textView = (TextView) mActivity.findViewById(R.id.idUsingPeriod);
		String usePeriod = DingDanJieSuanFragment.getUsePeriodString(mProduct.p_usestarttime, mProduct.p_useendtime);
		textView.setText(usePeriod);
		
		// A new QRCode is built on each resume with the current user's id and token, so every
		// return to this page fetches the code again.
		mQRCode = new QRCode(Global.mUser.uid, Global.mUser.token);
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();

		mQRCode.getQRCode(QRCode.VIRTUAL, mProduct.pocodes.get(mPosition).po_id, new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean success, int statusCode, int length, Throwable error) {
				spinner.hide();

				if (success)
					createControls();
				else 
					Constant.Toast(mActivity, statusCode);
			}
		});
	}

	protected void createControls()
	{
		ImageView qrCode = (ImageView) mActivity.findViewById(R.id.idQRCode);
		// If the view is not found, for example because another layout is showing when the answer
		// arrives, nothing is loaded.
		if (qrCode != null) {
			String url = mQRCode.qrimageurl + "?cache=" + 13;
			imageLoader.displayImage(url, qrCode, options);
		}
	}
}
