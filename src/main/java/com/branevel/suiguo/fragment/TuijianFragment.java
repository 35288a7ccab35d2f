/*
 * Runs the referral-code screen. Each time it resumes, it fills in the user's own code and the
 * referrer's code from Global.mUser and makes the own-code copy icon copy that code. It then
 * starts a QR code request with a wait dialog on screen. Only after that request reports success
 * does createControls load the QR image and attach the WeChat share and clipboard buttons, which
 * read the fields of the shared mQRCode.
 */
package com.branevel.suiguo.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.QRCode;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;
import com.branevel.suiguo.wxapi.WeiXinConstants;

/**
 * Shows the user's own code and the referrer's code. It then fetches a QR code from the server and wires
 * the share and copy buttons once the QR code arrives.
 */
public class TuijianFragment extends BaseFragment {


    /**
     * Stays null until a share button is clicked. Each click creates and registers a new instance
     * before calling WechatShare, which needs this field to be set.
     */
    private IWXAPI mWX_msgApi = null;

    /**
     * Replaced on every resume. The image view and the three button listeners read its qrimageurl,
     * title, description and dataurl, and they are only attached after getQRCode reports success.
     */
    private QRCode mQRCode = null;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Shows the add-photo drawable while the image loads. Memory and disk caching are both off, so
     * each display goes back to the URL.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.user_info_addphoto)
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .build();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tuijianma, container, false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }



    /**
     * Views are found through mActivity, so these ids must be in the activity's current view
     * hierarchy when the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        TextView tv = (TextView) mActivity.findViewById(R.id.main_title);
        tv.setText("推荐码");

        TextView txtTuiguangma = (TextView)mActivity.findViewById(R.id.idTxtTuiguangmaValue);
        txtTuiguangma.setText(Global.mUser.u_owncode);

        TextView friendCode = (TextView) mActivity.findViewById((R.id.idTuijianrenValue));
        friendCode.setText(Global.mUser.u_friendcode);
        ImageView imgTuiguangma = (ImageView)mActivity.findViewById(R.id.idCopyTuiguangma);
        imgTuiguangma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                mActivity.setClipboard(Global.mUser.u_owncode);
                Toast.makeText(mActivity, mActivity.getString(R.string.msg_copytext), Toast.LENGTH_LONG).show();
            }
        });


        // A new QRCode and a new request are made on every resume, so coming back to this screen
        // fetches the code again.
        mQRCode = new QRCode(Global.mUser.uid, Global.mUser.token);

        final WaitDialog spinner = new WaitDialog(mActivity);
        // The spinner stays up until the callback, which hides it on both the success and the
        // failure path.
        spinner.show();
        mQRCode.getQRCode(QRCode.AUTH, Global.mUser.uid, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                spinner.hide();
                // On failure only a message for the status code is shown, so the image and share
                // buttons are left without handlers.
                if(isSuccess){
                    createControls();
                }else{

                   Constant.Toast(mActivity, statusCode);
                }
            }
        });




    }

    /**
     * Shares a web page link with the given title and description, using the bundled share_logo
     * bitmap as its thumbnail. A flag of 0 sends to a single chat (WXSceneSession); any other
     * value posts to the timeline, so the pengyou button's 1 goes to the timeline.
     */
    private void WechatShare(String vWebPageURL, String vTitle, String vDescription, int flag) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = vWebPageURL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = vTitle;
        msg.description = vDescription;
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_logo);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = Long.toString(System.currentTimeMillis());
        req.message = msg;
        req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        mWX_msgApi.sendReq(req);
    }


    /**
     * Everything here depends on qrCodeImage being found. If it is null, neither the image nor any
     * of the three share buttons gets wired.
     */
    private void createControls(){

        ImageView qrCodeImage = (ImageView)mActivity.findViewById(R.id.qrCodeImage);
        if(qrCodeImage!=null) {

            // A fixed cache query parameter is added to the image URL before it is loaded.
            imageLoader.displayImage(mQRCode.qrimageurl + "?cache=" + 13, qrCodeImage, options);

            View weixin_share = mActivity.findViewById(R.id.weixin_share);
            weixin_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The API object is created and registered with APP_ID on each click, before
                    // WechatShare uses mWX_msgApi.
                    mWX_msgApi = WXAPIFactory.createWXAPI(mActivity, WeiXinConstants.APP_ID, true);
                    mWX_msgApi.registerApp(WeiXinConstants.APP_ID);

                    // The shared link is the QR image URL. The clipboard button copies dataurl
                    // instead.
                    String vWebPageURL = mQRCode.qrimageurl;
                    String vTitle = mQRCode.title;
                    String vDescription = mQRCode.description;
                    WechatShare(vWebPageURL, vTitle, vDescription, 0);


                }
            });


            View pengyou_share = mActivity.findViewById(R.id.pengyou_share);
            pengyou_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mWX_msgApi = WXAPIFactory.createWXAPI(mActivity, WeiXinConstants.APP_ID, true);
                    mWX_msgApi.registerApp(WeiXinConstants.APP_ID);

                    String vWebPageURL = mQRCode.qrimageurl;
                    String vTitle = mQRCode.title;
                    String vDescription = mQRCode.description;
                    // A flag of 1 takes the timeline branch in WechatShare.
                    WechatShare(vWebPageURL, vTitle, vDescription, 1);


                }
            });

            View clipboard_share = mActivity.findViewById(R.id.clipboard_share);
            clipboard_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Copies the QR code's dataurl, not the image URL that the WeChat buttons
                    // share.
                    mActivity.setClipboard(mQRCode.dataurl);
                    Toast.makeText(mActivity, mActivity.getString(R.string.coupon_copytext), Toast.LENGTH_LONG).show();
                }
            });


        }
    }



}
