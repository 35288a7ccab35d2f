/*
 * Shows a timed flash-sale screen with three parts: a banner slider on top, a horizontal strip of
 * six two-hour time slots, and a paged product list for the chosen slot. Each onResume sets up the
 * host activity's title bar and basket button, then fetches banners. Only after that request
 * succeeds are the banner, time strip and product list built, in that order, so the slot index
 * taken from the clock is set before the first product load. mSelectedTime and mOffset are shared
 * by the strip, the list's scroll-to-end loading and the load callback. mProductList is filled by
 * the product request and read by the list adapter, and onPause stops the slider's auto-advance
 * thread.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.Banners;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.Product;
import com.branevel.suiguo.utils.AppUtils;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.widget.HorizontalListView;
import com.branevel.suiguo.widget.WaitDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SpikeFragment extends BaseFragment {

    /**
     * Index into mTimePeriod for the slot whose products are listed. ProductTimeListAdapter also
     * reads it to decide which row to highlight.
     */
    private int mSelectedTime = 0;

    /**
     * Handed to Product.getProductList to be filled and shown by ContentListAdapter, which holds
     * this same list.
     */
    private final ArrayList<Product> mProductList = new ArrayList<>();
    /**
     * Image URLs of the banners whose sb_imageurl is not empty, kept in banner order. Pager page p
     * shows entry p modulo the list size.
     */
    private final ArrayList<String> sliderImageList = new ArrayList<>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Every banner as returned, including those without an image. The slider click handler maps
     * slide indexes back into this list.
     */
    public final ArrayList<Banners> mBanners = new ArrayList<>();
    private ImageView mImageBanner;

    /**
     * Start hours of the six slots. Each slot runs two hours, matching the labels in
     * ProductTimeListAdapter.mList at the same index.
     */
    public int[] mTimePeriod = {9, 11, 13, 15, 17, 19};

    private PullToRefreshListView mPullRefreshListView;
    private ContentListAdapter mContentAdapter;

    private View mEmptyView;
    /**
     * Number of products received so far for the current slot, used as the offset of the next page
     * request. It is reset to 0 on reload or when the slot changes.
     */
    private int mOffset;
    /**
     * Auto-advance thread of the banner slider, or null when none is running.
     */
    private Thread mSliderThread;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spike_category, container, false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        (mActivity.findViewById(R.id.main_search_layout)).setVisibility(View.GONE);

        TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
        viewTitle.setVisibility(View.VISIBLE);
        viewTitle.setText("限时抢购");

        View rightBtn_layout = mActivity.findViewById(R.id.rightBtn_layout);
        rightBtn_layout.setVisibility(View.VISIBLE);

        // The badge shows the basket total as money; see viewBucketBadge.
        viewBucketBadge(mActivity.sumBusketTotalPrice());
        mActivity.mRightBtn.setImageResource(R.drawable.ic_bucket_topbar);
        // 表明返回后显示 rightBtn
        mbShowRightBtn = true;
        mActivity.onShowActivityControlByFragment(this);

        mActivity.mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 转向购物篮
                BucketFragment bucketFragment = new BucketFragment();
                bucketFragment.mbShowTabBar = false;
                mActivity.pushFragments(mActivity.mCurrentTab, bucketFragment, true, true);
            }
        });

        // Runs on every resume, so banners and products are fetched again each time the fragment
        // comes back.
        createControlAndFill();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The slider's auto-advance ends here; onResume builds the slider and starts it again.
        if (mSliderThread != null) {
            mSliderThread.interrupt();
            mSliderThread = null;
        }
    }

    /**
     * Loads one page of up to length products for the current slot and appends it to mProductList.
     * With reload true the list is cleared and redrawn empty first, and the request starts at
     * offset 0, so a slot change never mixes old rows with new ones. On success mOffset grows by
     * the count returned, so the next scroll-to-end request continues after it; for example, pages
     * of 100 and 40 leave mOffset at 140.
     */
    void onLoadProduct(int time, int offset, int length, Boolean reload) {
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();

        if (reload) {
            mProductList.clear();
            mContentAdapter.notifyDataSetChanged();
            // On reload the caller's offset is replaced by 0.
            offset = 0;
            mOffset = offset;

        }

        // Both bounds come from mSelectedTime; see getTimePeriodStart.
        long starttime = getTimePeriodStart(time);
        long endtime = getTimePeriodEnd(time);

        Product.getProductList(0, 0, "", 0, offset, length, 1, starttime, endtime, mProductList, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                spinner.hide();
                if (isSuccess) {
                    // The empty view replaces the list only when this page returned nothing and no
                    // earlier rows are loaded.
                    if (returnLen <= 0 && mProductList.size() <= 0) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.GONE);
                    } else {
                        mOffset += returnLen;
                        mEmptyView.setVisibility(View.GONE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }
                    mContentAdapter.notifyDataSetChanged();

                } else {
                    // On failure the list keeps its rows and mOffset is unchanged, so the next
                    // scroll to the end asks for the same page again.
                    Constant.Toast(mActivity, statusCode);
                }
            }
        });
    }

    /**
     * Fetches banners while a spinner is shown. The rest of the screen is built only inside the
     * success callback, so after a failed request the slider, time strip and product list are not
     * set up.
     */
    private void createControlAndFill() {

        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();

        // Cleared first because the request is given this list to fill and onResume calls here
        // every time.
        mBanners.clear();
        Banners.GetBannerImages(1, mBanners, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {

                spinner.hide();
                if (isSuccess) {
                    mImageBanner = (ImageView) mActivity.findViewById(R.id.imageBanner);
                    // A null here means the banner view is not in the activity's view tree, and
                    // then nothing is built.
                    if (mImageBanner != null) {

                        // Order matters: createTimeListControl sets mSelectedTime from the clock
                        // before createListViewControl makes the first product request.
                        createBannerControl();
                        createTimeListControl();
                        createListViewControl();
                    }
                }
            }
        });
    }

    private void createBannerControl() {
        mImageBanner = (ImageView) mActivity.findViewById(R.id.imageBanner);
        // The banner box height is half of mGWidth, which keeps it at 2:1; for example, 1080 gives
        // 540.
        int nHeight = mActivity.mGWidth / 2;
        RelativeLayout imageBannerLayout = (RelativeLayout) mActivity.findViewById(R.id.imageBannerLayout);
        ViewGroup.LayoutParams params = imageBannerLayout.getLayoutParams();
        params.height = nHeight;
        imageBannerLayout.setLayoutParams(params);
        imageBannerLayout.requestLayout();

        getBannerView();
    }

    private void createListViewControl() {
        mPullRefreshListView = (PullToRefreshListView) mActivity.findViewById(R.id.contentList);
        mEmptyView = mActivity.findViewById(R.id.emptySpikeList);
        // Reaching the end of the list asks for the next 100 products after mOffset without
        // clearing the list.
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                onLoadProduct(mSelectedTime, mOffset, 100, false);
            }
        });
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        mContentAdapter = new ContentListAdapter(mActivity, mProductList);
        mContentAdapter.SetOnSetHolderClickListener(new CategoryFragment.HolderClickListener() {
            @Override
            public void onHolderClick(Drawable d, int[] startLocation, int start_w, int start_h) {
            }
        });
        actualListView.setAdapter(mContentAdapter);

        // Loads the first page for the slot that createTimeListControl picked.
        onLoadProduct(mSelectedTime, mOffset, 100, true);
    }


    /**
     * Picks the first slot whose start hour is not below the current hour. At 10:xx the first
     * start hour at or above 10 is 11, giving index 1, and at 9:xx the result is index 0. From
     * 20:00 on no start hour matches, so the loop falls through and index 0 is returned.
     */
    protected int getTimePeriodIndex() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        for (int i = 0; i < mTimePeriod.length; ++i) {
            if (hour <= mTimePeriod[i])
                return i;
        }

        return 0;
    }

    /**
     * Today at the start hour of slot mSelectedTime with minutes and seconds set to zero,
     * converted by AppUtils.getTimeFromCalendar. For example, slot 2 gives 13:00:00.
     */
    protected long getTimePeriodStart(int index) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, mTimePeriod[mSelectedTime]);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        return AppUtils.getTimeFromCalendar(date);
    }

    /**
     * Same day, two hours after the slot's start hour. For example, slot 5 starts at 19 and ends
     * at 21:00:00.
     */
    protected long getTimePeriodEnd(int index) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, mTimePeriod[mSelectedTime] + 2);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        return AppUtils.getTimeFromCalendar(date);
    }

    private void createTimeListControl() {

        HorizontalListView idlistView = (HorizontalListView) mActivity.findViewById(R.id.timeListView);
        final ProductTimeListAdapter productTimeListAdapter = new ProductTimeListAdapter(mActivity);
        idlistView.setAdapter(productTimeListAdapter);

        // The default selection is the slot that matches the current hour.
        mSelectedTime = getTimePeriodIndex();

        idlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Changing slot resets paging and redraws the strip so only the tapped row shows
                // its selected layout. It then reloads the list from the start.
                mSelectedTime = position;
                mOffset = 0;
                productTimeListAdapter.notifyDataSetChanged();
                onLoadProduct(mSelectedTime, mOffset, 100, true);
            }
        });
    }

    /**
     * Shows the basket total with two decimals, so 12.5 becomes ￥12.50. With a total of zero or
     * less, or no badge view, the badge is not touched.
     */
    private void viewBucketBadge(float number) {
        if (mActivity.mBadgeForRightBtn != null && number > 0) {
            mActivity.mBadgeForRightBtn.setText("￥" + String.format("%.2f", number));
            mActivity.mBadgeForRightBtn.setTextSize(10);
            mActivity.mBadgeForRightBtn.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            mActivity.mBadgeForRightBtn.show();
            mActivity.mBadgeForRightBtn.invalidate();
        }
    }

    /**
     * Builds the slider from mBanners, where only banners with a non-empty image URL get a slide.
     * With no slides the idShowCircle area is hidden and no pager adapter is set.
     */
    private void getBannerView() {
        if (sliderImageList != null) {
            sliderImageList.clear();
        }

        for (int i = 0; i < mBanners.size(); i++) {
            if (!mBanners.get(i).sb_imageurl.equals("")) {
                sliderImageList.add(mBanners.get(i).sb_imageurl);
            }
        }

        TextView imagePosition = (TextView) mActivity.findViewById(R.id.idPosition);
        if (imagePosition != null) {
            if (sliderImageList.size() > 0) {
                // The counter starts at the first slide, which matches the pager's starting page
                // set below.
                imagePosition.setText("1/" + String.valueOf(sliderImageList.size()));
                ViewPager viewPager = (ViewPager) mActivity.findViewById(R.id.fragment_category_vp_slider);
                setViewPagerAdapter(viewPager, imagePosition);
            } else {
                RelativeLayout layout = (RelativeLayout) mActivity.findViewById(R.id.idShowCircle);
                layout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sets up a banner pager that scrolls without end and keeps the "k/n" counter in step with it.
     * When there are at least two slides it also starts a thread that turns the page every five
     * seconds.
     */
    private void setViewPagerAdapter(final ViewPager viewPager, final TextView imagePosition) {

        class SimplePagerAdapter extends PagerAdapter {

            private List<String> sliderImageList;

            public SimplePagerAdapter(List<String> sliderImageList) {
                this.sliderImageList = sliderImageList;
            }

            @Override
            public int getCount() {
                // A count of Integer.MAX_VALUE lets the pager scroll far in either direction. The
                // slide shown is the position modulo the list size.
                return Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new ImageView is created for every page, and destroyItem removes it from the
                // container.
                ImageView imageView = new ImageView(container.getContext());
                imageView.setAdjustViewBounds(true);

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // With no slides the ImageView is returned without being added to the container.
                if (sliderImageList.size() > 0) {
                    ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(imageViewLayoutParams);


                    ImageLoader imageLoader = ImageLoader.getInstance();
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.cat_content_banner)
                            .cacheInMemory(true).cacheOnDisk(true).build();
                    // For example, with 3 slides page 301 shows slide 1.
                    imageLoader.displayImage(sliderImageList.get(position % sliderImageList.size()), imageView, options);

                    // The tag holds the slide index, not the pager position, so the click handler
                    // can find the banner.
                    imageView.setTag(position % sliderImageList.size());

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: banners A, B (no image) and C give slides A and C. Tapping
                            // slide 1 finds B empty at i=1, so pos becomes 2 and C is opened.
                            int pos = (Integer) v.getTag();
                            // Banners without an image have no slide, so they are counted in to
                            // reach the banner of this slide.
                            for (int i = 0; i <= pos; i++) {
                                if (mBanners.get(i).sb_imageurl.equals("")) pos++;
                            }

                            // Type "0" opens product detail by sb_productid, "1" a function page
                            // by sb_funcid, and "2" the sb_url link. Any other value does nothing.
                            if (mBanners.get(pos).sb_linktype.equals("0")) { //购买
                                mActivity.funcDetail(mBanners.get(pos).sb_productid);
                            }
                            if (mBanners.get(pos).sb_linktype.equals("1")) { //去某个功能页
                                mActivity.func(mBanners.get(pos).sb_funcid);
                            } else if (mBanners.get(pos).sb_linktype.equals("2")) { //某个链接
                                mActivity.url(mBanners.get(pos).sb_url);
                            }
                        }
                    });
                    container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                return imageView;
            }

        }

        viewPager.setAdapter(new SimplePagerAdapter(sliderImageList));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, with 3 slides page 302 reads 3/3.
                imagePosition.setText(String.valueOf(position % sliderImageList.size() + 1) + "/" + String.valueOf(sliderImageList.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starting at size*100 lands on slide 0 and leaves room to swipe backwards; for example, 4
        // slides start at page 400.
        viewPager.setCurrentItem(sliderImageList.size() * 100);

        // A Handler built with no Looper argument binds to the creating thread's looper. So the
        // page change runs on that thread, not in the sleeping worker.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        };

        // A single slide is never auto-advanced and no thread is started for it.
        if (sliderImageList.size() > 1) {

            // 每 5 秒自动翻到下一张
            mSliderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(5000);
                            handler.sendEmptyMessage(0);
                        } catch (InterruptedException e) {
                            // onPause interrupts the thread to end it.
                            return;
                        }
                    }
                }
            });
            mSliderThread.start();
        }
    }

    /**
     * Adapter for the horizontal time strip. Its six fixed labels sit at the same positions as the
     * mTimePeriod hours they describe.
     */
    public class ProductTimeListAdapter extends BaseAdapter {
        /* 时间段列表 */
        public String[] mList = {"9-11点", "11-13点", "13-15点", "15-17点", "17-19点", "19-21点"};

        private Activity activity;

        public class ContentViewHolder {
            public TextView title_no;
            public TextView title_yes;
            public LinearLayout layout_no;
            public LinearLayout layout_yes;
        }

        public ProductTimeListAdapter(Activity context) {
            activity = context;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View v = convertView;
            ContentViewHolder holder;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.spike_time_list_item, null);

                holder = new ContentViewHolder();
                holder.title_no = (TextView) v.findViewById(R.id.detail_title_noselected);
                holder.title_yes = (TextView) v.findViewById(R.id.detail_title_selected);
                holder.layout_no = (LinearLayout) v.findViewById(R.id.background_no);
                holder.layout_yes = (LinearLayout) v.findViewById(R.id.background_selected);
                v.setTag(holder);
            } else {
                holder = (ContentViewHolder) v.getTag();
            }

            final String time = (String) getItem(position);
            holder.title_no.setText(time);
            holder.title_yes.setText(time);

            if (mSelectedTime == position) {
                holder.layout_yes.setVisibility(View.VISIBLE);
                holder.layout_no.setVisibility(View.GONE);
            } else {
                holder.layout_yes.setVisibility(View.GONE);
                holder.layout_no.setVisibility(View.VISIBLE);
            }


            return v;
        }

        @Override
        public int getCount() {
            return (mList == null) ? 0 : mList.length;
        }

        @Override
        public Object getItem(int position) {
            return mList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Adapter over mProductList. Each row shows name, price, unit and image, plus one of three
     * state markers chosen from the product's times.
     */
    public class ContentListAdapter extends BaseAdapter {
        public ArrayList<Product> mList;

        public class ContentViewHolder {
            public TextView title;
            public TextView price;
            public TextView name;
            public ImageView image;
            public View buyed;
            public View speedBuy;
            public View idWaitting;
        }

        private Activity activity;
        private CategoryFragment.HolderClickListener mHolderClickListener;

        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.p_01)    /* 滚动预加载图 */
                .cacheInMemory(true).cacheOnDisk(true).build();


        public void SetOnSetHolderClickListener(CategoryFragment.HolderClickListener holderClickListener) {
            mHolderClickListener = holderClickListener;
        }

        public ContentListAdapter(Activity context, ArrayList<Product> list) {
            mList = list;
            activity = context;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View v = convertView;
            ContentViewHolder holder;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.spike_content_list_item, null);

                holder = new ContentViewHolder();
                holder.title = (TextView) v.findViewById(R.id.detail_title);
                holder.image = (ImageView) v.findViewById(R.id.cat_suiguo_preview);
                holder.price = (TextView) v.findViewById(R.id.price);
                holder.name = (TextView) v.findViewById(R.id.unitName);
                holder.idWaitting = v.findViewById(R.id.idWaitting);
                holder.speedBuy = v.findViewById(R.id.idSpeedBuy);
                // The listener is attached once per inflated row. It reads the row index from the
                // button's tag, which is reset on every bind, so a reused row opens the product it
                // shows now; it looks that product up in mProductList, the same list this adapter
                // holds.
                holder.speedBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int pos = (int) v.getTag();
                        CategoryDetailFragment fragment = new CategoryDetailFragment();
                        fragment.mbShowTabBar = false;
                        fragment.mPID = mProductList.get(pos).pid;
                        mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                    }
                });
                holder.buyed = v.findViewById(R.id.idBuyed);
                v.setTag(holder);
            } else {
                holder = (ContentViewHolder) v.getTag();
            }
            holder.speedBuy.setTag(position);

            holder.title.setText(mList.get(position).p_name);
            holder.price.setText("￥" + mList.get(position).pu_price);
            holder.name.setText("(" + mList.get(position).pu_name + ")");
            imageLoader.displayImage(mList.get(position).p_smallimage, holder.image, options);

            // These fields must hold decimal strings, or Long.parseLong throws
            // NumberFormatException.
            long startDate = Long.parseLong(mList.get(position).p_startenabletime);
            long curDate = Long.parseLong(mList.get(position).currenttime);
            long endDate = Long.parseLong(mList.get(position).p_endenabletime);

            // All three markers are hidden first because reused rows may still show the previous
            // product's state.
            holder.idWaitting.setVisibility(View.GONE);
            holder.speedBuy.setVisibility(View.GONE);
            holder.buyed.setVisibility(View.GONE);

            // Example with start 100 and end 200: current 50 shows waiting, and current 150 shows
            // the buy button. Current 200 or later shows the ended marker, because the end time is
            // exclusive.
            if (startDate > curDate) {
                holder.idWaitting.setVisibility(View.VISIBLE);
            } else if (startDate <= curDate && curDate < endDate) {
                holder.speedBuy.setVisibility(View.VISIBLE);
            } else {
                holder.buyed.setVisibility(View.VISIBLE);
            }

            return v;
        }

        /**
         * Redraws the list and asks the activity to update its badge.
         */
        public void refresh() {
            mContentAdapter.notifyDataSetChanged();
            mActivity.updateBadgeView();
        }

        @Override
        public int getCount() {
            return (mList == null) ? 0 : mList.size();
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
