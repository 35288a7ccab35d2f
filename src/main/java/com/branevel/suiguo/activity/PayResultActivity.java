/*
 * Shows the outcome of an order payment and reports that outcome to the server. onCreate reads the
 * payment method, status codes, price and order items from the intent extras. initViews then picks
 * a view by method: success or failure for Alipay and WeChat, and order submitted for cash. Alipay
 * and WeChat then call the matching report method. The failure view offers a retry. An Alipay
 * retry answers through a callback. A WeChat result arrives later as a PayActivityEvent on the
 * main thread. Both paths store the new status in alipayStatus or wxStatus before redrawing and
 * reporting, because the report methods read those fields.
 */
package com.branevel.suiguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevel.suiguo.R;
import com.branevel.suiguo.activity.base.BaseActivity;
import com.branevel.suiguo.domain.ResultOrderItemBean;
import com.branevel.suiguo.event.MainEvent;
import com.branevel.suiguo.event.PayActivityEvent;
import com.branevel.suiguo.pay.PayResult;
import com.branevel.suiguo.http.HttpCallback;
import com.branevel.suiguo.http.HttpRequest;
import com.branevel.suiguo.api.ApiUrls;
import com.branevel.suiguo.utils.AlipayHelper;
import com.branevel.suiguo.utils.PriceFormat;
import com.branevel.suiguo.utils.PrefsUtils;
import com.branevel.suiguo.utils.WxPayHelper;
import com.branevel.suiguo.widget.MySimpleListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.b.b.b.f;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class PayResultActivity extends BaseActivity {
    private MySimpleListView orderListView;
    /**
     * Code from the "method" extra. initViews and retryPay branch on 110 (Alipay), 111 (WeChat)
     * and 200 (cash). Any other value leaves the layout as inflated.
     */
    private int payMethod;
    /**
     * Order number handed to the Alipay and WeChat helpers when the user pays again.
     */
    private String orderSn;
    private String parentOrderId;
    /**
     * Shown with String.valueOf as passed in. It goes through PriceFormat.format only when a new
     * payment is started.
     */
    private float price;
    /**
     * WeChat result code, compared against the WX_PAY_* constants. onWxPayResultActivityEvent
     * overwrites it before redrawing and reporting.
     */
    private int wxStatus;
    /**
     * Alipay resultStatus string. The retry callback overwrites it before reportAliPayStatus reads
     * it.
     */
    private String alipayStatus;
    /**
     * One entry per order. Its size decides whether the split-order tip shows, and it sets how
     * many Order[i] groups are sent to the server.
     */
    private ArrayList<ResultOrderItemBean> orderItems;
    private String title, description;

    private static final String TAG = "MicroMsg.SDKSample.PayResultActivity";

    public static final int WX_PAY_SUCCESS = 0;//支付成功
    public static final int WX_PAY_FAIL = -1;//支付失败
    public static final int WX_PAY_CANCEL = -2;//用户取消

    public static final String ALI_PAY_SUCCESS = "9000";//支付成功
    /**
     * Shown and reported exactly like any other code that is not 9000: failure text and pay_status
     * "0".
     */
    public static final String ALI_PAY_PENDING = "8000";

    TextView tipsText, finishedText, methodText, priceText, centerText, backMainText, orderListText;
    ImageView resultImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        //注册订阅者
        EventBus.a().a(this);

        // Bundle.getInt and getFloat yield 0 for a missing key. If "wx_status" is absent, wxStatus
        // becomes 0, which equals WX_PAY_SUCCESS.
        Bundle b = getIntent().getExtras();

        payMethod = b.getInt("method");
        orderSn = b.getString("order_sn");
        parentOrderId = b.getString("parent_order_id");
        price = b.getFloat("price");
        wxStatus = b.getInt("wx_status");
        alipayStatus = b.getString("alipay_status");
        title = b.getString("title");
        // Falls back to the literal "description" when the extra is absent. The value is only used
        // when paying again.
        description = b.getString("description", "description");
        // Every later use calls orderItems.size() or get() without a null check, so the caller
        // must supply "order_items".
        orderItems = b.getParcelableArrayList("order_items");

        f.b("order_items :" + orderItems);
        initViews();

    }

    private void initViews() {
        centerText = (TextView) findViewById(R.id.center_tv);
        finishedText = (TextView) findViewById(R.id.finished_tv);
        methodText = (TextView) findViewById(R.id.method_tv);
        priceText = (TextView) findViewById(R.id.price_tv);
        backMainText = (TextView) findViewById(R.id.back_main_tv);
        orderListText = (TextView) findViewById(R.id.order_list_tv);
        resultImage = (ImageView) findViewById(R.id.result_iv);
        tipsText = (TextView) findViewById(R.id.tips_tv);
        orderListView = (MySimpleListView) findViewById(R.id.order_list);
        // Posts the same MainEvent as onBackPressed before finishing, so both ways out of the
        // screen behave alike.
        backMainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回主页
                EventBus.a().d(new MainEvent(3));
                finish();
            }
        });
        // Online payments are drawn first and then reported. Cash is only drawn and never reported
        // from this screen.
        switch (payMethod) {
            case 110:
                //支付宝支付
                showAliPayResult();
                //上传订单支付状态
                reportAliPayStatus();
                break;
            case 111:
                //微信支付
                showWeChatResult();
                reportWeChatStatus();
                break;
            case 200:
                //现金支付
                showSubmitSuccess();
                break;
        }
    }

    //显示订单提交成功
    private void showSubmitSuccess() {
        centerText.setText(getString(R.string._order_submit_success));
        //更换图标
        resultImage.setImageResource(R.mipmap.success);
        //支付方式
        methodText.setText(getString(R.string._cash_pay));
        //支付金额
        priceText.setText(String.valueOf(price));
        // The split-order tip shows only for more than one item. For example, 2 items shows the
        // tip, while 0 or 1 hides it.
        if (orderItems.size() <= 1) {
            tipsText.setVisibility(View.GONE);
        } else {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(getString(R.string._clip_order_tip));
        }
        //显示订单细目
        orderListView.setVisibility(View.VISIBLE);
        orderListView.setAdapter(new OrderItemAdapter(this, orderItems, R.layout.item_pay_result_list));
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到订单详情界面
                Intent intent = new Intent(PayResultActivity.this, OrderInfoActivity.class);
                // The position indexes orderItems directly, because the adapter was built from
                // that same list.
                intent.putExtra("ORDER_ID", orderItems.get(position).getOrder_id());
                startActivity(intent);
            }
        });

        //查看订单列表
        orderListText.setText(getString(R.string._order_list));
        orderListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList();
            }
        });
    }

    //打开订单列表界面
    private void openOrderList() {
        //跳转到订单列表界面
        Intent intent = new Intent(PayResultActivity.this, OrderListActitity.class);
        intent.putExtra("INDEX", 0);
        startActivity(intent);
    }

    //显示支付宝支付结果
    private void showAliPayResult() {
        // Calling equals on the constant means a null alipayStatus simply falls through to the
        // failure branch.
        if (ALI_PAY_SUCCESS.equals(alipayStatus)) {
            //支付成功
            showPaySuccess(payMethod, getString(R.string._ali_pay));

        } else if (ALI_PAY_PENDING.equals(alipayStatus)) {
            //显示失败信息
            showPayFailure(payMethod, getString(R.string._ali_pay), "温馨提示：支付失败，请重新支付");

        } else {
            //显示失败信息
            showPayFailure(payMethod, getString(R.string._ali_pay), "温馨提示：支付失败，请重新支付");

        }

    }

    //显示支付成功
    private void showPaySuccess(int method, String payMethod) {

        centerText.setText(getString(R.string._order_pay_success));
        //更换图标
        resultImage.setImageResource(R.mipmap.success);
        //支付方式
        methodText.setText(payMethod);
        //支付金额
        priceText.setText(String.valueOf(price));
        if (orderItems.size() <= 1) {
            tipsText.setVisibility(View.GONE);
        } else {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(getString(R.string._clip_order_tip));
        }
        //显示订单细目
        orderListView.setVisibility(View.VISIBLE);
        orderListView.setAdapter(new OrderItemAdapter(this, orderItems, R.layout.item_pay_result_list));
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到订单详情界面
                Intent intent = new Intent(PayResultActivity.this, OrderInfoActivity.class);
                intent.putExtra("ORDER_ID", orderItems.get(position).getOrder_id());
                startActivity(intent);
            }
        });

        //查看订单列表
        orderListText.setText(getString(R.string._order_list));
        orderListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList();
            }
        });
    }

    //显示支付失败信息
    private void showPayFailure(int method, String payMethod, String message) {
        centerText.setText(getString(R.string._order_pay_fail));
        //更换图标
        resultImage.setImageResource(R.mipmap.error);
        //支付方式
        methodText.setText(payMethod);
        //支付金额
        priceText.setText(String.valueOf(price));
        tipsText.setVisibility(View.VISIBLE);
        //订单提醒
        tipsText.setText(message);
        //订单细目隐藏
        orderListView.setVisibility(View.GONE);
        //重新支付
        orderListText.setText(getString(R.string._pay_again));
        orderListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新支付
                retryPay();
            }
        });
    }

    //重新发起支付
    private void retryPay() {
        // Cash (200) does nothing here. The failure view is only reachable for 110 and 111.
        if (payMethod == 111) {
            //微信支付
            payWithWeChat();
        } else if (payMethod == 110) {
            //支付宝支付
            payWithAliPay();
        }

    }

    //支付宝支付
    private void payWithAliPay() {
        // A new helper is built for each retry, bound to the same order number.
        AlipayHelper alipayHelper = new AlipayHelper(this, orderSn);
        alipayHelper.setCallback(new AlipayHelper.AlipayCallback() {
            @Override
            public void onPayResult(PayResult payResult) {
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                // Stored before reporting, because reportAliPayStatus reads the field rather than
                // a parameter.
                alipayStatus = resultStatus;
                //上传订单支付状态
                reportAliPayStatus();

                // A successful retry redraws the success view over the failure view. Any other
                // code redraws the failure view.
                if (TextUtils.equals(resultStatus, PayResultActivity.ALI_PAY_SUCCESS)) {
                    //支付成功
                    showPaySuccess(payMethod, getString(R.string._ali_pay));
                } else {
                    //显示失败信息
                    showPayFailure(payMethod, getString(R.string._ali_pay), "温馨提示：支付失败，请重新支付");

                    if (TextUtils.equals(resultStatus, PayResultActivity.ALI_PAY_PENDING)) {
                    }
                }
            }
        });
        // The formatted price is turned into a String by concatenating it with "".
        alipayHelper.pay(title, description, PriceFormat.format(price) + "");
    }

    //微信支付
    private void payWithWeChat() {
        WxPayHelper wxPay = new WxPayHelper(this, orderSn, (float) PriceFormat.format(price), title,
                description);
        //以"WxPay"为键保存支付界面的类名
        PrefsUtils.put(this, "WxPay", PayActivity.class.getSimpleName());
        wxPay.pay();
    }

    // 微信支付回调显示结果
    private void showWeChatResult() {
        // Only 0, -1 and -2 change the views. Any other code leaves the screen as it was, though
        // reportWeChatStatus still sends it with pay_status "0".
        switch (wxStatus) {
            case WX_PAY_SUCCESS:
                //支付成功
                showPaySuccess(payMethod, getString(R.string._wx_pay));
                break;
            case WX_PAY_FAIL:
                //显示失败信息
                showPayFailure(payMethod, getString(R.string._wx_pay), "失败原因：对不起由于系统原因，订单支付失败，请您谅解");
                break;
            case WX_PAY_CANCEL:
                //显示失败信息
                showPayFailure(payMethod, getString(R.string._wx_pay), "失败原因：取消支付");
                break;
        }

    }

    //订阅者事件处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResultActivityEvent(PayActivityEvent event) {
        // Set first because showWeChatResult and reportWeChatStatus both read the field. The
        // switch has only a default branch, so every event takes the same path.
        wxStatus = event.wxStatus;
        switch (event.wxStatus) {
            default:
                //显示结果
                showWeChatResult();
                //上传订单支付状态
                reportWeChatStatus();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        //注销订阅者
        EventBus.a().c(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        EventBus.a().d(new MainEvent(3));
        super.onBackPressed();
    }

    //上传订单支付状态
    public void reportAliPayStatus() {
        // Flattens the orders into form keys. For example, 2 items yield 8 entries:
        // Order[0][order_id], Order[0][payment], Order[0][pay_status], Order[0][logs], then the
        // same four keys for Order[1].
        Map<String, String> params = new HashMap<>();
        //上传订单信息
        for (int i = 0; i < orderItems.size(); i++) {
            params.put("Order[" + i + "][order_id]", "" + orderItems.get(i).getOrder_id());
            params.put("Order[" + i + "][payment]", "" + payMethod);

            // All items in one call get the same status and log text, chosen by the single
            // alipayStatus value.
            if (ALI_PAY_SUCCESS.equals(alipayStatus)) {
                params.put("Order[" + i + "][pay_status]", "1");
                params.put("Order[" + i + "][logs]", getString(R.string.pay_success));

            } else if (ALI_PAY_PENDING.equals(alipayStatus)) {
                params.put("Order[" + i + "][pay_status]", "0");
                params.put("Order[" + i + "][logs]", getString(R.string.pay_fail));
            } else {
                params.put("Order[" + i + "][pay_status]", "0");
                params.put("Order[" + i + "][logs]", getString(R.string.pay_fail));
            }
        }

        // The request object is not kept and all callbacks are empty. The server's answer, or a
        // failure, never changes what the screen shows.
        HttpRequest request = new HttpRequest(this, null, 1, ApiUrls.UPDATE_PAY_STATUS,
                params, null, new HttpCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(String error, int code) {

            }

            @Override
            public void onError(String severError) {
            }
        }, false);

    }

    //上传订单支付状态
    public void reportWeChatStatus() {
        Map<String, String> params = new HashMap<>();
        //上传订单信息
        for (int i = 0; i < orderItems.size(); i++) {
            params.put("Order[" + i + "][payment]", "" + payMethod);
            params.put("Order[" + i + "][order_id]", "" + orderItems.get(i).getOrder_id());
            // For example, 0 gives "1" with pay_success, -1 gives "0" with pay_fail, and any other
            // code, including -2, gives "0" with pay_canle.
            params.put("Order[" + i + "][pay_status]", wxStatus == WX_PAY_SUCCESS ? "1" : "0");
            params.put("Order[" + i + "][logs]", wxStatus == WX_PAY_SUCCESS ? getString(R.string
                            .pay_success) :
                    wxStatus == WX_PAY_FAIL ? getString(R.string.pay_fail) : getString(R.string.pay_canle)

            );
        }

        // As with the Alipay report, the outcome of this request is ignored.
        HttpRequest request = new HttpRequest(this, null, 1, ApiUrls.UPDATE_PAY_STATUS,
                params, null, new HttpCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(String error, int code) {

            }

            @Override
            public void onError(String severError) {
            }
        }, false);

    }
}
