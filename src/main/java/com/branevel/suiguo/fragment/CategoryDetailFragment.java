/*
 * Shows one product's detail screen inside the host activity. onResume wires the shared header and
 * share menu, then requests the product for mPID, and only a successful result runs
 * createControlAndFill to fill the views and attach their listeners. The field mSelectedUnit is
 * state shared by the price text, the quantity buttons, the unit list highlight, the basket badge
 * and direct checkout. General products keep their quantity in the activity's basket, keyed by
 * unit puid. Other products keep a count in mProduct.pu_count and check out directly as a single
 * product.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.Product;
import com.branevel.suiguo.network.object.ProductUnit;
import com.branevel.suiguo.network.object.ProductWholeSale;
import com.branevel.suiguo.network.object.Recommend;
import com.branevel.suiguo.utils.AppUtils;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.HorizontalListView;
import com.branevel.suiguo.widget.WaitDialog;
import com.branevel.suiguo.wxapi.WeiXinConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Views are looked up through mActivity.findViewById rather than a root view, so they must be in
 * the activity's view tree when the lookups run, which happens after the detail request succeeds.
 */
public class CategoryDetailFragment extends BaseFragment {

	/**
	 * Final and shared by reference with the pager adapter and page listener, so getBannerView
	 * clears and refills this same list instead of replacing it.
	 */
	final private ArrayList<String> sliderImageList = new ArrayList<String>();
	
	/**
	 * The "n/total" slider label, assigned in onResume and rewritten by the page-change listener.
	 */
	private TextView mTxtImgPosition;
	/**
	 * Replaced with a new Product on every resume; the click handlers read this field when
	 * clicked, so they act on the product loaded last.
	 */
	private Product mProduct;
	private Recommend mRecommend;
	/**
	 * Must be set by whoever creates the fragment before it resumes, because onResume builds the
	 * Product from it.
	 */
	public String mPID;
	private TextView mTxtSelectedAmount;
	/**
	 * Index into mProduct.product_unit. When there are no units, code falls back to the
	 * product-level pu_ fields instead. It is not reset on resume.
	 */
	private int mSelectedUnit = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Caches the main banner image in memory and on disk.
	 */
	final private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Created only by createBucketControl for general products, so viewBucketBadge checks it for
	 * null.
	 */
	private BadgeView mBadge;
	/**
	 * Exactly one of the two bucket views is made visible, chosen by isNormal_General in
	 * createBucketControl.
	 */
	private View mFeedBack, mImageViewBucket,  mImageVirtualBucket;

	private ImageView mImageBanner;

	/**
	 * Created and registered again on each share click, just before WechatShare uses it.
	 */
	IWXAPI mWX_msgApi = null;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_category_detail, container, false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The header is shared by the activity, so this screen hides the search bar and shows its
		// own title each time it resumes.
		mActivity.findViewById(R.id.main_search_layout).setVisibility(View.GONE);
		TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
		viewTitle.setVisibility(View.VISIBLE);
		viewTitle.setText("商品详情");
		
		mTxtImgPosition = (TextView) mActivity.findViewById(R.id.idPosition);
		
		View rightBtn_layout = mActivity.findViewById(R.id.rightBtn_layout);
		rightBtn_layout.setVisibility(View.VISIBLE);
        mActivity.mRightBtn.setImageResource(R.drawable.three_dot);
        mbShowRightBtn = true;
		mActivity.onShowActivityControlByFragment(this);
		

		// Listeners on the shared popup menu are reassigned on every resume, replacing whatever
		// another screen set there.
		mActivity.mPopupShareMenu.getContentView().findViewById(R.id.shareFriend).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWX_msgApi = WXAPIFactory.createWXAPI(mActivity, WeiXinConstants.APP_ID, true);
				mWX_msgApi.registerApp(WeiXinConstants.APP_ID);

				// The share link points at the product page for mProduct.pid under the web root
				// URL; title and description come from the product.
				String vWebPageURL = Constant.getWebRootUrl() + "index.php/home/index/productdetail.html?pid=" + mProduct.pid;
				String vTitle = mProduct.p_name;
				String vDescription = mProduct.p_description;
				
				// Scene flag 0 is sent as WXSceneSession, a chat share.
				WechatShare(vWebPageURL, vTitle, vDescription, 0);
				
                mActivity.mPopupShareMenu.dismiss();
			}
		});

		mActivity.mPopupShareMenu.getContentView().findViewById(R.id.shareFriendGroup).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWX_msgApi = WXAPIFactory.createWXAPI(mActivity, WeiXinConstants.APP_ID, true);
				mWX_msgApi.registerApp(WeiXinConstants.APP_ID);

				String  vWebPageURL = Constant.getWebRootUrl() + "index.php/home/index/productdetail.html?pid=" + mProduct.pid;
				String vTitle = mProduct.p_name;
				String vDescription = mProduct.p_description;

				// Any flag other than 0, here 1, is sent as WXSceneTimeline.
				WechatShare(vWebPageURL, vTitle, vDescription, 1);
				
	            mActivity.mPopupShareMenu.dismiss();
			}
		});
		
        // The three-dot button toggles the share popup, anchored below the button.
        mActivity.mRightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (mActivity.mPopupShareMenu.isShowing()) {
                	mActivity.mPopupShareMenu.dismiss();
                }else {
                	mActivity.mPopupShareMenu.showAsDropDown(v);
                }
			}
		});
		
		// The spinner is hidden on both success and failure, so it never outlives the request.
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();

		// createControlAndFill reads mProduct's fields only after a successful result. On failure
		// a toast for the status code is shown and no controls are wired.
		mProduct = new Product(mPID);
		mProduct.getProductDetail(mProduct.pid, new ObjectHttpResponseHandler(){
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int len, Throwable error) {
				spinner.hide();
				if (isSuccess)
					createControlAndFill();
				else
					Constant.Toast(mActivity, statusCode);
			}
		});
	}
	
	/**
	 * Builds a webpage message with a fixed thumbnail and sends it through mWX_msgApi, which
	 * callers must create and register first. Flag 0 selects a chat session; every other value
	 * selects the timeline.
	 */
	private void WechatShare(String  vWebPageURL, String vTitle, String vDescription, int flag)	{
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = vWebPageURL;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = vTitle;
		msg.description = vDescription;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo); 
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		mWX_msgApi.sendReq(req);
	}

	/**
	 * All wiring is gated on the banner view being found. If the layout is not in the activity's
	 * tree, nothing below runs and the screen stays unfilled.
	 */
	private void createControlAndFill() {
		// Image　Banner
		mImageBanner = (ImageView) mActivity.findViewById(R.id.imageBanner);
		if (mImageBanner != null)  {
			// The banner is two thirds as tall as mGWidth; for example, 1080 gives 720.
			int nHeight = mActivity.mGWidth * 2 / 3;
			RelativeLayout imageBannerLayout = (RelativeLayout) mActivity.findViewById(R.id.imageBannerLayout);
		    ViewGroup.LayoutParams params = imageBannerLayout.getLayoutParams();
		    params.height = nHeight;
		    imageBannerLayout.setLayoutParams(params);
			imageBannerLayout.requestLayout();
			
			imageLoader.displayImage(mProduct.p_imageurl, mImageBanner, options);
			
			getBannerView();
			
			// On first load mSelectedUnit is 0, so the first unit, or the product-level price, is
			// shown.
			setPriceValue(mSelectedUnit);
			// This must be assigned before refreshProductOrderCountText, which writes the count
			// into it.
			mTxtSelectedAmount = (TextView) mActivity.findViewById(R.id.txtSelectedAmount);
			// mBadge does not exist yet here, so this refresh only updates the activity's badge;
			// createBucketControl shows this screen's badge later.
			refreshProductOrderCountText();
			
			// Plus
			TextView btnPlus = (TextView) mActivity.findViewById(R.id.btnPlus);
			btnPlus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// pu_amount must be an integer string, or parseInt throws. Without units the
					// product-level fields stand for the one unit, as in setPriceValue.
					boolean noUnits = mProduct.product_unit == null || mProduct.product_unit.isEmpty();
					// For example, a pu_amount of "2" checks whether two more fit within the
					// balance.
					int unitAmount = Integer.parseInt(noUnits ? mProduct.pu_amount : mProduct.product_unit.get(mSelectedUnit).pu_amount);
					int tProductOrderCountInBasket = mProduct.isNormal_General() ? mActivity.getProductOrderCountInBasket(noUnits ? mProduct.puid : mProduct.product_unit.get(mSelectedUnit).puid) : mProduct.pu_count;
					// A unit is only added when isExistBalance accepts the count being bought (the
					// basket's count, or pu_count for products bought directly) plus one more unit amount.
					if (mProduct.isExistBalance(mActivity, tProductOrderCountInBasket, unitAmount)) {
						if (mProduct.isNormal_General()) {
							// When there are no units nothing is pushed, but the count text and
							// badge are still refreshed.
							if (mProduct.product_unit != null && mProduct.product_unit.size() > 0) {
								mActivity.pushInBusket(mProduct.product_unit.get(mSelectedUnit).puid, mProduct.product_unit.get(mSelectedUnit).pu_price);
							}
							refreshProductOrderCountText();
						}else {
							// Non-general products only change the local count; nothing goes into
							// the basket.
							mProduct.pu_count += 1;
							mTxtSelectedAmount.setText(String.valueOf(mProduct.pu_count));
						}
					}
				}
			});
			// Minus
			TextView btnMinus = (TextView) mActivity.findViewById(R.id.btnMinus);
			btnMinus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mProduct.isNormal_General()) {
						String puid = mProduct.product_unit == null || mProduct.product_unit.isEmpty() ? mProduct.puid : mProduct.product_unit.get(mSelectedUnit).puid;
						int tProductOrderCountInBasket = mActivity.getProductOrderCountInBasket(puid);
						// A unit is removed from the basket only when the basket holds at least
						// one for that puid.
						if (tProductOrderCountInBasket > 0) {
							mActivity.popInBusket(puid);
							refreshProductOrderCountText();
						}
					}else {
						// The local count for non-general products never goes below 1.
						if (mProduct.pu_count > 1) {
							mProduct.pu_count -= 1;
							mTxtSelectedAmount.setText(String.valueOf(mProduct.pu_count));
						}					
					}
				}
			});
			
			createFeedbackControl();
			
			createReverseControl();
			
			createVirtualProductControl();

			// This runs after refreshProductOrderCountText, so mBadge only exists and shows the
			// basket total from this point on.
			createBucketControl();
			// Wholesale description
			setWholeSaleValue();
			
			// Unit List Control
			createUnitListControl();
			
			// Graphic Show
			createGraphicDetailControl();
		}
	}

	/**
	 * Opens the product's p_detailurl in the activity's web view.
	 */
	private void createGraphicDetailControl()	{
		// Graphic Detail
		LinearLayout btnGraphicDetail = (LinearLayout) mActivity.findViewById(R.id.btnGraphicDetail);
		btnGraphicDetail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            mActivity.gotoWebView("" , "图文详情", mProduct.p_detailurl, false);
			}
		});
	}
	
	/**
	 * With units, the unit list gets an adapter and a click handler. Without units, the empty view
	 * is shown and the related list is hidden, while the unit list itself is left untouched.
	 */
	private void createUnitListControl() {
		// Unit List Control
		HorizontalListView relateListView = (HorizontalListView) mActivity.findViewById(R.id.relateListView);
		View emptyView = mActivity.findViewById(R.id.emptyView);
		
		HorizontalListView idUnitlistView = (HorizontalListView) mActivity.findViewById(R.id.unitListView);
		if (mProduct.product_unit != null && mProduct.product_unit.size() > 0) {
			final ProductUnitListAdapter productUnitListAdapter = new ProductUnitListAdapter(mActivity, mProduct.product_unit);
			idUnitlistView.setAdapter(productUnitListAdapter);
			idUnitlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Redraw the unit list so the highlight moves, then show the new unit's price,
					// name and basket count.
					mSelectedUnit = position;
					// notifyDataSetChanged makes getView run again; it compares each row to
					// mSelectedUnit, which moves the highlight.
					productUnitListAdapter.notifyDataSetChanged();
					setPriceValue(position);
					refreshProductOrderCountText();
				}
			});
		}
		else {
			emptyView.setVisibility(View.VISIBLE);
			relateListView.setVisibility(View.GONE);
		}		
	}

	/**
	 * The feedback arrow pushes a FeedBackFragment holding this product onto the current tab with
	 * the tab bar hidden. The comment count and star rating are filled in right away.
	 */
	private void createFeedbackControl() {
		// Binding FeedBack
		mFeedBack = mActivity.findViewById(R.id.imgFeedbackArrow);
		mFeedBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedBackFragment fragment = new FeedBackFragment() ;
				fragment.mbShowTabBar = false;
				fragment.setProduct(mProduct);
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});
		
		setFeedbackValue(mProduct.p_recommendcount, mProduct.p_recommend);
	}	

	/**
	 * Only virtual products show the usage period and store details. Both times are parsed as
	 * seconds and multiplied by 1000 for Date's milliseconds, and are formatted in the device's
	 * default time zone. A non-numeric time makes Long.valueOf throw.
	 */
	private void createVirtualProductControl()	{
		if (mProduct.isVirtual())	{
			mActivity.findViewById(R.id.idVirtualProduct).setVisibility(View.VISIBLE);
			// Set Time String .
            Date start_date = new Date(Long.valueOf(mProduct.p_usestarttime)*1000);
            Date end_date = new Date(Long.valueOf(mProduct.p_useendtime)*1000);
            String period = new SimpleDateFormat("yyyy-MM-dd").format(start_date)
                    + " - " + new SimpleDateFormat("yyyy-MM-dd").format(end_date);
			((TextView)mActivity.findViewById(R.id.idUsingPeriod)).setText(period);
			
			((TextView)mActivity.findViewById(R.id.idShopInfo)).setText(mProduct.p_storeinfo);
			((TextView)mActivity.findViewById(R.id.idShopName)).setText(mProduct.p_storename);
			((TextView)mActivity.findViewById(R.id.idShopAddress)).setText(mProduct.p_storeaddress);
			((TextView)mActivity.findViewById(R.id.idShopPhone)).setText(mProduct.p_storephone);
		}
	}

	/**
	 * A p_sendtime of null or "0" hides the reserve-delivery row and its separator; any other
	 * value is shown as a formatted date.
	 */
	private void createReverseControl() {
		// Reverse Product
		TextView reverseDate = (TextView)mActivity.findViewById(R.id.idReverseDate); 
		if (mProduct.p_sendtime == null || mProduct.p_sendtime.equals("0")) {
			mActivity.findViewById(R.id.idReverseProductSep).setVisibility(View.GONE);
			mActivity.findViewById(R.id.idReverseProduct).setVisibility(View.GONE);
		}
		else {
			mActivity.findViewById(R.id.idReverseProductSep).setVisibility(View.VISIBLE);
			mActivity.findViewById(R.id.idReverseProduct).setVisibility(View.VISIBLE);
			reverseDate.setText(AppUtils.getDateFormat2(mProduct.p_sendtime, "yyyy-MM-dd"));			
		}
	}
	
	private void createBucketControl()	{
		mImageViewBucket = mActivity.findViewById(R.id.imageViewBucket);
		mImageVirtualBucket = mActivity.findViewById(R.id.imageVirtualBucket);
		
		View imageClientService = mActivity.findViewById(R.id.imageClientService);
		imageClientService.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The extra parameters are joined with "&", so onlinetalk_url must already carry a
				// query string. Logged-in users send their name and phone; everyone else sends a
				// fixed guest name.
				String url = Global.mSetting.onlinetalk_url;
				if (Global.isLogined())	{
					url += "&uname=" + Global.mUser.u_name + "&tel=" + Global.mUser.u_phone;
				}
				else	{
					url += "&uname=燕郊在线客户";
				}
			    mActivity.gotoWebView("", "在线客服", url, false);			
			}
		});

		
		// General products use the basket icon with a price badge. Others use the virtual icon,
		// which checks out directly.
		if (mProduct.isNormal_General())		{ // 通常商品
			mImageViewBucket.setVisibility(View.VISIBLE);
			mImageVirtualBucket.setVisibility(View.GONE);
			mImageViewBucket.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BucketFragment fragment = new BucketFragment();
					fragment.mbShowTabBar = false;
					mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
				}
			});
			// The badge is attached to the basket icon and starts out showing the activity's
			// current basket total.
			mBadge = new BadgeView(mActivity, mImageViewBucket);
			viewBucketBadge(mActivity.sumBusketTotalPrice());
		}
		else	{
			mImageViewBucket.setVisibility(View.GONE);
			mImageVirtualBucket.setVisibility(View.VISIBLE);
			mImageVirtualBucket.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Checkout only proceeds when mActivity.isLogined() returns true; otherwise
					// this handler does nothing.
					if (mActivity.isLogined())	{
						DingDanJieSuanFragment fragment = new DingDanJieSuanFragment();
						fragment.mbShowTabBar = false;
						fragment.mBusket = new ArrayList<Product>();
						ArrayList<Product> busket = new ArrayList<Product>();
						// The selected unit's price is copied onto the product so checkout charges
						// the chosen unit, not the product default; without units that default stays.
						if (mProduct.product_unit != null && !mProduct.product_unit.isEmpty()) {
							mProduct.pu_price = mProduct.product_unit.get(mSelectedUnit).pu_price;
						}
						busket.add(mProduct);
						// Passes a one-product list, plus the new fragment's empty mBusket, to
						// createBusketList before the checkout fragment is pushed.
						fragment.createBusketList(busket, fragment.mBusket);
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				}
			});
		}
	}

	/**
	 * When units exist, position must be a valid index into product_unit, or get throws. The old
	 * price is drawn with a strike-through line.
	 */
	protected void setPriceValue(int position) {
		String price, oldprice, unitName;
		
		// Without units the price and unit name come from product-level fields. Otherwise
		// they come from the unit at position.
		if (mProduct.product_unit == null || mProduct.product_unit.isEmpty()) {
			price = mProduct.pu_price;
			oldprice = mProduct.pu_oldprice;
			unitName = mProduct.pu_name;
		}
		else {
			price = mProduct.product_unit.get(position).pu_price;
			oldprice = mProduct.product_unit.get(position).pu_oldprice;
			unitName = mProduct.product_unit.get(position).pu_name;
		}
		
		TextView idPrice = (TextView)mActivity.findViewById(R.id.idPrice);
		idPrice.setText("￥" + price);

		TextView oldPrice = (TextView)mActivity.findViewById(R.id.oldPrice);
		oldPrice.setText("￥" + oldprice);
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		TextView idProductName = (TextView)mActivity.findViewById(R.id.idProductName);
		// The title joins the product name and the unit name with a space, for example "Apple
		// 500g".
		idProductName.setText(mProduct.p_name + " " + unitName);
	}
	
	private void refreshProductOrderCountText() {
		// Non-general products keep their own count, defaulting to 1. Each refresh therefore
		// resets that count to 1. General products read their count from the basket for the
		// selected unit, or for the product's own puid when it has no units.
		int tOrderCount = 1;
		if (mProduct.isNormal_General()) {
			tOrderCount = mActivity.getProductOrderCountInBasket(mProduct.product_unit == null || mProduct.product_unit.isEmpty() ? mProduct.puid : mProduct.product_unit.get(mSelectedUnit).puid);
		}
		mProduct.pu_count = tOrderCount;
		mTxtSelectedAmount.setText(String.valueOf(tOrderCount));

		// The badge always shows the whole basket total, not just this product's share.
		float nPrice = mActivity.sumBusketTotalPrice();
		viewBucketBadge(nPrice);	        
	}

	/**
	 * Updates the activity's badge first, then this screen's own badge if it exists. Whatever the
	 * general check decided, a total above 0 shows the badge with two decimals (for example, 12.5
	 * becomes ￥12.50), and 0 or less hides it.
	 */
	private void viewBucketBadge(float number)	{
		mActivity.viewBucketBadge(number);
		if (mBadge != null)	{
			if (mProduct.isNormal_General())	{
				mBadge.show();
			}
			else	{
				mBadge.hide();
			}
			if (number > 0)	{
				mBadge.setText(String.format("￥%.2f", number));
				mBadge.setTextSize(10);
				mBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				mBadge.show();
				mBadge.invalidate();
			}
			else	{
				mBadge.hide();
			}
		}
	}
	
	private void setWholeSaleValue() {
		// Only the first wholesale entry is shown. No entry or an empty description leaves the
		// layout's own text in place.
		ProductWholeSale whole = mProduct.product_wholesale == null || mProduct.product_wholesale.isEmpty() ? null : mProduct.product_wholesale.get(0);
		if (whole == null || whole.pw_description == null || whole.pw_description.isEmpty()) {
			;
		}
		else {
			TextView idDescription = (TextView)mActivity.findViewById(R.id.idDescription);
			idDescription.setText(whole.pw_description);
		}
	}
	
	/**
	 * The count is shown in parentheses. The rating is mapped to one of eleven star images in
	 * half-point bands; for example, 3.7 falls in [3.5, 4.0) and gets star_7. Below 0.5 gives
	 * star_0, only exactly 5.0 gives star_10, and above 5.0 matches no band, so the background is
	 * left as it was.
	 */
	private void setFeedbackValue(String p_recommendCount, Double p_recommend) {
		TextView valuePinlun = (TextView) mActivity.findViewById(R.id.valueCommentTotal);
		valuePinlun.setText("(" + p_recommendCount + ")");

		View starView = mActivity.findViewById(R.id.idStarShow);
		if(p_recommend < 0.5) starView.setBackgroundResource(R.drawable.star_0);
		if (0.5 <= p_recommend && p_recommend < 1.0) starView.setBackgroundResource(R.drawable.star_1);
		if (1.0 <= p_recommend && p_recommend < 1.5) starView.setBackgroundResource(R.drawable.star_2);
		if (1.5 <= p_recommend && p_recommend < 2.0) starView.setBackgroundResource(R.drawable.star_3);
		if (2.0 <= p_recommend && p_recommend < 2.5) starView.setBackgroundResource(R.drawable.star_4);
		if (2.5 <= p_recommend && p_recommend < 3.0) starView.setBackgroundResource(R.drawable.star_5);
		if (3.0 <= p_recommend && p_recommend < 3.5) starView.setBackgroundResource(R.drawable.star_6);
		if (3.5 <= p_recommend && p_recommend < 4.0) starView.setBackgroundResource(R.drawable.star_7);
		if (4.0 <= p_recommend && p_recommend < 4.5) starView.setBackgroundResource(R.drawable.star_8);
		if (4.5 <= p_recommend && p_recommend < 5.0) starView.setBackgroundResource(R.drawable.star_9);
		if (p_recommend == 5.) starView.setBackgroundResource(R.drawable.star_10);
	}
	
	/**
	 * Collects up to three non-empty image URLs. With more than one, it shows "1/n" and attaches
	 * the pager; otherwise it hides the counter. Each p_imageurl field must be non-null, because
	 * equals is called on it.
	 */
	private void getBannerView() {
		if (sliderImageList != null) {
			// Cleared so that loading a second time does not append duplicate URLs.
			sliderImageList.clear();
		}
		if(!mProduct.p_imageurl.equals(""))
			sliderImageList.add(mProduct.p_imageurl);
		if(!mProduct.p_imageurl2.equals(""))
			sliderImageList.add(mProduct.p_imageurl2);
		if(!mProduct.p_imageurl3.equals(""))
			sliderImageList.add(mProduct.p_imageurl3);
        
        TextView imagePosition = (TextView)mActivity.findViewById(R.id.idPosition);
        RelativeLayout countShow = (RelativeLayout) mActivity.findViewById(R.id.idShowCircle);

        if (sliderImageList.size()>1) { 
            imagePosition.setText("1/"+String.valueOf(sliderImageList.size()));
            ViewPager viewPager = (ViewPager) mActivity.findViewById(R.id.fragment_category_vp_slider);
            setViewPagerAdapter(viewPager, imagePosition);
        } else {
			countShow.setVisibility(View.GONE);
		}
	}

	/**
	 * Attaches a looping image pager to the slider and keeps the position label in step with the
	 * selected page.
	 */
	private void setViewPagerAdapter(ViewPager viewPager, TextView imagePosition) {
        class SimplePagerAdapter extends PagerAdapter {

            private List<String> sliderImageList;

            public SimplePagerAdapter(List<String> sliderImageList) {
                this.sliderImageList = sliderImageList;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                // The pager reports Integer.MAX_VALUE pages and maps each page to position modulo
                // the list size, so swiping forward cycles through the images.
                return Integer.MAX_VALUE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // getBannerView only attaches this adapter when there is more than one image, so
                // this branch runs for every page it creates.
                if (sliderImageList.size()>1) {
                    ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(imageViewLayoutParams);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // Shows a placeholder banner drawable while each slide's image loads.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_banner1).cacheInMemory(true).cacheOnDisk(true).build();
                    imageLoader.displayImage(sliderImageList.get(position % sliderImageList.size()), imageView , options);
                    container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                return imageView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        }

        viewPager.setAdapter(new SimplePagerAdapter(sliderImageList));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, with 3 images, page 4 gives 4 % 3 + 1 = 2, so the label reads
                // "2/3".
                mTxtImgPosition.setText(String.valueOf(position % sliderImageList.size() + 1) + "/" + String.valueOf(sliderImageList.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts on the first image, which matches the initial "1/n" label.
        viewPager.setCurrentItem(0);
    }

	/**
	 * Each row holds a selected layout and an unselected layout, and getView shows one of them by
	 * comparing the row to the fragment's mSelectedUnit. That is why this is an inner class rather
	 * than a static one.
	 */
	public class ProductUnitListAdapter extends BaseAdapter {
		public ArrayList<ProductUnit> mList;
		private Activity activity;
		
		public class ContentViewHolder {
			public TextView title_no;
			public TextView title_yes;
			public LinearLayout layout_no;
			public LinearLayout layout_yes;
		}

		public ProductUnitListAdapter(Activity context, ArrayList<ProductUnit> list) {
			mList = list;
			activity = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ContentViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, which skips the findViewById
			// lookups.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.cat_detail_unit_list_item, null);
				holder = new ContentViewHolder();
				holder.title_no = (TextView) v.findViewById(R.id.detail_title_noselected);
				holder.title_yes = (TextView) v.findViewById(R.id.detail_title_selected);
				holder.layout_no = (LinearLayout) v.findViewById(R.id.background_no);
				holder.layout_yes = (LinearLayout) v.findViewById(R.id.background_selected);
				v.setTag(holder);
			} else {
				holder = (ContentViewHolder) v.getTag();
			}
			ProductUnit product = (ProductUnit) getItem(position);
			holder.title_no.setText(product.pu_name);
			holder.title_yes.setText(product.pu_name);
			if (mSelectedUnit == position)	{
				holder.layout_yes.setVisibility(View.VISIBLE);
				holder.layout_no.setVisibility(View.GONE);
			}else {
				holder.layout_yes.setVisibility(View.GONE);
				holder.layout_no.setVisibility(View.VISIBLE);
			}
			return v;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list view shows no rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

}
