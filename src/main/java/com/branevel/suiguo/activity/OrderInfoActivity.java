/*
 * Shows one order fetched by id and offers the next step its status allows: paying with one of two
 * providers, confirming receipt, putting the items back in the local cart, or deleting the order.
 * initViews registers with EventBus, binds the views and calls loadOrderInfo. Its success callback
 * stores the response in orderInfo and wires the primary button, and every later action reads that
 * field. Each payment path copies a one-entry summary into orderItems, hands it with the order
 * totals to PayResultActivity, and closes this screen. The WeChat result arrives as an
 * OrderInfoWxEvent.
 */
package com.branevel.suiguo.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branevel.suiguo.R;
import com.branevel.suiguo.activity.base.TitleBaseActivity;
import com.branevel.suiguo.adapter.OrderItemAdapter;
import com.branevel.suiguo.config.ApiUrls;
import com.branevel.suiguo.config.AppConfig;
import com.branevel.suiguo.db.ShoppingCart;
import com.branevel.suiguo.db.impl.BucketManager;
import com.branevel.suiguo.domain.OrderInfoBean;
import com.branevel.suiguo.domain.ResultOrderItemBean;
import com.branevel.suiguo.event.CartEvent;
import com.branevel.suiguo.event.MainEvent;
import com.branevel.suiguo.event.OrderInfoWxEvent;
import com.branevel.suiguo.event.OrderListEvent;
import com.branevel.suiguo.http.HttpCallback;
import com.branevel.suiguo.http.HttpRequest;
import com.branevel.suiguo.pay.PayResult;
import com.branevel.suiguo.util.AlipayHelper;
import com.branevel.suiguo.util.PriceFormat;
import com.branevel.suiguo.util.PrefsUtils;
import com.branevel.suiguo.util.ToastUtils;
import com.branevel.suiguo.util.WxPayHelper;
import com.branevel.suiguo.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends TitleBaseActivity {

    /**
     * Intent extra key for the order id. A missing extra reads as 0 in initViews, and that 0 is
     * still sent to the order request.
     */
    public static final String EXTRA_ORDER_ID = "ORDER_ID";
    private TextView snText;
    private TextView deleteText;
    private TextView statusText;
    private TextView nameText;
    private TextView locationText;
    private TextView phoneText;

    private TextView paymentMethodText;
    private TextView receiveTimeText;
    private TextView totalText;
    private TextView truePriceText;
    private TextView discountText;
    private TextView freightText;
    private TextView timeText;

    RelativeLayout bottomLayout;
    private AppCompatButton primaryButton;
    private AppCompatButton secondaryButton;

    /**
     * The last loaded order. It is replaced on every successful load, including the reload after a
     * confirmed receipt, and it is read at call time by the click handlers and payment callbacks.
     */
    private OrderInfoBean orderInfo;

    private MyListView itemsList;
    /**
     * One-entry summary of the current payment attempt. Each payment method clears and refills it,
     * so PayResultActivity receives only that attempt.
     */
    private ArrayList<ResultOrderItemBean> orderItems = new ArrayList<ResultOrderItemBean>( );
    /**
     * Local cart store. reorderItems uses it to look up rows, update them and batch-insert new
     * ones.
     */
    BucketManager bucketManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_info;
    }

    @Override
    public boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected void initViews() {
        // Pairs with the unregister in onDestroy, and lets onWxEvent receive events while this
        // screen exists.
        EventBus.getDefault().register(this);
        bucketManager = new BucketManager(this);
        titleText.setText("订单详情");
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderInfoActivity.this.finish();
            }
        });
        // Both header extras are hidden, so the back arrow is the only title control in use.
        titleExtraView.setVisibility(View.GONE);
        titleActionView.setVisibility(View.GONE);
        // Defaults to 0 when the launching intent lacks the extra.
        int orderId = getIntent().getIntExtra(EXTRA_ORDER_ID, 0);

        snText = (TextView) findView(R.id.sn_tv);
        deleteText = (TextView) findView(R.id.delete_tv);
        statusText = (TextView) findView(R.id.status_tv);
        nameText = (TextView) findView(R.id.name_tv);
        locationText = (TextView) findView(R.id.location_tv);
        phoneText = (TextView) findView(R.id.phone_tv);
        paymentMethodText = (TextView) findView(R.id.payment_method_tv);
        receiveTimeText = (TextView) findView(R.id.receive_time_tv);
        totalText = (TextView) findView(R.id.total_tv);
        truePriceText = (TextView) findView(R.id.true_price_tv);
        discountText = (TextView) findView(R.id.discount_tv);
        freightText = (TextView) findView(R.id.freight_tv);
        timeText = (TextView) findView(R.id.time_tv);
        bottomLayout = (RelativeLayout) findView(R.id.bottom_layout);
        primaryButton = (AppCompatButton) findView(R.id.button1);
        secondaryButton = (AppCompatButton) findView(R.id.button2);
        // The second button stays hidden and gets no listener; only primaryButton is configured
        // after loading.
        secondaryButton.setVisibility(View.GONE);
        itemsList = (MyListView) findView(R.id.items_lv);
        // Making the order-number field focusable and requesting focus puts the initial focus on
        // this top field rather than on another view.
        snText.setFocusable(true);
        snText.setFocusableInTouchMode(true);
        snText.requestFocus();
        loadOrderInfo(orderId);
    }

    /**
     * Fetches the order and sets every field and listener from the response. After a confirmed
     * receipt it runs again to refresh the screen. onError shows the error, and a failed load leaves
     * the screen as it was.
     */
    private void loadOrderInfo(int orderId) {
        // Passes type 0 and no parameters. The whole response body is parsed into OrderInfoBean.
        new HttpRequest(this, new ProgressDialog(this), 0, ApiUrls.orderInfo(orderId), null, null,
                new HttpCallback(){
                    @Override
                    public void onSuccess(String response) {
                        // Gson maps JSON fields onto OrderInfoBean by name; a field absent from
                        // the response keeps its Java default, such as null for object fields.
                        orderInfo = new Gson().fromJson(response, OrderInfoBean.class);
                        // Shown first so that a reload after an earlier hide starts visible. The
                        // payment check below may hide it again.
                        primaryButton.setVisibility(View.VISIBLE);
                        // The status label is matched against string resources, and the click
                        // handler below checks the same three labels. Any other label shows the
                        // unknown-status text but leaves the button visible with its previous
                        // text.
                        if (getString(R.string._wait_pay).equals(orderInfo.getStatus_label())) {
                            primaryButton.setText("去付款");
                            statusText.setText("待付款");
                        } else if (getString(R.string._wait_for_receive).equals(orderInfo.getStatus_label())) {
                            primaryButton.setText("确认收货");
                            statusText.setText("待收货");
                        } else if (getString(R.string._has_finished).equals(orderInfo.getStatus_label())) {
                            statusText.setText("已完成");
                            // Inside the finished label, the numeric status picks the button: 700
                            // still offers receipt confirmation, 710 offers buying again, and any
                            // other value keeps the old text.
                            if (orderInfo.getStatus() == 700) {
                                primaryButton.setText("确认收货");
                            } else if (orderInfo.getStatus() == 710) {
                                primaryButton.setText("再次购买");
                            }
                        } else {
                            statusText.setText("未知状态");
                        }

                        if (orderInfo.isDelete_able()) {
                            deleteText.setVisibility(View.VISIBLE);
                        } else {
                            deleteText.setVisibility(View.GONE);
                        }

                        bottomLayout.setVisibility(View.VISIBLE);
                        // Payment 200 hides the whole bottom bar unless the order is finished. For
                        // example, payment 200 with the waiting-to-pay label shows no pay button
                        // at all.
                        if (orderInfo.getPayment() == 200 && !getString(R.string._has_finished).equals(orderInfo.getStatus_label())) {
                            primaryButton.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                        }

                        // The listener re-reads orderInfo when clicked, so after a reload it acts
                        // on the newest status. Its branches mirror the text choice above, and an
                        // unknown label or another finished status does nothing.
                        primaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getString(R.string._wait_pay).equals(orderInfo.getStatus_label())) {
                                    showPayDialog();
                                } else if (getString(R.string._wait_for_receive).equals(orderInfo.getStatus_label())) {
                                    confirmReceipt();
                                } else if (getString(R.string._has_finished).equals(orderInfo.getStatus_label())) {
                                    if (orderInfo.getStatus() == 700) {
                                        confirmReceipt();
                                    } else if (orderInfo.getStatus() == 710) {
                                        reorderItems();
                                    }
                                }
                            }
                        });

                        snText.setText("订单号 : " + orderInfo.getOrder_sn());
                        // Without an address, the consignee, phone and location views keep their
                        // earlier contents.
                        if (orderInfo.getAddress() != null) {
                            nameText.setText(orderInfo.getAddress().getConsignee());
                            phoneText.setText(orderInfo.getAddress().getPhone_number());
                            locationText.setText(orderInfo.getAddress().getDetailed());
                        }

                        OrderItemAdapter adapter = new OrderItemAdapter(OrderInfoActivity.this,
                                orderInfo.getOrder_to_item(), R.layout.item_order_info_list);
                        itemsList.setAdapter(adapter);
                        itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(OrderInfoActivity.this, GoodsDetailActivity.class);
                                Bundle bundle = new Bundle();
                                // The position indexes the same list that was given to the
                                // adapter, so the clicked row and the opened goods page match.
                                bundle.putString("GOODS_URL", orderInfo.getOrder_to_item().get(position).getItem_url()
                                );
                                bundle.putString("GOODS_TITLE", orderInfo.getOrder_to_item().get(position).getItem_title()
                                );
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });

                        paymentMethodText.setText(orderInfo.getPayment_label() + "");
                        receiveTimeText.setText("送货日期："+ orderInfo.getBook_time_end());
                        totalText.setText("￥" + orderInfo.getTotal_price());
                        truePriceText.setText("￥" + orderInfo.getReal_price());
                        freightText.setText("￥" + orderInfo.getFreight());
                        // The shown discount is the points price plus the coupon price, both
                        // parsed from strings. For example, "1.50" and "3" give 4.5, which
                        // PriceFormat then formats for display.
                        float discount = Float.parseFloat(orderInfo.getPoint_price())  +Float.parseFloat(orderInfo.getCoupon_price());
                        discountText.setText("￥" + PriceFormat.format(discount));
                        timeText.setText("下单时间:" + orderInfo.getCreated_at());
                    }

                    @Override
                    public void onProgress(String progress, int precent) {

                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.show(getApplicationContext(), error);
                    }
                }, true);
    }

    /**
     * Records the attempt in orderItems, saves this class's simple name under the WxPay preference
     * key, and then starts the WeChat payment. No result is handled here; PayResultActivity is
     * opened from onWxEvent when an OrderInfoWxEvent is posted.
     */
    private void payWithWechat() {
        ResultOrderItemBean orderItemBean = new ResultOrderItemBean();
        orderItemBean.setMethod("微信支付");
        orderItemBean.setPrice(orderInfo.getReal_price());
        orderItemBean.setOrder_id(orderInfo.getOrder_id());
        if (orderInfo.getAddress() != null) {
            orderItemBean.setAddress(orderInfo.getAddress().getDetailed());
        }
        orderItemBean.setOrder_sn(orderInfo.getOrder_sn());
        orderItems.clear();
        orderItems.add(orderItemBean);

        // The amount is the real price parsed to a float, so "12.80" becomes 12.8f.
        WxPayHelper wechatHelper = new WxPayHelper(this, orderInfo.getOrder_sn(),
                Float.parseFloat(orderInfo.getReal_price()), orderInfo.getPayment_title(), orderInfo.getPayment_ditail());
        // Saved before pay() so the value is already stored when the payment flow starts.
        PrefsUtils.save(getApplicationContext(), "WxPay",OrderInfoActivity.class.getSimpleName());
        wechatHelper.pay();
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN. Every wxStatus falls into the default
     * branch, so any status opens PayResultActivity with that status, the order totals and the
     * orderItems set by payWithWechat, then finishes this screen. It sends method 111 where the
     * Alipay path sends 110.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxEvent(OrderInfoWxEvent event) {
        Intent intent = new Intent(  OrderInfoActivity.this, PayResultActivity.class);
        Bundle bundle = new Bundle();
        switch (event.wxStatus) {
            default:{
                bundle.putInt("wx_status", event.wxStatus);
                bundle.putString("title", orderInfo.getPayment_title());
                bundle.putString("description", orderInfo.getPayment_ditail());
                bundle.putParcelableArrayList("order_items", orderItems);
                bundle.putString("parent_order_id" , String.valueOf(orderInfo.getOrder_id()));
                bundle.putString("order_sn" , orderInfo.getOrder_sn());
                bundle.putFloat("price" , Float.parseFloat(orderInfo.getReal_price()));
                bundle.putInt("method" , 111);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching this instance after it
        // is destroyed, and drops EventBus's reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Copies the order's items into the local cart, then opens MainActivity2. An item already
     * stored under the same goods and SKU ids is only deselected and saved again, so its stored
     * count is unchanged. Every other item becomes a new unselected row built from the order line,
     * and these rows are written together in one transaction. Afterwards the AppConfig cart count
     * is refreshed and postBucketInfoToService is called. MainEvent(1), CartEvent(1) and
     * MainEvent(0) are posted in that order before the activity starts.
     */
    private void reorderItems() {
        List<OrderInfoBean.OrderToItemBean> orderItemLists = orderInfo.getOrder_to_item();

        final List<ShoppingCart> cartList = new ArrayList<ShoppingCart>();
        for (OrderInfoBean.OrderToItemBean items : orderItemLists) {

            // The lookup key is the item id plus the SKU id parsed from its string form.
            ShoppingCart cart = bucketManager.findByGoodsID(items.getItem_id(), Integer.parseInt(items.getSku_id()));
            if (cart != null) {
                cart.setGoods_select(false);
                bucketManager.insertOrReplace(cart);
            } else {
                cart = new ShoppingCart();
                cart.setGoods_id(String.valueOf(items.getItem_id()));
                cart.setGoods_category(items.getSku_category_id());
                cart.setPreview_page(items.getItem_url());
                cart.setGoods_title(items.getItem_title());
                cart.setGoods_details(items.getItem_title());
                cart.setGoods_preferential_cost(items.getSku_price());
                cart.setGoods_original_cost(String.valueOf(items.getSku_price_original()));
                // Only the first image is kept. With a null or empty image list, the row gets no
                // image URL.
                if (items.getImage() != null && items.getImage().size() > 0) {
                    cart.setGoods_imgUrl(items.getImage().get(0));
                }
                cart.setGoods_store_title(items.getStore_title());
                cart.setGoods_product_standard(items.getStandard());
                cart.setGoods_select(false);
                cart.setStock(10);
                // Quantity, SKU, store and type all arrive as strings and are parsed to ints.
                cart.setGoods_number(Integer.parseInt(items.getCount()));
                cart.setSuk_id(Integer.parseInt(items.getSku_id()));
                cart.setGoods_store_id(Integer.parseInt(items.getSku_store_id()));
                cart.setFreight(items.getSku_freight());
                cart.setPrice(items.getSku_price());
                cart.setGoods_type(Integer.parseInt(items.getSku_type()));
                cartList.add(cart);
            }
        }
        // The anonymous Iterable only wraps cartList so insertInTxAll can write all new rows
        // together. When every item already existed, it receives an empty iterator.
        bucketManager.insertInTxAll(new Iterable<ShoppingCart>() {
            @Override
            public Iterator<ShoppingCart> iterator() {
                return cartList.iterator();
            }
        });
        // Read after the inserts so the count includes the new rows.
        AppConfig.cartCount = bucketManager.getCartCount();
        EventBus.getDefault().post(new MainEvent(1));
        bucketManager.postBucketInfoToService();
        EventBus.getDefault().post(new CartEvent(1));
        Intent intent = new Intent(this, MainActivity2.class);
        EventBus.getDefault().post(new MainEvent(0));
        startActivity(intent);
    }



    /**
     * Posts status 710 for this order together with the saved buyer id. On errorno 0 it posts
     * OrderListEvent(0) and reloads the order, so the button text and action follow whatever
     * status the server now returns.
     */
    private void confirmReceipt() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("操作中");
        String buyerId = PrefsUtils.getUserId(getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("buyer_id", buyerId);
        params.put("order_id", String.valueOf(orderInfo.getOrder_id()));
        params.put("status", "710");
        // Request type 1 carries the params map, unlike the type-0 requests in this class, which
        // pass null.
        new HttpRequest(this, progressDialog, 1, ApiUrls.ORDER_STATUS_URL, params, null,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // optInt returns 0 when errorno is absent, so a reply without that key
                            // counts as success.
                            if (json.optInt("errorno") == 0) {
                                ToastUtils.show(
                                        getApplicationContext(),
                                        getString(R.string._op_success));
                                EventBus.getDefault().post(new OrderListEvent(0));
                                loadOrderInfo(orderInfo.getOrder_id());
                            } else {
                                ToastUtils.show(getApplicationContext(), "" + json.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A body that is not a JSON object ends here, with no toast and no
                            // reload; only the exception message is passed on.
                            org.b.b.b.f.b(e.getMessage());
                        }
                    }

                    @Override
                    public void onProgress(String progress, int precent) {

                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.show(
                                getApplicationContext(),
                                error);
                    }
                }, true);
    }

    /**
     * The item index picks the provider: 0 for Alipay, 1 for WeChat. The dialog is dismissed after
     * the chosen payment call returns.
     */
    private void showPayDialog() {
        String[] items = new String[]{"支付宝", "微信"};
        new AlertDialog.Builder(this)
                .setTitle("选择支付方式")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            payWithAlipay();
                        } else if (which == 1) {
                            payWithWechat();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void setListeners() {
        // Deletion runs only from the confirmation dialog's positive button; the negative button
        // just dismisses the dialog.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(OrderInfoActivity.this).setMessage("确认删除订单？")
                        .setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteOrder();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Sends the order id and the saved user id in the URL. On errorno 0 it posts OrderListEvent(0)
     * and closes this screen; otherwise it shows the server's message.
     */
    private void deleteOrder() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在删除");
        String userId = PrefsUtils.getUserId(this);
        new HttpRequest(this, progressDialog, 0, ApiUrls.deleteOrder(orderInfo.getOrder_id(), userId), null, null,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("errorno") == 0) {
                                ToastUtils.show(
                                        getApplicationContext(),
                                        getString(R.string._op_success));
                                EventBus.getDefault().post(new OrderListEvent(0));
                                finish();
                            } else {
                                ToastUtils.show(getApplicationContext(), "" + json.optString("message"));
                            }
                        } catch (JSONException e) {
                            org.b.b.b.f.b(e.getMessage());
                        }
                    }

                    @Override
                    public void onProgress(String progress, int precent) {

                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.show(
                                getApplicationContext(),
                                error);
                    }
                }, true);
    }

    /**
     * Records the attempt in orderItems the same way payWithWechat does, registers the result
     * callback, then starts payment with the title, detail and real price as a string. Whatever
     * the status, the callback opens PayResultActivity with it under alipay_status and method 110,
     * then finishes this screen.
     */
    private void payWithAlipay() {
        ResultOrderItemBean orderItemBean = new ResultOrderItemBean();
        orderItemBean.setMethod("支付宝");
        orderItemBean.setPrice(orderInfo.getReal_price());
        orderItemBean.setOrder_id(orderInfo.getOrder_id());
        if (orderInfo.getAddress() != null) {
            orderItemBean.setAddress(orderInfo.getAddress().getDetailed());
        }
        orderItemBean.setOrder_sn(orderInfo.getOrder_sn());
        orderItems.clear();
        orderItems.add(orderItemBean);
        AlipayHelper  orderLayoutHelper = new AlipayHelper(this, orderInfo.getOrder_sn());
        // This pay overload takes only the callback; the amount is given to the second pay call
        // below.
        orderLayoutHelper.pay(new AlipayHelper.AlipayCallback() {
            @Override
            public void onResult(PayResult result) {
                Intent intent = new Intent(OrderInfoActivity.this, PayResultActivity.class);
                Bundle bundle = new Bundle();
                String resultStatus = result.getResultStatus();
                // no status-specific handling here; the status is passed on to the result screen
                if (TextUtils.equals(resultStatus, "9000")) {
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {

                    } else {

                    }
                }
                bundle.putString("alipay_status", result.getResultStatus());
                bundle.putString("title", orderInfo.getPayment_title());
                bundle.putString("description", orderInfo.getPayment_ditail());
                bundle.putParcelableArrayList("order_items", orderItems);
                bundle.putString("parent_order_id" , String.valueOf(orderInfo.getOrder_id()));
                bundle.putString("order_sn" , orderInfo.getOrder_sn());
                // The price is parsed again from its string, so "25.00" becomes 25.0f.
                bundle.putFloat("price" , Float.parseFloat(orderInfo.getReal_price()));
                bundle.putInt("method" , 110);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        orderLayoutHelper.pay(orderInfo.getPayment_title(), orderInfo.getPayment_ditail(), orderInfo.getReal_price());
    }
}
