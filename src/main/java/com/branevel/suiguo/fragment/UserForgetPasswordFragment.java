/*
 * Runs a two-step password reset by phone. The first button checks the phone number, starts the
 * button's countdown and asks the server to send a check code. The second area checks both the
 * phone number and the check code, then calls User.FindPassword, and on success leaves the screen
 * through the activity's back handling. The two validators write their failure text into the
 * shared errMsg, and each click handler shows that text when validation fails. Server status codes
 * are matched to specific messages, and any other code goes to Constant.Toast.
 */
package com.branevel.suiguo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.StringHttpResponseHandler;
import com.branevel.suiguo.network.object.User;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.widget.VerifyButton;

public class UserForgetPasswordFragment extends BaseFragment {



    /**
     * Bound in onResume. Both validators and both click handlers read these, so they must not be
     * used before the fragment resumes.
     */
    private EditText idPhoneNumber;
    private EditText idVerifyCode;
    /**
     * Written only when a validator fails and read right after that failure, so a stale value is
     * never shown.
     */
    private String errMsg;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgetpassword, container, false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Hides the tab bar while this screen is showing.
        mActivity.onShowTabBar(false);

        TextView tv = (TextView) mActivity.findViewById(R.id.main_title);
        tv.setText("找回密码");

        idPhoneNumber = (EditText)mActivity.findViewById(R.id.idPhoneNumber);
        idVerifyCode = (EditText)mActivity.findViewById(R.id.idVerifyCode);


        final VerifyButton idRequestVerifyCode =  (VerifyButton)mActivity.findViewById(R.id.idRequestVerifyCode);
        idRequestVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Validation runs first, so an invalid number neither starts the countdown nor
                // sends a request.
                if(isVerifyForCheckCode()) {
                    mActivity.hideKeyboard();
                    // The countdown starts before the server answers, so it runs even if sending
                    // the code fails.
                    idRequestVerifyCode.startCountDown();

                    User.GetCheckCode(idPhoneNumber.getText().toString(), User.CHECK_TYPE_FINDPASSWORD, new StringHttpResponseHandler() {
                        @Override
                        public void onResult(String retString, int statusCode, Throwable throwable) {

                            // Success and the two known error codes get their own messages; every
                            // other status falls through to Constant.Toast.
                            switch (statusCode) {
                                case Constant.HTTP_RESPONSE_SUCCESS:
                                    Toast.makeText(mActivity, mActivity.getString(R.string.send_checkcode_succesfull), Toast.LENGTH_SHORT).show();
                                    break;
                                case Constant.EC_UNKNOWN_ERR:
                                    Toast.makeText(mActivity, mActivity.getString(R.string.unknown_from_server_error), Toast.LENGTH_SHORT).show();
                                    break;
                                case Constant.EC_NOT_FOUND_PHONE:
                                    Toast.makeText(mActivity, mActivity.getString(R.string.not_found_phone_error), Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Constant.Toast(mActivity, statusCode);
                                    break;
                            }

                        }
                    });
                }else{

                    Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This LinearLayout serves as the submit button.
        LinearLayout forgetPassword=(LinearLayout)mActivity.findViewById(R.id.idForgetPasswordlinearLayout);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isVerifyForForgetPassword also checks the phone number again, so editing the
                // number after requesting a code is still validated.
                if(isVerifyForForgetPassword()) {

                    User.FindPassword(idPhoneNumber.getText().toString(), idVerifyCode.getText().toString(), null, new ObjectHttpResponseHandler() {
                        @Override
                        public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {

                            if(isSuccess){
                                Toast.makeText(mActivity, mActivity.getString(R.string.forget_password_success), Toast.LENGTH_SHORT).show();
                                // Leaves this screen only after a successful reset; on failure the
                                // user stays here to correct the input.
                                mActivity.onBackPressed();
                            }else {
                                // The failure branch uses statusCode alone; throwable and
                                // returnLen are not examined.
                                switch (statusCode) {
                                    case Constant.EC_CONFLICT_PHONE:
                                        Toast.makeText(mActivity, mActivity.getString(R.string.phone_conflict_error), Toast.LENGTH_SHORT).show();
                                        break;
                                    case Constant.EC_SMS_TIMEOUT_ERROR:
                                        Toast.makeText(mActivity, mActivity.getString(R.string.sms_timeout_error), Toast.LENGTH_SHORT).show();
                                        break;
                                    case Constant.EC_SMS_NO_MACTH_ERROR:
                                        Toast.makeText(mActivity, mActivity.getString(R.string.sms_no_macth_error), Toast.LENGTH_SHORT).show();
                                        break;
                                    case Constant.EC_UNKNOWN_ERR:
                                        Toast.makeText(mActivity, mActivity.getString(R.string.unknown_from_server_error), Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        Constant.Toast(mActivity, statusCode);
                                        break;
                                }
                            }

                        }
                    });


                }else{

                    Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }




    /**
     * Only the length is checked, inclusive from 9 to 14. An 11-character number passes, 8 or 15
     * characters fail, and the characters themselves are not inspected.
     */
    protected boolean isVerifyForCheckCode(){
        String phone = idPhoneNumber.getText().toString();
        if(phone.length()<9 || phone.length()>14) {
            errMsg = mActivity.getString(R.string.phone_number_invalid);
            return false;
        }
        return true;
    }


    /**
     * The phone check runs first, so if both fields are bad, errMsg holds the phone message. The
     * check code only has to be non-empty: a single character passes, and an empty field fails.
     */
    protected boolean isVerifyForForgetPassword(){

        if(isVerifyForCheckCode()){
            String checkCode = idVerifyCode.getText().toString();
            if(checkCode.length()==0){
                errMsg = mActivity.getString(R.string.checkcode_invalid);
                return false;
            }
        }else{
            return false;
        }
        return true;
   }



}
