/*
 * Community home screen: it pages articles by tag, shows the logged-in user's profile and links to
 * the other screens. onCreate wires the header, the common TV category row, the tag row and the
 * refreshable list, then requests the user info and page 1. getArticleList keeps page and
 * isHaveMore in step with each response and drops responses for a tag that is no longer selected.
 * Other screens set the public static flags to ask for a reload, which onResume performs and
 * clears. onActivityResult applies the results from article detail, category editing and the city
 * picker.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.ArticleListAdapter;
import com.alrira.fangnale.bean.ArticleBean;
import com.alrira.fangnale.bean.ArticleListBean;
import com.alrira.fangnale.bean.UserInfoBean;
import com.alrira.fangnale.bean.UserInfoListBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.GlideUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.TimeUtils;
import com.alrira.fangnale.utils.ToastUtil;
import com.alrira.fangnale.utils.Utils;
import com.alrira.fangnale.view.ListViewRefresh;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;

/**
 * 社区首页（配置 playStatus 为 "1" 时的首页）：按分类分页的帖子列表，用户信息，以及发帖、搜索、
 * 我的帖子、观看记录、电视分类（TypeEditActivity 编辑）、地区（CityActivity）和电视页的入口。
 */
public class SheQuActivity extends Activity implements View.OnClickListener {
    protected static final String TAG = "SheQuActivity";
    /**
     * 发帖成功后置为 true，下次 onResume 从第一页重新加载，然后清掉。
     */
    public static boolean isHaveNewData;
    /**
     * 登录、改资料、积分或会员变化后置为 true，下次 onResume 重新获取用户信息，然后清掉。
     */
    public static boolean isUserDataChanged;

    /**
     * The request codes tell the results apart in onActivityResult. REQUEST_ARTICLE also needs
     * resultCode 3 and data.
     */
    private static final int REQUEST_ARTICLE = 1;
    private static final int REQUEST_TYPE_EDIT = 2;
    private static final int REQUEST_CITY = 3;
    /**
     * 帖子分类，同 PublishActivity
     */
    private final List<String> types = Arrays.asList("节目源", "电视资讯", "搞笑娱乐", "生活点滴", "问题反馈");
    /**
     * Index into types. Responses compare it with the index captured at request time to discard
     * stale results.
     */
    private int curTypePosition = 0;
    private HorizontalScrollView hsvType;
    private LinearLayout llType;
    private LinearLayout llCommon;

    private ListViewRefresh articleListView;
    private final List<ArticleBean> articleBeanList = new ArrayList<>();
    private ArticleListAdapter articleListAdapter;
    private View noContentView;
    /**
     * 已加载到的页数，从 1 开始；每页 20 条，满 20 条说明可能还有下一页。
     */
    private int page = 1;
    /**
     * Set from the size of the last successful page. It is false before any page arrives, so
     * load-more at that point only shows the no-more toast.
     */
    private boolean isHaveMore = false;

    private ImageView iconView;
    private TextView userNameView, scoreView, cityView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shequ);

        iconView = findViewById(R.id.shequ_icon);
        userNameView = findViewById(R.id.shequ_name);
        scoreView = findViewById(R.id.shequ_score);
        cityView = findViewById(R.id.shequ_city);
        // Shows the saved city setting. Without one it falls back to the province located by
        // StartActivity, or to 广东 when that is empty.
        String provLoc = TextUtils.isEmpty(StartActivity.provLoc) ? "广东" : StartActivity.provLoc;
        cityView.setText((String) SharedPreferencesUtils.getParam(this, "city", provLoc));
        findViewById(R.id.shequ_user).setOnClickListener(this);
        findViewById(R.id.shequ_search).setOnClickListener(this);
        findViewById(R.id.shequ_publish).setOnClickListener(this);
        findViewById(R.id.shequ_tv).setOnClickListener(this);
        findViewById(R.id.shequ_history).setOnClickListener(this);
        findViewById(R.id.shequ_my_article).setOnClickListener(this);
        findViewById(R.id.shequ_type_edit).setOnClickListener(this);
        cityView.setOnClickListener(this);
        llCommon = findViewById(R.id.shequ_ll_common);
        initCommonTypeView();
        initTypeView();

        noContentView = findViewById(R.id.shequ_no_content);
        articleListView = findViewById(R.id.shequ_article_list);
        articleListAdapter = new ArticleListAdapter(this, articleBeanList);
        articleListView.setAdapter(articleListAdapter);
        articleListView.setOnItemClickListener((parent, view, position, id) -> {
            // 列表头部占位，减掉头部行数才是帖子的下标
            position = position - articleListView.getHeaderViewsCount();
            if (position >= 0 && position < articleBeanList.size()) {
                Intent intent = new Intent(SheQuActivity.this, ArticleDetailActivity.class);
                intent.putExtra("articleBean", articleBeanList.get(position));
                // The row index goes along so the detail screen's result can replace the same row.
                intent.putExtra("articlePosition", position);
                startActivityForResult(intent, REQUEST_ARTICLE);
            }
        });
        // 下拉刷新第一页，上拉加载下一页
        articleListView.setOnRefreshListener(() -> getArticleList(true));
        // Even when there is nothing more to load, finishLoadMore is called so the footer stops
        // its loading state.
        articleListView.setOnLoadMoreListener(() -> {
            if (isHaveMore) {
                getArticleList(false);
            } else {
                ToastUtil.showToast("没有更多数据");
                articleListView.finishLoadMore();
            }
        });

        getUserInfo();
        getArticleList(true);
    }

    /**
     * 常用电视分类（TypeEditActivity 编辑的 commonTypeStr），点一个打开电视页的该分类。
     */
    private void initCommonTypeView() {
        // Cleared first because onActivityResult calls this again after category editing, and rows
        // would otherwise pile up.
        llCommon.removeAllViews();
        for (final String type : Utils.getCommonList(this)) {
            View v = LayoutInflater.from(this).inflate(R.layout.player_textview, null);
            ((TextView) v.findViewById(R.id.palyer_tv)).setText(type);
            llCommon.addView(v);
            v.setOnClickListener(v1 -> {
                // The tapped category is stored under curType before the TV page opens.
                SharedPreferencesUtils.setParam(this, "curType", type);
                startActivity(new Intent(this, EpgIndexActivity.class));
            });
        }
    }

    /**
     * 帖子分类标签，选中的标蓝加下划线，点了从第一页加载该分类。
     */
    private void initTypeView() {
        hsvType = findViewById(R.id.shequ_hsv_type);
        llType = findViewById(R.id.shequ_ll_type);
        // The index is captured for each tab so its click selects its own tag and reloads page 1.
        for (int i = 0; i < types.size(); i++) {
            final int position = i;
            View v = LayoutInflater.from(this).inflate(R.layout.shequ_type_textview, null);
            ((TextView) v.findViewById(R.id.player_menu)).setText(types.get(i));
            llType.addView(v);
            v.setOnClickListener(v1 -> {
                curTypePosition = position;
                selectType();
                getArticleList(true);
            });
        }
        // Runs after all tabs exist, so tab 0 is highlighted and centred at start.
        selectType();
    }

    private void selectType() {
        for (int i = 0; i < llType.getChildCount(); i++) {
            View child = llType.getChildAt(i);
            ((TextView) child.findViewById(R.id.player_menu)).setTextColor(getResources().getColor(
                    i == curTypePosition ? R.color.palyer_text_lan : R.color.palyer_text_hui));
            child.findViewById(R.id.border).setVisibility(i == curTypePosition ? View.VISIBLE : View.GONE);
        }
        // Posted so layout has run first. Scrolling to left - (screen - width) / 2 centres the
        // selected tab.
        hsvType.post(() -> {
            View child = llType.getChildAt(curTypePosition);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            hsvType.scrollTo(child.getLeft() - (screenWidth - child.getWidth()) / 2, 0);
        });
    }

    /**
     * 帖子列表：first 为 true 取第一页并替换列表，否则取下一页接在后面。
     */
    private void getArticleList(final boolean first) {
        // A refresh asks for page 1, otherwise for the page after the last loaded one; with page 3
        // loaded, 4 is requested. page only moves on success, so a failed load asks for the same
        // page again.
        final int reqPage = first ? 1 : page + 1;
        String tag = types.get(curTypePosition);
        try {
            // The tags are Chinese text and must be URL-encoded. UTF-8 is a charset every Java
            // runtime must support, so the catch is not expected to run.
            tag = URLEncoder.encode(tag, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstant.ARTICLE_LIST + "?page=" + reqPage + "&tag=" + tag;
        // The tag index is captured to detect a category switch while the request is in flight.
        final int reqType = curTypePosition;
        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, url), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                // The indicator is stopped before the stale check, so it also ends when the result
                // is dropped.
                finishLoading(first);
                // 请求期间换了分类，丢掉旧分类的结果
                if (reqType != curTypePosition) {
                    return;
                }
                ArticleListBean articleListBean = ArticleListBean.fromJSONData(response);
                if (articleListBean.code == 1 && articleListBean.articleBeanList != null) {
                    page = reqPage;
                    if (first) {
                        articleBeanList.clear();
                    }
                    articleBeanList.addAll(articleListBean.articleBeanList);
                    // A full page of 20 means more may follow. For example, 20 items enable
                    // load-more and 7 disable it.
                    isHaveMore = articleListBean.articleBeanList.size() == 20;
                    articleListAdapter.notifyDataSetChanged();
                    // The empty view depends on the whole list, not only on the latest page.
                    noContentView.setVisibility(articleBeanList.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    if (articleListBean.code == 1000) {//没有登录
                        // With the token cleared, checkLogin and getUserInfo treat the user as
                        // logged out from then on.
                        SharedPreferencesUtils.setParam(SheQuActivity.this, "userToken", "");
                    }
                    Toast.makeText(SheQuActivity.this, articleListBean.msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                finishLoading(first);
                ToastUtil.showToast("网络连接失败");
            }
        });
    }

    private void finishLoading(boolean first) {
        if (first) {
            articleListView.finishRefresh();
        } else {
            articleListView.finishLoadMore();
        }
    }

    /**
     * 获取个人信息，显示头像、昵称、积分和会员到期时间；没登录或登录失效显示未登录。
     */
    private void getUserInfo() {
        // Without a token no request is sent and the logged-out header shows at once.
        String userToken = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
        if (TextUtils.isEmpty(userToken)) {
            showLogout();
            return;
        }
        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.USER_INFO), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                UserInfoListBean userInfoListBean = UserInfoListBean.fromJSONData(response);
                UserInfoBean userInfo = userInfoListBean.userInfo;
                if (userInfoListBean.code == 1 && userInfo != null) {
                    GlideUtils.loadImage(SheQuActivity.this, userInfo.icon, iconView, null);
                    userNameView.setText(userInfo.userName);
                    String vipStr = "";
                    // A vipEndTime of 0 means no membership, so only the score is shown.
                    if (userInfo.vipEndTime != 0) {
                        vipStr = "  会员到期:" + TimeUtils.getYearToMin(userInfo.vipEndTime);
                    }
                    scoreView.setText("积分:" + userInfo.score + vipStr);
                } else if (userInfoListBean.code == 1000) {
                    // An expired login clears the token and switches the header to the logged-out
                    // state.
                    SharedPreferencesUtils.setParam(SheQuActivity.this, "userToken", "");
                    showLogout();
                } else {
                    Toast.makeText(SheQuActivity.this, userInfoListBean.msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(SheQuActivity.this, "获取失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showLogout() {
        iconView.setImageResource(R.drawable.m_pic1);
        userNameView.setText("未登录");
        scoreView.setText("登录享更多特权哦");
    }

    /**
     * 发帖和我的帖子要先登录
     */
    private boolean checkLogin() {
        // Opens LoginActivity and returns false, so callers simply skip their own action.
        String userToken = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
        if (TextUtils.isEmpty(userToken)) {
            Toast.makeText(this, "请登录后再访问", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shequ_user:
                startActivity(new Intent(this, MyActivity.class));
                break;
            case R.id.shequ_search:
                startActivity(new Intent(this, ArticleSearchActivity.class));
                break;
            case R.id.shequ_publish:
                if (checkLogin()) {
                    startActivity(new Intent(this, PublishActivity.class));
                }
                break;
            case R.id.shequ_my_article:
                if (checkLogin()) {
                    startActivity(new Intent(this, MyArticleActivity.class));
                }
                break;
            case R.id.shequ_tv:
                startActivity(new Intent(this, EpgIndexActivity.class));
                break;
            case R.id.shequ_history:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.shequ_type_edit:
                startActivityForResult(new Intent(this, TypeEditActivity.class), REQUEST_TYPE_EDIT);
                break;
            case R.id.shequ_city:
                startActivityForResult(new Intent(this, CityActivity.class), REQUEST_CITY);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is cleared before its reload, so one change causes exactly one reload.
        if (isHaveNewData) {
            isHaveNewData = false;
            getArticleList(true);
        }
        if (isUserDataChanged) {
            isUserDataChanged = false;
            getUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to UMShareAPI before this screen handles its own request codes.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Result code 3 from the detail screen carries the changed article and its row, and that
        // row is replaced in place.
        if (requestCode == REQUEST_ARTICLE && resultCode == 3 && data != null) {
            // 帖子详情返回改过的帖子（点赞、评论数）
            ArticleBean bean = (ArticleBean) data.getSerializableExtra("articleBean");
            int position = data.getIntExtra("articlePosition", -1);
            if (bean != null && position >= 0) {
                articleListAdapter.refreshBeanList(position, bean);
            }
        } else if (requestCode == REQUEST_TYPE_EDIT) {
            // Rebuilt on any result, including a cancel, since the common category list is read
            // again through Utils.getCommonList.
            initCommonTypeView();
        } else if (requestCode == REQUEST_CITY && resultCode == RESULT_OK && data != null) {
            // Only an OK result with data changes the city label.
            cityView.setText(data.getStringExtra("city"));
        }
    }

    /**
     * 是否安装了某个包名的应用
     */
    public static boolean isInstallApp(Context context, String packageName) {
        // Delegates to EpgIndexActivity.isInstallApp.
        return EpgIndexActivity.isInstallApp(context, packageName);
    }
}
