/*
 * Shows a review form for one order: an overall five-star score, plus one row per product with its
 * own stars and comment box. Each row is backed by a Recommend in mRecommendList, kept in the same
 * order as the products, and every star tap or text edit writes straight into that Recommend, so
 * nothing has to be read back from the views on submit. The OK button sends the list, the order
 * and mStarMark in one request through Recommend.SetRecommendList. On success the main view is
 * hidden and the success view shown with the returned mark. mOrderHistory must be assigned by the
 * caller before onResume, otherwise no rows are built.
 */
package com.branevel.suiguo.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branevel.suiguo.R;
import com.branevel.suiguo.activity.MainActivity;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.OrderHistory;
import com.branevel.suiguo.network.object.OrderProduct;
import com.branevel.suiguo.network.object.Recommend;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;

import java.util.ArrayList;

/**
 * Order review screen. It holds one overall score and one Recommend per product line in
 * mOrderHistory.orderdetail, and sends them together.
 */
public class MyDingDanCommentFragment extends BaseFragment {
    /** 获得推荐列表。 */
    private final ArrayList<Recommend> mRecommendList = new ArrayList<Recommend>();

    /**
     * Public so the caller can hand in the order before the fragment resumes; a null value, or a
     * null orderdetail, leaves the form with no product rows.
     */
    public OrderHistory mOrderHistory;    // 当前订单内所有产品的购买总记录。

    /**
     * Replaced with a fresh LinearLayout on every resume and becomes the single child of
     * mScrollRecommendPart.
     */
    private LinearLayout mBodyView;       // 产品评论区的容器。

    /** 场景视图。 */
    private Button mGoHomeBtn;            // 返回首页按钮。
    private View mViewMain;               // 主场景。
    private View mViewSuccess;            // 成功提交评论结果场景。

    /** 评分视图。 */
    private int mStarMark = 0;            // 当前订单的评论总分数。
    /**
     * The five overall stars; star n sets mStarMark to n × 20.
     */
    private ImageView mImgStar01;
    private ImageView mImgStar02;
    private ImageView mImgStar03;
    private ImageView mImgStar04;
    private ImageView mImgStar05;

    /**
     * Filled only after a successful submit.
     */
    private TextView mTxtCount;           // 积分数量。

    private ScrollView mScrollRecommendPart;
    private View mViewOk;                 // 提交评论按钮。
    /**
     * One holder per product row, in the same order as mRecommendList; both lists are cleared
     * together in onResume.
     */
    private ArrayList<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mydingdan_comment, container, false);
    }

    @Override
    public boolean onBackPressed() { return false; }

    @Override
    public void onResume() {
        super.onResume();

        ((TextView) mActivity.findViewById(R.id.main_title)).setText("评价");

        mViewMain = mActivity.findViewById(R.id.view_main);
        mViewSuccess = mActivity.findViewById(R.id.view_success);

        mTxtCount = (TextView) mActivity.findViewById(R.id.idCount);

        mImgStar01 = (ImageView) mActivity.findViewById(R.id.idImgStar01);
        mImgStar02 = (ImageView) mActivity.findViewById(R.id.idImgStar02);
        mImgStar03 = (ImageView) mActivity.findViewById(R.id.idImgStar03);
        mImgStar04 = (ImageView) mActivity.findViewById(R.id.idImgStar04);
        mImgStar05 = (ImageView) mActivity.findViewById(R.id.idImgStar05);

        mScrollRecommendPart = (ScrollView) mActivity.findViewById(R.id.idScrollRecommendPart);

        // 当第一个按钮被点击时。
        mImgStar01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overall score is 20 per star, so the five stars give 20, 40, 60, 80 and 100.
                // mStarMark is not reset in onResume, so on a new fragment it is 0 until a star is
                // tapped, and a choice made before a pause survives.
                mStarMark = 20;
                setStarView(mImgStar01, mImgStar02, mImgStar03, mImgStar04, mImgStar05, 1);
            }
        });

        mImgStar02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStarMark = 40;
                setStarView(mImgStar01, mImgStar02, mImgStar03, mImgStar04, mImgStar05, 2);
            }
        });

        mImgStar03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStarMark = 60;
                setStarView(mImgStar01, mImgStar02, mImgStar03, mImgStar04, mImgStar05, 3);
            }
        });

        mImgStar04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStarMark = 80;
                setStarView(mImgStar01, mImgStar02, mImgStar03, mImgStar04, mImgStar05, 4);
            }
        });

        mImgStar05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStarMark = 100;
                setStarView(mImgStar01, mImgStar02, mImgStar03, mImgStar04, mImgStar05, 5);
            }
        });

        mViewOk = mActivity.findViewById(R.id.idOK);
        mViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交评论。
                final WaitDialog spinner = new WaitDialog(mActivity);
                // The dialog stays up until the request reports back, in either outcome.
                spinner.show();

                // Passed into the request and read again in the callback below for the mark to
                // show.
                final Recommend resultRecommend = new Recommend();
                Recommend.SetRecommendList(Global.mUser.uid, Global.mUser.token, mRecommendList, mOrderHistory, mStarMark, resultRecommend, new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                        // Hidden first so the dialog closes on both success and failure.
                        spinner.hide();

                        if (isSuccess) {
                            // 如果发布评论的信息成功。
                            mTxtCount.setText(resultRecommend.mark.toString());
                            mViewMain.setVisibility(View.GONE);
                            mViewSuccess.setVisibility(View.VISIBLE);
                        } else {
                            // On failure the form stays visible, so the user can submit again; the
                            // message shown depends on statusCode.
                            Constant.Toast(mActivity, statusCode);
                        }
                    }
                });
            }
        });

        mGoHomeBtn = (Button) mActivity.findViewById(R.id.btnGoHome);
        mGoHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Switches to a new HomeFragment on the home tab label taken from
                // MainActivity.TAB_LABEL.
                HomeFragment fragment = new HomeFragment();
                // 首页 标签。
                mActivity.pushFragments(MainActivity.TAB_LABEL[MainActivity.TAB_INDEX_HOME], fragment, true, true);
            }
        });

        // A fresh container and cleared lists are needed on each resume because generateScrollPart
        // only appends; without the clear, a second resume would add duplicate Recommends and rows
        // that would all be submitted.
        mBodyView = new LinearLayout(mActivity);
        mBodyView.setOrientation(LinearLayout.VERTICAL);
        mRecommendList.clear();
        mHolderList.clear();

        initUI();
    }

    /**
     * The task does no background work: onPreExecute shows the spinner and onPostExecute builds
     * the rows, so both view steps run on the main thread.
     */
    private void initUI() {
        final WaitDialog spinner = new WaitDialog(mActivity);
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {
                spinner.show();
            }

            @Override
            protected Object doInBackground(Object... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Rows are views, so they are built here on the main thread.
                generateScrollPart();
                spinner.hide();
                // A ScrollView accepts only one direct child, so the old container is removed
                // before the new one is added.
                mScrollRecommendPart.removeAllViews();
                mScrollRecommendPart.addView(mBodyView);
            }

        }.execute();
    }

    /**
     * For each product, creates a Recommend with defaults (isRecommend true, empty comment and
     * counts, mark 0.0) and an inflated row whose listeners capture that Recommend and that holder
     * as final locals, so each row only ever edits its own entry. The Recommend is appended before
     * the row is built, so if an exception stops the loop, the list can hold one entry more than
     * the rows on screen. Any exception is caught and the loop ends there, leaving the rows built
     * so far.
     */
    private void generateScrollPart() {
        try {
            // With no order or no detail list, nothing is added and the form shows only the
            // overall stars.
            if (mOrderHistory != null && mOrderHistory.orderdetail != null) {
                // 将详细信息加载至滚动视图内。
                for (int i = 0; i < mOrderHistory.orderdetail.size(); ++ i) {
                    // 标准化提交的list。
                    final OrderProduct product = mOrderHistory.orderdetail.get(i);
                    final Recommend recommend = new Recommend();
                    recommend.isRecommend = true;
                    recommend.comment = "";
                    recommend.user_name = Global.mUser.u_name;
                    recommend.p_name = product.p_name;
                    recommend.mark = 0.0;
                    recommend.count_like = "";
                    recommend.count_dislike = "";
                    mRecommendList.add(recommend);
                    // 初始化视图。
                    LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with a null root and attached by hand to mBodyView below.
                    View contentView=layoutInflater.inflate(R.layout.order_recommend_item, null);
                    final ViewHolder holder = new ViewHolder();
                    holder.productName = (TextView) contentView.findViewById(R.id.idTxtProName);
                    holder.productUnit = (TextView) contentView.findViewById(R.id.idTxtUnit);
                    holder.productCount = (TextView) contentView.findViewById(R.id.idTxtCount);
                    holder.everyComment = (EditText) contentView.findViewById(R.id.idEdtComment);
                    holder.imgStar01 = (ImageView) contentView.findViewById(R.id.idImgStar01);
                    holder.imgStar02 = (ImageView) contentView.findViewById(R.id.idImgStar02);
                    holder.imgStar03 = (ImageView) contentView.findViewById(R.id.idImgStar03);
                    holder.imgStar04 = (ImageView) contentView.findViewById(R.id.idImgStar04);
                    holder.imgStar05 = (ImageView) contentView.findViewById(R.id.idImgStar05);

                    holder.productName.setText(product.p_name);
                    // The trailing " * " sits between the unit and the count text, so a unit "box"
                    // with a count of "2" reads "box * 2".
                    holder.productUnit.setText(product.pu_name + " * ");
                    holder.productCount.setText(product.pu_count);
                    holder.everyComment.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The whole current text is stored after each edit, so the Recommend
                            // always holds the latest comment without reading the EditText on
                            // submit.
                            recommend.comment = s.toString();
                        }
                    });

                    holder.imgStar01.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same 20-per-star scale as the overall score, stored as a double; an
                            // untouched row is sent with the default 0.0.
                            setStarView(holder.imgStar01, holder.imgStar02, holder.imgStar03, holder.imgStar04, holder.imgStar05, 1);
                            recommend.mark = 20.0;
                        }
                    });

                    holder.imgStar02.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStarView(holder.imgStar01, holder.imgStar02, holder.imgStar03, holder.imgStar04, holder.imgStar05, 2);
                            recommend.mark = 40.0;
                        }
                    });

                    holder.imgStar03.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStarView(holder.imgStar01, holder.imgStar02, holder.imgStar03, holder.imgStar04, holder.imgStar05, 3);
                            recommend.mark = 60.0;
                        }
                    });

                    holder.imgStar04.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStarView(holder.imgStar01, holder.imgStar02, holder.imgStar03, holder.imgStar04, holder.imgStar05, 4);
                            recommend.mark = 80.0;
                        }
                    });

                    holder.imgStar05.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStarView(holder.imgStar01, holder.imgStar02, holder.imgStar03, holder.imgStar04, holder.imgStar05, 5);
                            recommend.mark = 100.0;
                        }
                    });

                    // The row is added to the container in product order, matching the index of
                    // its Recommend.
                    mHolderList.add(holder);
                    mBodyView.addView(contentView);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Selects the first starIndex stars and deselects the rest, so index 3 selects stars 1 to 3
     * and clears 4 and 5. A value outside 1 to 5 matches no case and leaves every star as it was.
     * Both the overall stars and each row's stars use this method.
     */
    private void setStarView(ImageView star01, ImageView star02, ImageView star03, ImageView star04, ImageView star05, int starIndex) {
        switch (starIndex) {
            case 1: {
                star01.setSelected(true);
                star02.setSelected(false);
                star03.setSelected(false);
                star04.setSelected(false);
                star05.setSelected(false);
                break;
            }

            case 2: {
                star01.setSelected(true);
                star02.setSelected(true);
                star03.setSelected(false);
                star04.setSelected(false);
                star05.setSelected(false);
                break;
            }

            case 3: {
                star01.setSelected(true);
                star02.setSelected(true);
                star03.setSelected(true);
                star04.setSelected(false);
                star05.setSelected(false);
                break;
            }

            case 4: {
                star01.setSelected(true);
                star02.setSelected(true);
                star03.setSelected(true);
                star04.setSelected(true);
                star05.setSelected(false);
                break;
            }

            case 5: {
                star01.setSelected(true);
                star02.setSelected(true);
                star03.setSelected(true);
                star04.setSelected(true);
                star05.setSelected(true);
                break;
            }
        }
    }

    /**
     * Holds the views of one product row; its star listeners call setStarView with these same five
     * images.
     */
    public class ViewHolder {
        public TextView productName;
        public TextView productUnit;
        public TextView productCount;
        public EditText everyComment;
        public ImageView imgStar01;
        public ImageView imgStar02;
        public ImageView imgStar03;
        public ImageView imgStar04;
        public ImageView imgStar05;
    }
}
