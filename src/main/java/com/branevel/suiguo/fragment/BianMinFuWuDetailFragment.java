/*
 * Shows one shop's details from mBranch: name, address, a phone row that dials, an HTML detail
 * page, a banner image and a recommend counter. It also offers WeChat sharing through the
 * activity's share popup. When a user is logged in, onResume first asks the server whether this
 * shop is already recommended, storing the answer in mRecommend, and builds the screen only if
 * that call succeeds. Logged-out users get the screen at once. mBranch must be set before the
 * fragment resumes, and the share and recommend handlers read it again later.
 */
package com.branevel.suiguo.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.Branch;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.Recommend;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;
import com.branevel.suiguo.wxapi.WeiXinConstants;

public class BianMinFuWuDetailFragment extends BaseFragment {
	public Branch mBranch;
    /**
     * Shown in the activity title by createControl. Callers may replace it before the fragment
     * resumes.
     */
    public String mTitle = "商家详情";
    /**
     * When false, the recommend icon and its counter are removed with GONE.
     */
    public boolean mbCanRecommend = true;
    /**
     * Filled by IsRecommend and SetRecommend. isRecommend decides whether a tap sends a request,
     * and count_like becomes the new counter text.
     */
    private Recommend mRecommend = new Recommend();
	
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bianminfuwu_detail, container, false);
    }
    
    public boolean onBackPressed() {
        return false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Without login the recommend state is not fetched, so mRecommend keeps its initial
        // values.
        if (Global.isLogined()) {
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();
            Recommend.IsRecommend(Global.mUser.uid, Global.mUser.token, mBranch.bid, "0", mRecommend, 
            		new ObjectHttpResponseHandler() {
                        public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                            spinner.hide();
                            if (isSuccess) {
                                createControl();
                            } else {
                            	Constant.Toast(mActivity, statusCode);
                            }
                        }
                    });
        } else {
        	createControl();
        }
    }
    
    /**
     * Created anew by each share click and used by WechatShare, which must therefore run after it
     * is set.
     */
    IWXAPI                mWX_msgApi = null;
    private void createControl() {
        TextView viewTitle = (TextView)mActivity.findViewById(R.id.main_title);
        viewTitle.setText(mTitle);
        	
        TextView idTitle = (TextView)mActivity.findViewById(R.id.idTitle);
        // idTitle is used to check that the detail layout is present. Without it, only the title
        // bar text is updated.
        if (idTitle != null) {
            idTitle.setText(mBranch.b_name);
            
            TextView idAddress = (TextView)mActivity.findViewById(R.id.idAddress);
            idAddress.setText("地址：" + mBranch.b_address);
            
            TextView idPhone = (TextView)mActivity.findViewById(R.id.idPhone);
            idPhone.setText("电话：" + mBranch.b_phone);
            
            View idPhoneLayout = mActivity.findViewById(R.id.idPhoneLayout);
            idPhoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	mActivity.callPhone(mBranch.b_phone);
                }
            });
            
            WebView webViewDetail = (WebView)mActivity.findViewById(R.id.webViewDetail);
            WebSettings settings = webViewDetail.getSettings();
            // Sets the encoding used when the loaded page does not declare one.
            settings.setDefaultTextEncodingName("utf-8");
            webViewDetail.loadUrl(mBranch.b_detail_url);
            
            View rightBtn_layout = mActivity.findViewById(R.id.rightBtn_layout);
            rightBtn_layout.setVisibility(View.VISIBLE);
            mActivity.mRightBtn.setImageResource(R.drawable.three_dot);
            // The flag is raised, along with the three-dot icon, before this fragment is passed to
            // onShowActivityControlByFragment.
            mbShowRightBtn = true;
            
            mActivity.onShowActivityControlByFragment(this);
            // Both share buttons build the same page link from the web root and the shop's bid.
            // They differ only in the flag passed to WechatShare: 0 for a chat, 1 for the
            // timeline. The popup belongs to the activity, so each createControl replaces these
            // listeners.
            mActivity.mPopupShareMenu.getContentView().findViewById(R.id.shareFriend).setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			mWX_msgApi = WXAPIFactory.createWXAPI(mActivity, WeiXinConstants.APP_ID, true);
        			mWX_msgApi.registerApp(WeiXinConstants.APP_ID);
        			String vWebPageURL = Constant.getWebRootUrl() + "index.php/home/index/bianmindetail.html?bid=" + mBranch.bid;
        			String vTitle = mBranch.b_name;
        			String vDescription = mBranch.b_address;
        			WechatShare(vWebPageURL, vTitle, vDescription, 0);
                	mActivity.mPopupShareMenu.dismiss();
        		}
            });
        	mActivity.mPopupShareMenu.getContentView().findViewById(R.id.shareFriendGroup).setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			mWX_msgApi = WXAPIFactory.createWXAPI(mActivity, WeiXinConstants.APP_ID, true);
        			mWX_msgApi.registerApp(WeiXinConstants.APP_ID);
        			String vWebPageURL = Constant.getWebRootUrl() + "index.php/home/index/bianmindetail.html?bid=" + mBranch.bid;
        			String vTitle = mBranch.b_name;
        			String vDescription = mBranch.b_address;
        			WechatShare(vWebPageURL, vTitle, vDescription, 1);
                	mActivity.mPopupShareMenu.dismiss();
        		}
        	});
        	// Toggles the share popup, dropped down below the right button.
        	mActivity.mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	if (mActivity.mPopupShareMenu.isShowing()) {
                		mActivity.mPopupShareMenu.dismiss();
                	} else {
                        mActivity.mPopupShareMenu.showAsDropDown(v);
                	}
           		}
            });
        	
        	final TextView recommendCount = (TextView)mActivity.findViewById(R.id.recommendCount);
        	recommendCount.setText(mBranch.b_like);
            ImageView imageViewRecomend = (ImageView)mActivity.findViewById(R.id.imageViewRecomend);
            imageViewRecomend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A recommendation already known locally only shows a toast. Otherwise a
                    // logged-in user triggers SetRecommend, and on success the count_like it
                    // leaves in mRecommend replaces the counter text. The server may still answer
                    // EC_AREADY_RECOMMEND, which gets the same toast as the local check.
                    if (mRecommend.isRecommend) {
                        Constant.Toast(mActivity, mActivity.getString(R.string.already_recommended_shop));
                    } else {
                    	if (mActivity.isLogined()) {
	                        final WaitDialog spinner = new WaitDialog(mActivity);
	                        spinner.show();
	                        Recommend.SetRecommend(Global.mUser.uid, Global.mUser.token, mBranch.bid, "0", "0", "1", "", mRecommend,
	                                new ObjectHttpResponseHandler() {
	                                    @Override
	                                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
	                                        spinner.hide();
	                                        if (isSuccess) {
	                                        	recommendCount.setText(mRecommend.count_like);
	                                        } else {
	                                            switch (statusCode) {
	                                                case Constant.EC_AREADY_RECOMMEND:
	                                                	Constant.Toast(mActivity, mActivity.getString(R.string.already_recommended_shop));
	                                                    break;
	                                                default:
	                                                	Constant.Toast(mActivity, statusCode);
	                                                    break;
	                                            }
	                                        }
	                                    }
	                                });
                    	}
                    }
                }
            });
        	
        	ImageView banner = (ImageView)mActivity.findViewById(R.id.idBmfw_banner_imageView);
        	// The banner height is two thirds of mGWidth in integer math; for example, 1080 gives
        	// 720 and 1000 gives 666.
        	int nHeight = mActivity.mGWidth * 2 / 3;
            ViewGroup.LayoutParams params = banner.getLayoutParams();
            params.height = nHeight;
            banner.setLayoutParams(params);
            banner.requestLayout();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Images are cached in memory and on disk, so the same banner URL can be shown again
            // without downloading it anew.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
            imageLoader.displayImage(mBranch.b_largeimage, banner, options);
            
            if (mbCanRecommend) {
            	imageViewRecomend.setVisibility(View.VISIBLE);
            	recommendCount.setVisibility(View.VISIBLE);
            } else {
            	imageViewRecomend.setVisibility(View.GONE);
            	recommendCount.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Sends a web-page message with a share_logo thumbnail through mWX_msgApi. The current time in
     * milliseconds serves as the transaction id. Flag 0 selects the chat scene; any other value
     * selects the timeline.
     */
    private void WechatShare(String vWebPageURL, String vTitle, String vDescription, int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = vWebPageURL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = vTitle;
        msg.description = vDescription;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mWX_msgApi.sendReq(req);
    }
}
