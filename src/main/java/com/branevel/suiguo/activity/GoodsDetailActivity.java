/*
 * Shows one product page in a WebView and lets that page's JavaScript drive sharing and cart
 * changes. The share button and the plus and minus buttons call the page's getattrprice with '3'
 * or '2', and the page answers through the "android" bridge object. Share data goes straight to
 * shareGoods on the UI thread. SKU data goes through handler to addToCart or removeFromCart,
 * picked by the isAdding flag, which must therefore be set before each getattrprice('2') call.
 * Local cart rows are kept per item id and SKU id by BucketManager, and its cart calls are added
 * when the user is logged in.
 */
package com.branevel.suiguo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.branevel.suiguo.R;
import com.branevel.suiguo.activity.base.TitleBaseActivity;
import com.branevel.suiguo.config.AppConfig;
import com.branevel.suiguo.db.ShoppingCart;
import com.branevel.suiguo.db.impl.BucketManager;
import com.branevel.suiguo.domain.SearchItemBean;
import com.branevel.suiguo.event.CartEvent;
import com.branevel.suiguo.event.CategoryEvent;
import com.branevel.suiguo.event.MainEvent;
import com.branevel.suiguo.util.PrefsUtils;
import com.branevel.suiguo.util.ToastUtils;

import org.b.b.b.f;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
@SuppressLint("SetJavaScriptEnabled")
public class GoodsDetailActivity extends TitleBaseActivity implements View.OnClickListener {
    public static final String EXTRA_GOODS_URL = "GOODS_URL";
    public static final String EXTRA_GOODS_IMG_URL = "GOODS_IMG_URL";
    public static final String EXTRA_GOODS_TITLE = "GOODS_TITLE";
    public static final String EXTRA_GOODS_TEXT = "GOODS_TEXT";
    private ImageButton addBucketButton;
    private WebView webView;
    public static final String EXTRA_DATA_KEY = "DATA_KEY";
    public static final String EXTRA_DATA_VALUE = "DATA_VALUE";
    private String goodsUrl;
    private String goodsImgUrl;
    private String goodsTitle;
    /**
     * Starts at 0 each time the screen opens, so it counts only what was added on this screen, not
     * the whole cart. Plus raises it, and minus lowers it but never below zero.
     */
    private int cartCount = 0;//购物车数量

    private TextView subCountView;
    private TextView plusView;
    private TextView countView;
    private ProgressBar progressBar;
    private Bundle extras;
    private BucketManager bucketManager;
    /**
     * True after a plus tap and false after a minus tap. The handler reads it only when the page's
     * SKU reply arrives, so a reply after two quick taps follows the latest tap.
     */
    private boolean isAdding;
    private SearchItemBean.ItemsBean item;
    private String goodsText;
    private String standardValue;//商品规格
    private int pendingCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_detail;
    }

    @Override
    public boolean shouldShowTitle() {
        return false;
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void initView() {
        progressBar = (ProgressBar) findView(R.id.pb_web);
        webView = (WebView) findView(R.id.webview);
        addBucketButton = (ImageButton) findView(R.id.add_bucket_btn);
        bucketManager = new BucketManager(getApplicationContext());
        subCountView = (TextView) findView(R.id.shop_sub_tv);
        // Disabled at start because cartCount is 0. addToCart enables it once the count rises.
        subCountView.setEnabled(false);
        plusView = (TextView) findView(R.id.shop_plus_tv);
        countView = (TextView) findView(R.id.count_tv);
        // The starter must pass extras, at least EXTRA_GOODS_URL. With no extras getExtras returns
        // null, and the next line throws a NullPointerException.
        extras = getIntent().getExtras();
        goodsUrl = extras.getString(EXTRA_GOODS_URL);
        goodsImgUrl = extras.getString(EXTRA_GOODS_IMG_URL);
        goodsTitle = extras.getString(EXTRA_GOODS_TITLE);
        titleText.setText("商品详情");
        goodsText = extras.getString(EXTRA_GOODS_TEXT);

        // The header's right slot shows the share icon instead of text.
        rightText.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        // 商品详情页分享为分享商品
        int padding = org.b.b.b.a_2.a(10.0F);
        rightButton.setPadding(padding, padding, padding, padding);
        rightButton.setImageResource(R.mipmap.share);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is not started here. The share dialog opens only when the page calls
                // back android.share with the product's image, title and description.
                webView.loadUrl("javascript:getattrprice('3')");
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // Page scripts reach share and getShopSkuInfo as window.android methods. Only methods
        // marked @JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(new JsBridge(this), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and shown again when a new load reports less than 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            public void openFileChooser(ValueCallback<Uri> vc) {
            }

            public void openFileChooser(ValueCallback<Uri> vc, String accept) {
            }

            public void openFileChooser(ValueCallback<Uri> vc, String accept, String capture) {
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return true;
            }
        });
        // Cookies are set before the first loadUrl so that the very first request already carries
        // the session.
        syncCookies(getApplicationContext(), goodsUrl);
        webView.loadUrl(goodsUrl);
        countView.setText(cartCount + "");

    }

    /*
    *   同步cookie
    * @param context
    * @param url     要同步cookie的URL
    */
    public void syncCookies(Context context, String url) {
        Object phpSessionId = PrefsUtils.get(context, "PHPSESSID", "");
        String identity = (String) PrefsUtils.get(context, "_identity", "");
        // The cookie is the two stored values joined together. Either one is an empty string when
        // it was never saved.
        String cookieValue = phpSessionId + identity;
        // createInstance must run before CookieSyncManager.getInstance(), which throws
        // IllegalStateException otherwise.
        CookieSyncManager.createInstance(context);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Old session cookies are cleared first, so the page sees only the freshly set value.
        cookieManager.removeSessionCookie();// 移除
        cookieManager.setCookie(url, cookieValue);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * WebView calls these methods on its own background thread, not the UI thread. For that reason
     * share hops over with runOnUiThread and getShopSkuInfo posts to handler before any view is
     * touched.
     */
    class JsBridge {
        Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void share(final String data) {// data 包含商品的图片链接，商品名字，商品规格，商品描述
            f.d("share" + " 数据 ：" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                goodsImgUrl = jsonObject.optString("imgurl");
                goodsTitle = jsonObject.optString("title");
                standardValue = jsonObject.optString("standard_value");
                // optString returns an empty string for a missing key, so a missing or empty
                // description falls back to the title.
                goodsText = TextUtils.isEmpty(jsonObject.optString("description")) ? goodsTitle : jsonObject.optString("description");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareGoods();
                    }
                });
            } catch (JSONException e) {
                // With malformed JSON the fields set before the failing line stay changed, but the
                // share dialog is not opened.
                f.a(e.getMessage());
            }
        }

        @JavascriptInterface
        public void getShopSkuInfo(String skuInfo) {
            f.b("getShopSkuInfo 执行了");
            // TYPE_SECOND is the only code handler acts on. The raw JSON string travels in
            // msg.obj.
            Message msg = handler.obtainMessage(ItemType.TYPE_SECOND);
            msg.obj = skuInfo;
            handler.sendMessage(msg);
        }
    }


    @Override
    public void bindListeners() {
        addBucketButton.setOnClickListener(this);
        subCountView.setOnClickListener(this);
        plusView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initHeader(View headerView) {
        super.initHeader(headerView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow follows the same rule as the system back key: step back in web
                // history first, and leave the screen only when there is none.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        rightButton.setImageResource(R.mipmap.share);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons send the same script call, and only isAdding tells the reply apart, so
            // the flag is set before the call.
            case R.id.shop_sub_tv:// 从购物车移除
                isAdding = false;
                webView.loadUrl("javascript:getattrprice('2')");
                break;
            case R.id.shop_plus_tv:// 添加到购物车
                isAdding = true;
                webView.loadUrl("javascript:getattrprice('2')");
                break;
            case R.id.add_bucket_btn://去购物车
                // The cart screen opens only for a logged-in user. Anyone else is sent to
                // LoginActivity instead.
                if (PrefsUtils.isLogin(this)) {
                    Intent bucketIntent = new Intent(this, MainActivity2.class);
                    EventBus.a().d(new MainEvent(0));
                    startActivity(bucketIntent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }

    }

    /**
     * Builds a cart row from the page's SKU JSON and adds one unit of it. Example: a SKU already
     * stored with quantity 2 becomes 3, and cartCount goes from 0 to 1. Any exception, such as bad
     * JSON or a non-numeric store_id or sku_id, is caught. If it happens before the store is
     * written, nothing changes.
     */
    private void addToCart(String skuInfo) {// 往购物车添加商品
        try {
            JSONObject jsonObject = new JSONObject(skuInfo);
            int type = jsonObject.optInt("type");
            int userType = PrefsUtils.getUserType(GoodsDetailActivity.this);
            // Items of type 200 are refused for users of type 100. Those users get a dialog
            // offering to dial customer service instead of an added item.
            if (type == 200 && userType == 100) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String tel = "4001234567";
                        // The message comes from saved preferences and falls back to the string
                        // resource when none is stored.
                        String tips = (String) PrefsUtils.get(getApplicationContext(), "toB_business_tips", getString(R.string._tips_user_type));
                        new AlertDialog.Builder(GoodsDetailActivity.this).a(true)
                                .b(tips)
                                .a("联系客服", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent mobileIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                                        mobileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(mobileIntent);
                                        dialog.dismiss();
                                    }
                                })
                                .b("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .c();
                    }
                });
            } else {
                // The row's preview page is the page the user is on now, which may differ from the
                // URL the screen was opened with.
                goodsUrl = webView.getUrl();
                String skuId = jsonObject.optString("sku_id");
                String price = jsonObject.optString("price");
                String goodsTitle = jsonObject.optString("title");
                String storeId = jsonObject.optString("store_id");
                String imgurl = jsonObject.optString("imgurl");
                String description = jsonObject.optString("description");
                String standard_value = jsonObject.optString("standard_value");
                String store_title = jsonObject.optString("store_title");
                int itemId = jsonObject.optInt("item_id");


                ShoppingCart tempCart = new ShoppingCart();
                tempCart.setGoods_id(String.valueOf(itemId));
                tempCart.setPrice(price);
                tempCart.setFreight("0");
                tempCart.setGoods_imgUrl(imgurl);
                tempCart.setGoods_original_cost("0");
                tempCart.setGoods_preferential_cost(price);
                tempCart.setGoods_product_standard(standard_value);
                tempCart.setGoods_select(false);
                tempCart.setGoods_store_id(Integer.parseInt(storeId));
                tempCart.setSuk_id(Integer.parseInt(skuId));
                tempCart.setPreview_page(goodsUrl);
                tempCart.setGoods_store_title(store_title);
                tempCart.setGoods_type(type);
                tempCart.setGoods_title(goodsTitle);
                tempCart.setGoods_details(description);
                // Stock is 20 for type 100, unlimited for type 200, and left at the default for
                // any other type.
                if (type == 100) {
                    tempCart.setStock(20);
                } else if (type == 200) {
                    tempCart.setStock(Integer.MAX_VALUE);
                }
                // 从数据库获取存在了多少个同种商品
                ShoppingCart databaseCart = bucketManager.findByGoodsID(String.valueOf(itemId), Integer.parseInt(skuId));
                if (databaseCart == null) {
                    // A new row starts at quantity 1. An existing row is raised by one and saved
                    // in place of the old one.
                    tempCart.setGoods_number(1);
                    bucketManager.insertOrReplace(tempCart);
                } else {
                    databaseCart.setGoods_number(databaseCart.getGoods_number() + 1);
                    bucketManager.insertOrReplace(databaseCart);
                }
                cartCount++;
                if (cartCount > 0) {
                    subCountView.setEnabled(true);
                }
                countView.setText("" + cartCount);
                // The app-wide count rises together with the local one. removeFromCart lowers both
                // under the same cartCount > 0 check.
                AppConfig.cartGoodsCount++;

                EventBus.a().d(new MainEvent(1));
                EventBus.a().d(new CategoryEvent(1));
                if (PrefsUtils.isLogin(this)) {// 已经登录
                    // A new row creates a cart entry. An existing row sends its new quantity under
                    // its stored cart id.
                    if (databaseCart == null) {
                        bucketManager.creatCart(tempCart);// 创建购物车
                    } else {
                        bucketManager.updateCartNumber(databaseCart.getCart_id(), databaseCart.getGoods_number());
                    }
                    EventBus.a().d(new CartEvent(1));
                }

            }
        } catch (Exception e) {
            f.b(e.getMessage());
        }

    }

    /**
     * 从购物车移除
     */
    private void removeFromCart(String skuInfo) {
        try {
            JSONObject jsonObject = new JSONObject(skuInfo);
            goodsUrl = webView.getUrl();
            String skuId = jsonObject.optString("sku_id");
            int itemId = jsonObject.optInt("item_id");
            if (cartCount > 0) {

                cartCount--;
                AppConfig.cartGoodsCount--;

                countView.setText("" + cartCount);
                if (cartCount == 0) {
                    subCountView.setEnabled(false);
                }
            }

            EventBus.a().d(new CategoryEvent(1));
            EventBus.a().d(new MainEvent(1));

            // 先从数据库查询是否有该商品
            ShoppingCart databaseCart = bucketManager.findByGoodsID(String.valueOf(itemId), Integer.parseInt(skuId));
            // With no stored row, only the counters change.
            if (databaseCart == null) return;
            int number = databaseCart.getGoods_number() - 1;
            databaseCart.setGoods_number(number);
            if (number <= 0) {// 删除数据库现有的商品
                bucketManager.delete(databaseCart);
            } else {
                bucketManager.insertOrReplace(databaseCart);
            }
            // 已登录时同步购物车数量
            if (PrefsUtils.isLogin(this)) {
                // When the quantity reached 0 the local row is already deleted, but its cart id
                // from the object in memory is still sent, with 0 as the number.
                bucketManager.updateCartNumber(databaseCart.getCart_id(), number);
                EventBus.a().d(new CartEvent(1));
            }
        } catch (JSONException e) {
            f.b(e.getMessage());
        }
    }

    /**
     * Created in a field initializer on the main thread, so it binds to the main looper. Bridge
     * replies are therefore handled where views may be changed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ItemType.TYPE_SECOND) {
                String resultStr = (String) msg.obj;
                if (isAdding) {
                    f.b(" ++++resultStr :" + resultStr);
                    addToCart(resultStr);
                } else {
                    removeFromCart(resultStr);
                    f.b(" ------resultStr :" + resultStr);
                }
            }
        }
    };

    public void shareGoods() {
        f.b("text :" + goodsText);
        f.b("title :" + goodsTitle);
        f.b("imgUrl :" + goodsImgUrl);
        f.b("mWebView.getUrl() :" + webView.getUrl());

        ShareAction action = new ShareAction(this)
                .setDisplayList(shareChannels)
                .withText(goodsText)
                .withTitle(goodsTitle)
                .withTargetUrl(webView.getUrl());
        // When the page gave no image URL, the launcher icon is shared instead.
        if (TextUtils.isEmpty(goodsImgUrl)) {
            action.withMedia(new UMImage(getApplicationContext(), R.mipmap.ic_launcher));
        } else {
            action.withMedia(new UMImage(getApplicationContext(), goodsImgUrl));
        }
        action.setListenerList(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                ToastUtils.show(getApplicationContext(), getString(R.string._share_success));
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable throwable) {
                ToastUtils.show(getApplicationContext(), "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                ToastUtils.show(getApplicationContext(), "取消分享");
            }
        }).open();
    }

    /**
     * Only these two channels are offered in the share panel.
     */
    final SHARE_MEDIA[] shareChannels = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};

    // 网页可后退时先后退
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Of these codes, the handler reacts only to TYPE_SECOND.
     */
    public interface ItemType {
        int TYPE_FIRST = 0, TYPE_SECOND = 1, TYPE_THIRD = 2;
    }

}
