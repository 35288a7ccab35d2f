/*
 * Runs the registration screen: each onResume hides the tab bar, stores the five input fields and
 * wires two buttons. The request-code button checks only the phone length, then starts the
 * VerifyButton countdown and asks User.GetCheckCode for a register-type code, showing a toast for
 * each status. The sign-up button runs isVerifyForSignUp, which repeats the phone check and then
 * checks code, password, confirmation and promo code, leaving any failure text in errMsg. Valid
 * input goes to User.Signup with Global.mUser; on success it logs in, fetches user info and goes
 * back, as the sign-in screen does.
 */
package com.branevel.suiguo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.StringHttpResponseHandler;
import com.branevel.suiguo.network.object.User;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.VerifyButton;
import com.branevel.suiguo.widget.WaitDialog;

/**
 * 用于实现注册界面的Fragment类
 */

public class UserSignUpFragment extends BaseFragment {

	/**
	 * Public fields filled in onResume; they stay null before the first resume.
	 */
	public EditText idPhone;
	public EditText idCheckCode;
	public EditText idPassword;
	public EditText idPasswordConfirm;
	public EditText idTuiguangma;

	/**
	 * Written only by the two verify methods when they fail, and shown by whichever click handler
	 * called them.
	 */
	public String errMsg;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_signup, container, false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 隐藏tabbar
		mActivity.onShowTabBar(false);

		// 标题栏显示
		TextView main_title = (TextView) mActivity.findViewById(R.id.main_title);
		main_title.setText("注册");

		// 找到界面中的控件，保存到成员变量中
		idPhone = (EditText) mActivity.findViewById(R.id.idPhone);
		idCheckCode = (EditText) mActivity.findViewById(R.id.idCheckCode);
		idPassword = (EditText) mActivity.findViewById(R.id.idPassword);
		idPasswordConfirm = (EditText) mActivity.findViewById(R.id.idPasswordConfirm);
		idTuiguangma = (EditText) mActivity.findViewById(R.id.idTuiguangma);

		// 点击注册按钮的时候提交注册
		View signUp = mActivity.findViewById(R.id.idSignUplinearLayout);
		signUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full check also covers the phone rule, so a bad phone blocks sign-up as well
				// as the code request.
				if (isVerifyForSignUp()) {
					// 注册按钮被单击，要显示一个spinner
					final WaitDialog spinner = new WaitDialog(mActivity);
					// Hidden in every reply branch below, on both the sign-up reply and the
					// user-info reply.
					spinner.show();

					// Arguments go in the order phone, password, check code, promo code, then
					// Global.mUser, which login and GetUserInfo use afterwards.
					User.Signup(idPhone.getText().toString(), idPassword.getText().toString(),
							 idCheckCode.getText().toString(), idTuiguangma.getText().toString(), Global.mUser,
								new ObjectHttpResponseHandler() {
								@Override
								public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
									// 处理返回值
									if (isSuccess) {	
										// 注册成功，登入
										mActivity.login(Global.mUser);
										// 登入成功后，要获取用户信息
										Global.mUser.GetUserInfo(new ObjectHttpResponseHandler() {
												@Override
												public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
													// 获取用户信息后，关闭wait对话框
													spinner.hide();
													// 获取用户信息后
													if (isSuccess) {
														// 登入成功，退回上一级界面
														mActivity.onBackPressed();
													}
													else {
														// 错误码描述
														Constant.Toast(mActivity, statusCode);
													}
												}
										});		
									}
									else {
										spinner.hide();   //  关闭spinner
										// 错误码描述
										switch (statusCode) {
											// Known sign-up failures get their own strings; any
											// other code goes to Constant.Toast.
											case Constant.EC_SMS_TIMEOUT_ERROR:
												Toast.makeText(mActivity, mActivity.getString(R.string.sms_timeout_error), Toast.LENGTH_SHORT).show();
												break;
											case Constant.EC_SMS_NO_MACTH_ERROR:
												Toast.makeText(mActivity, mActivity.getString(R.string.sms_no_macth_error), Toast.LENGTH_SHORT).show();
												break;
											case Constant.EC_CONFLICT_NAME:
												Toast.makeText(mActivity, mActivity.getString(R.string.name_conflict_error), Toast.LENGTH_SHORT).show();
												break;
											case Constant.EC_CONFLICT_PHONE:
												Toast.makeText(mActivity, mActivity.getString(R.string.phone_conflict_error), Toast.LENGTH_SHORT).show();
												break;
											case Constant.EC_UNKNOWN_ERR:
												Toast.makeText(mActivity, mActivity.getString(R.string.unknown_from_server_error), Toast.LENGTH_SHORT).show();
												break;
											default:
												Constant.Toast(mActivity, statusCode);
												break;
										}
									}  // 处理返回值结束

								}
						});    // 网络访问结束
				}   // 验证完毕
				else {
					// errMsg holds the message from the first rule that failed.
					Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
				}
			}   // 点击事件结束                
		 });   // 点击事件跟踪结束

		// 请求验证码的验证和显示
		final VerifyButton verifyCode = (VerifyButton) mActivity.findViewById(R.id.idRequestVerifyCode);
		verifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the phone length is checked, so a code can be requested before the other
				// fields are filled.
				if (isVerifyForCheckCode()) {
					// 隐藏键盘
					mActivity.hideKeyboard();
					// 启动倒计时
					verifyCode.startCountDown();
					// CHECK_TYPE_REGISTER asks for a registration code; the password-reset screen
					// is a separate fragment.
					User.GetCheckCode(idPhone.getText().toString(), User.CHECK_TYPE_REGISTER, new StringHttpResponseHandler() {
						@Override
						public void onResult(String retString, int statusCode, Throwable throwable) {
							// Success here is a status equal to HTTP_RESPONSE_SUCCESS rather than
							// an isSuccess flag; a phone already in use gets EC_CONFLICT_PHONE.
							switch (statusCode) {
								case Constant.HTTP_RESPONSE_SUCCESS:
									// 验证码只以短信发给用户，由用户自己填入
									Toast.makeText(mActivity, mActivity.getString(R.string.send_checkcode_succesfull), Toast.LENGTH_SHORT).show();
									break;
								case Constant.EC_NOT_FOUND_PHONE:
									Toast.makeText(mActivity, mActivity.getString(R.string.not_found_phone_error), Toast.LENGTH_SHORT).show();
									break;
								case Constant.EC_CONFLICT_PHONE:
									Toast.makeText(mActivity, mActivity.getString(R.string.phone_conflict_error), Toast.LENGTH_SHORT).show();
									break;
								case Constant.EC_UNKNOWN_ERR:
									Toast.makeText(mActivity, mActivity.getString(R.string.unknown_from_server_error), Toast.LENGTH_SHORT).show();
									break;
								default:
									Constant.Toast(mActivity, statusCode);
									break;
							}
						}
					});
				}
				else {
					Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}


	/**
	 * 验证是否能请求验证码
	 * @return 手机号是否有效
	 */
	protected boolean isVerifyForCheckCode() {

		String strPhone = idPhone.getText().toString();
		// 判断手机号长度是否正确
		if (strPhone.length() < 9 || strPhone.length() > 14) {
			errMsg = mActivity.getString(R.string.phone_number_invalid);
			return false;
		}
		return true;
	}

	/**
	 * 验证是否能注册
	 * @return 注册信息是否有效
	 */

	protected boolean isVerifyForSignUp() {
		// 首先要验证能否获取验证码
		if (!isVerifyForCheckCode()) {
			return false;
		}
		String strCheckCode = idCheckCode.getText().toString();
		String strPassword = idPassword.getText().toString();
		String strPasswordCheck = idPasswordConfirm.getText().toString();
		String strTuiguangMa = idTuiguangma.getText().toString();
		// 验证码不能为空
		if (strCheckCode.length() == 0) {
			errMsg = mActivity.getString(R.string.checkcode_invalid);
		}
		// 密码不能短于6位
		else if (strPassword.length() < 6) {
			errMsg = mActivity.getString(R.string.password_length_error);
		}
		// 登录密码和确认密码不匹配
		else if (!strPasswordCheck.equals(strPassword)) {
			errMsg = mActivity.getString(R.string.password_confirm_invalid);
		}
		// 推广码不能长于20位
		else if (strTuiguangMa.length() > 20) {
			errMsg = mActivity.getString(R.string.friendcode_value_error);
		}
		else {
			// 如果都对，则通过验证
			return true;
		}
		// Reached only from one of the four error branches above.
		return false;
	}

}
