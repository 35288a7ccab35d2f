/*
 * Runs the search screen: hot words, recent history, as-you-type suggestions and a results area.
 * onCreate binds views, builds the suggestion dropdown, loads stored history through
 * HistoryManager and fetches hot words from the server. Typing requests suggestions unless the
 * autoSearch flag suppresses it. Every chosen word, whether a hot word, suggestion, history row or
 * keyboard search action, goes through performSearch. performSearch fills the input, closes the
 * keyboard and popup, creates or reuses the SearchResultFragment, saves the word and reloads the
 * history list. A SearchEvent swaps the home scroll view for the results area, and the first back
 * press swaps them back.
 */
package com.branevel.suiguo.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branevel.suiguo.R;
import com.branevel.suiguo.adapter.AssociateAdapter;
import com.branevel.suiguo.adapter.HistoryAdapter;
import com.branevel.suiguo.adapter.HotWordAdapter;
import com.branevel.suiguo.activity.base.BaseActivity;
import com.branevel.suiguo.api.ApiUrls;
import com.branevel.suiguo.app.AppConfig;
import com.branevel.suiguo.db.History;
import com.branevel.suiguo.db.impl.HistoryManager;
import com.branevel.suiguo.domain.HotBean;
import com.branevel.suiguo.event.SearchEvent;
import com.branevel.suiguo.http.HttpCallback;
import com.branevel.suiguo.http.HttpRequest;
import com.branevel.suiguo.utils.PrefsUtils;
import com.branevel.suiguo.utils.ToastUtils;
import com.branevel.suiguo.fragment.SearchResultFragment;
import com.branevel.suiguo.widget.MySimpleListView;
import com.branevel.suiguo.widget.DividerDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.b.b.b.f;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputEdit;
    private TextView cancelText, clearText;
    private RecyclerView hotsList, associateList;
    //最近搜索列表
    private MySimpleListView historyListView;
    private FrameLayout searchResultLayout;
    private LinearLayout searchLayout;
    private ImageView closeImage;

    ArrayList<HotBean> hotWords;
    ArrayList<HotBean> associateWords;
    /**
     * Created once in setupAssociatePopup. It is set to null only just before finish(), on cancel
     * or the final back press, which is why onDestroy checks it for null.
     */
    private PopupWindow associatePopup;
    /**
     * Created by the first search and reused afterwards through search(word, null).
     */
    private SearchResultFragment resultFragment;
    private ScrollView homeScrollView;

    //历史集合
    View footerView;
    List<History> historyEntries;
    private HistoryAdapter historyAdapter;
    private HistoryManager historyManager;
    /**
     * One-shot flag. performSearch sets it false before setText, so the onTextChanged caused by
     * that call skips the suggestion request. onTextChanged sets it true again after every change.
     */
    private boolean autoSearch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_search);
        historyManager = new HistoryManager(this);
        EventBus.a().a(this);
        // bindViews must run before loadHistory, which uses historyListView and footerView.
        // setupAssociatePopup must run before any text change reaches associatePopup.
        bindViews();
        setupAssociatePopup();

        loadHistory();
        loadHotWords();
    }


    private void loadHistory() {
        List<History> historyList = historyManager.loadAll();
        // A null result from loadAll becomes an empty list, so the adapter and the size check
        // below always get a list.
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
        // A new adapter is built on every reload instead of updating the old one. This is how a
        // save or clear becomes visible.
        historyAdapter = new HistoryAdapter(this, historyList, R.layout.item_history_list);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the keyword from the adapter's own list, so the row position matches what
                // is on screen.
                performSearch(((History) historyAdapter.getList().get(position)).getKeywords());
            }
        });
        if (historyList.size() > 0) {
            //显示最近搜索
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    //设置联想弹出框
    private void setupAssociatePopup() {
        // Built once and reused. The view is inflated with no parent, so its LayoutParams are set
        // by hand.
        View view = LayoutInflater.from(this).inflate(R.layout.associate_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        associatePopup = new PopupWindow(view,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        associatePopup.setTouchable(true);
        associatePopup.setOutsideTouchable(true);
        associatePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets touches go through normal PopupWindow handling.
                return false;
            }
        });
        // Color 0 gives a fully transparent background.
        associatePopup.setBackgroundDrawable(new ColorDrawable(0));
        associateList = (RecyclerView) view.findViewById(R.id.associate_list);
        associateList.a(new DividerDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.item_decoration_liner));//分隔线
        associateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void loadHotWords() {
        int userType = (int) PrefsUtils.get(this, "user_type", 100);
        int storeId = (int) PrefsUtils.get(this, "store_id_default", 0);
        int level = (int) PrefsUtils.get(this, "level", 10);
        String localId = (String) PrefsUtils.get(this, "user_id", "");
        String url = ApiUrls.buildHotWordsUrl(20, userType, storeId, level, localId);
        HttpRequest request = new HttpRequest(this, null, 0, url, null, null,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // 集合类型的字符串要转化为集合 用 TypeToken 这是Gson的用法
                        Type type = new TypeToken<ArrayList<HotBean>>() {
                        }.b();
                        // hotWords is replaced with the parsed list. A failed or erroring request
                        // leaves the hot-word row empty.
                        hotWords = new Gson().a(response, type);
                        showHotWords();
                    }

                    @Override
                    public void onFailure(String error, int code) {

                    }

                    @Override
                    public void onError(String severError) {
                    }
                }, false);
    }

    private void showHotWords() {
        HotWordAdapter adapter = new HotWordAdapter(this, hotWords);
        hotsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager
                .HORIZONTAL, false));
        adapter.setListener(new HotWordAdapter.HotWordListener() {
            @Override
            public void onWordSelected(String word) {
                //点击热词直接展示搜索结果
                performSearch(word);
            }
        });
        hotsList.setAdapter(adapter);
    }

    private void performSearch(String word) {
        // Must be set before setText, because setText fires onTextChanged immediately.
        autoSearch = false;
        inputEdit.setText(word);
        //隐藏键盘
        if (isKeyboardActive()) {
            hideKeyboard();
        }
        //隐藏联想结果
        if (associatePopup.isShowing()) {
            associatePopup.dismiss();
        }
        //显示搜索结果界面
        if (resultFragment == null) {
            resultFragment = SearchResultFragment.newInstance(word);
            k().a().a(R.id.search_result_layout, resultFragment).h();
        } else {
            resultFragment.search(word, null);
        }

        //保存搜索记录
        History history = new History();
        history.setKeywords(word);
        // Timestamp in epoch milliseconds, saved with the keyword.
        history.setTime(new Date().getTime());
        historyManager.saveOrReplace(history);

        //刷新历史
        loadHistory();

    }


    //绑定控件
    private void bindViews() {
        inputEdit = (EditText) findViewById(R.id.input_edt);
        cancelText = (TextView) findViewById(R.id.cancel_tv);
        hotsList = (RecyclerView) findViewById(R.id.hots_list);
        historyListView = (MySimpleListView) findViewById(R.id.historys_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_his_list, null);
        clearText = (TextView) footerView.findViewById(R.id.clear_tv);
        //底部清空
        historyListView.addFooterView(footerView);
        searchResultLayout = (FrameLayout) findViewById(R.id.search_result_layout);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);

        closeImage = (ImageView) findViewById(R.id.close_iv);
        homeScrollView = (ScrollView) findViewById(R.id.scrollView);
        //取消监听事件
        cancelText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        clearText.setOnClickListener(this);
        //监听文字内容改变
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                f.b("文字：" + s);
                // Clearing the text returns to the home view: the clear icon, results area and
                // popup are all hidden.
                if (s.length() == 0) {
                    closeImage.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.GONE);
                    //显示搜索首页
                    homeScrollView.setVisibility(View.VISIBLE);
                    if (associatePopup.isShowing()) {
                        associatePopup.dismiss();
                    }
                } else {
                    closeImage.setVisibility(View.VISIBLE);
                    // Keeps the caret at the end after text is set programmatically.
                    inputEdit.setSelection(s.length());
                    //显示联想
                    if (autoSearch) {
                        requestAssociate(s);
                    }
                }
                // Resetting after each change means only the one change from performSearch is
                // skipped. For example, performSearch("apple") fires one onTextChanged with the
                // flag false, so no request is made. The flag is then true again, and the next
                // keystroke requests suggestions.
                autoSearch = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // The query is trimmed. Blank input still consumes the search action (flag
                        // true) but searches nothing. Other actions return false, so default
                        // handling continues.
                        if (inputEdit.getText().toString().trim().length() > 0)
                            performSearch(inputEdit.getText().toString().trim());
                        flag = true;
                        break;
                }

                return flag;
            }
        });
    }

    //请求联想数据
    private void requestAssociate(CharSequence s) {
        // Uses the same stored user values as loadHotWords.
        int user_type = (int) PrefsUtils.get(this, "user_type", 100);
        int storeId = (int) PrefsUtils.get(this, "store_id_default", 1);
        int h = (int) PrefsUtils.get(this, "level", 10);
        String localId = (String) PrefsUtils.get(this, "user_id", "");
        String url = ApiUrls.buildAssociateUrl(s.toString(), AppConfig.PAGE_SIZE,
                user_type, storeId, h, localId);
        HttpRequest request = new HttpRequest(this, null, 0, url, null, null,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // 集合类型的字符串要转化为集合 用 TypeToken 这是Gson的用法
                        Type type = new TypeToken<ArrayList<HotBean>>() {
                        }.b();
                        // The old list is cleared before the new parse replaces the reference.
                        if (associateWords != null) {
                            associateWords.clear();
                        }
                        associateWords = new Gson().a(response, type);
                        showAssociateResults();
                    }

                    @Override
                    public void onFailure(String error, int code) {

                    }

                    @Override
                    public void onError(String severError) {
                    }
                }, false);
    }

    private void showAssociateResults() {
        // A null or empty result returns early and leaves any open popup with its previous
        // contents.
        if (associateWords == null || associateWords.size() <= 0) {
            return;
        }
        //展示联想
        AssociateAdapter adapter = new AssociateAdapter(this, associateWords);
        adapter.setListener(new AssociateAdapter.AssociateListener() {
            @Override
            public void onWordSelected(String word) {
                performSearch(word);
            }
        });
        associateList.setVisibility(View.VISIBLE);
        associateList.setAdapter(adapter);
        //显示联想框
        if (associatePopup != null && !associatePopup.isShowing()) {
            if (inputEdit.getText().toString().trim().length() > 0) {
                // Anchored just below the search bar layout.
                associatePopup.showAsDropDown(searchLayout);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                //清空输入
                clearInput();
                break;
            case R.id.cancel_tv:
                //关闭联想弹窗
                if (associatePopup.isShowing()) {
                    associatePopup.dismiss();
                }
                //关闭键盘
                if (isKeyboardActive()) {
                    hideKeyboard();
                }
                // Nulled right before finish(). onDestroy therefore guards its dismiss with a null
                // check.
                associatePopup = null;

                finish();
                break;
            case R.id.clear_tv:
                ToastUtils.show(this, getString(R.string._clear_search_history));
                // Deletes every stored entry, then reloads, which also hides the footer.
                clearHistory();
                break;
        }
    }

    //清空删除历史
    private void clearHistory() {
        //全部删除
        historyManager.clear();
        //刷新历史
        loadHistory();
    }

    private void clearInput() {
        inputEdit.setText("");
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the input field's window token.
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     */
    public void showKeyboard() {
        InputMethodManager m = (InputMethodManager) this.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        m.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 读取当前输入法的状态
     *
     * @return 输入法是否处于活动状态
     */
    public boolean isKeyboardActive() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // InputMethodManager.isActive() with no view reports whether any view is currently active
        // in the input method.
        return imm.isActive();
    }


    //订阅者事件处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideView(SearchEvent event) {
        // Shows the results area in place of the home content.
        homeScrollView.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        //注销订阅者
        EventBus.a().c(this);
        // Dismissing here avoids leaving the popup attached to a destroyed window, and the null
        // check covers the cancel and back paths that cleared it.
        if (associatePopup != null) associatePopup.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //显示首页
        if (searchResultLayout.getVisibility() == View.VISIBLE) {
            searchResultLayout.setVisibility(View.GONE);
            homeScrollView.setVisibility(View.VISIBLE);
        } else {
            if (associatePopup.isShowing()) {
                associatePopup.dismiss();
            }
            associatePopup = null;
            super.onBackPressed();
        }
    }
}
