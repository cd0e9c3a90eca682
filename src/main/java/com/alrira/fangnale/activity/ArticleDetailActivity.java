package com.alrira.fangnale.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.MyApplication;
import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.ArticleCommentListAdapter;
import com.alrira.fangnale.bean.ArticleBean;
import com.alrira.fangnale.bean.CommentBean;
import com.alrira.fangnale.bean.CommentListBean;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.GlideUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.SoftKeyBoardListener;
import com.alrira.fangnale.utils.ToastUtil;
import com.alrira.fangnale.utils.Utils;
import com.alrira.fangnale.view.CircleImageView;
import com.alrira.fangnale.view.CustomScrollView;
import com.alrira.fangnale.view.NineGridTestLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Request;

public class ArticleDetailActivity extends Activity implements View.OnClickListener {

    private ArticleBean bean;
    private int articlePosition;

    private ImageView likeIconView;
    private TextView likeCountView;
    private ImageView disLikeIconView;
    private TextView disLikeCountView;
    private TextView commentCountView;

    private List<CommentBean> commentDataList;

    private TextView commentTitleView;
    private ListView commentListView;
    private LinearLayout noCommentView;

    private EditText commentInput;
    private ImageView commentPublish;

    private RelativeLayout loadMoreView;

    private int page = 1;
    private int totalPage = 1;

    private CustomScrollView articleCommentScrollView;

    private ArticleCommentListAdapter commentListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        View decorView = getWindow().getDecorView();
        // Adds the light-status-bar flag to the existing flags, so status bar icons are drawn
        // dark. The system honours it only on API 23 and above.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        ImageView exitView = findViewById(R.id.article_detail_exit);
        exitView.setOnClickListener(this);

        articleCommentScrollView = findViewById(R.id.articleComment);

        //帖子
        CircleImageView circleImageView = findViewById(R.id.item_article_icon);
        circleImageView.setOnClickListener(this);
        ImageView hatView = findViewById(R.id.vip_hat);
        TextView nameView = findViewById(R.id.item_article_name);
        TextView dateView = findViewById(R.id.item_article_date);
        nameView.setOnClickListener(this);
        TextView articleView = findViewById(R.id.item_article_text);
        View linkBarView = findViewById(R.id.link_bar);
        View linkCh = findViewById(R.id.link_ch);
        linkCh.setOnClickListener(this);
        View linkPlayUrl = findViewById(R.id.link_playUrl);
        linkPlayUrl.setOnClickListener(this);
        View linkWeb = findViewById(R.id.link_web);
        linkWeb.setOnClickListener(this);
        View codeView = findViewById(R.id.code);
        TextView codeValue = findViewById(R.id.item_code_text);
        TextView copyView = findViewById(R.id.item_code_copy);
        copyView.setOnClickListener(this);
        TextView tvZdy = findViewById(R.id.item_code_zdy);
        tvZdy.setOnClickListener(this);
        //点赞
        RelativeLayout likeView = findViewById(R.id.rl_like);
        likeView.setOnClickListener(this);
        RelativeLayout disLikeView = findViewById(R.id.rl_dislike);
        disLikeView.setOnClickListener(this);
        likeIconView = findViewById(R.id.item_article_like_icon);
        likeCountView = findViewById(R.id.item_article_like_count);
        disLikeIconView = findViewById(R.id.item_article_dislike_icon);
        disLikeCountView = findViewById(R.id.item_article_dislike_count);
        commentCountView = findViewById(R.id.item_article_comment_count);
        //分享
        ImageView shareView = findViewById(R.id.item_article_share);
        shareView.setOnClickListener(this);
        //九宫格图片
        NineGridTestLayout nineGridLayout = findViewById(R.id.layout_nine_grid);
        //加载更多
        loadMoreView = findViewById(R.id.load_more);
        //评论
        noCommentView = findViewById(R.id.no_comment);
        commentTitleView = findViewById(R.id.comment_title);
        commentListView = findViewById(R.id.comment_list);
        commentInput = findViewById(R.id.comment_edit);
        commentPublish = findViewById(R.id.publish);
        commentPublish.setOnClickListener(this);

        //监听软键盘
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Any time the keyboard opens without a stored token, the login prompt appears.
                // Typing itself is not blocked.
                String userToken = (String) SharedPreferencesUtils.getParam(ArticleDetailActivity.this, "userToken", "");
                if (TextUtils.isEmpty(userToken)) {
                    showLoginDialog();
                }
            }

            @Override
            public void keyBoardHide(int height) {

            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("beforeTextChanged", "====>beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("beforeTextChanged", "====>onTextChanged");
                // The publish icon switches to its active image once the input holds at least one
                // character.
                if (commentInput.getText().toString().length() >= 1) {
                    commentPublish.setImageDrawable(ContextCompat.getDrawable(ArticleDetailActivity.this, R.drawable.publish3));
                } else {
                    commentPublish.setImageDrawable(ContextCompat.getDrawable(ArticleDetailActivity.this, R.drawable.publish2));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("beforeTextChanged", "====>afterTextChanged");
            }
        });

        Intent intent = getIntent();
        // The caller must pass an articleBean with a userBean. Both are dereferenced below without
        // a check.
        bean = (ArticleBean) intent.getSerializableExtra("articleBean");
        // Defaults to 0 when the caller passes no position.
        articlePosition = intent.getIntExtra("articlePosition", 0);

        Context context = MyApplication.getInstance();
        GlideUtils.loadImage(context, bean.userBean.icon, circleImageView, null);
        if (bean.userBean.isVip) {
            hatView.setVisibility(View.VISIBLE);
        } else {
            hatView.setVisibility(View.GONE);
        }
        nameView.setText(bean.userBean.userName);
        dateView.setText(bean.createDate);

        if (TextUtils.isEmpty(bean.article)) {
            articleView.setVisibility(View.GONE);
        } else {
            articleView.setVisibility(View.VISIBLE);
            Utils.linkText(this, articleView, bean.article);
        }

        // The link bar is hidden only when channel, play URL and web link are all empty. Otherwise
        // each link is shown only if it has a value.
        if (TextUtils.isEmpty(bean.ch) && TextUtils.isEmpty(bean.playUrl) && TextUtils.isEmpty(bean.web)) {
            linkBarView.setVisibility(View.GONE);
        } else {
            linkBarView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bean.ch)) {
                linkCh.setVisibility(View.VISIBLE);
            } else {
                linkCh.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.playUrl)) {
                linkPlayUrl.setVisibility(View.VISIBLE);
            } else {
                linkPlayUrl.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.web)) {
                linkWeb.setVisibility(View.VISIBLE);
            } else {
                linkWeb.setVisibility(View.GONE);
            }
        }

        // The code block and its copy and add buttons are shown only when the article has a code.
        if (TextUtils.isEmpty(bean.code)) {
            codeView.setVisibility(View.GONE);
        } else {
            codeView.setVisibility(View.VISIBLE);
            codeValue.setText(bean.code);
        }

        initUpDownView(bean);

        nineGridLayout.setIsShowAll(false);
        nineGridLayout.setUrlList(bean.picList);
        getCommentData();

        // Hides the title early from the count passed in. getCommentData later shows or hides it
        // again based on the list actually returned.
        if (bean.commentNum == 0) {
            commentTitleView.setVisibility(View.GONE);
        }
    }

    //显示登录提示
    private void showLoginDialog() {
        AlertDialog.Builder loginDialog = new AlertDialog.Builder(this);
        View loginView = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);
        TextView loginTitle = loginView.findViewById(R.id.dialog_title);
        TextView loginDes = loginView.findViewById(R.id.dialog_desc);
        TextView loginYes = loginView.findViewById(R.id.dialog_yes);
        TextView loginNo = loginView.findViewById(R.id.dialog_no);

        loginTitle.setText("请登录");
        loginDes.setText("您需要登录才能发布内容");
        loginYes.setText("去登录");
        loginNo.setText("取消");

        loginDialog.setView(loginView);
        AlertDialog loginAlert = loginDialog.show();
        loginYes.setOnClickListener(v -> {
            Intent intent = new Intent(ArticleDetailActivity.this, LoginActivity.class);
            // Login is opened with request code 1, and the dialog is dismissed right after.
            startActivityForResult(intent, 1);
            loginAlert.dismiss();
        });

        loginNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAlert.dismiss();
            }
        });
    }

    //设置文章点赞
    private void initUpDownView(ArticleBean bean) {
        likeCountView.setText(bean.upNum + "");
        disLikeCountView.setText(bean.downNum + "");
        commentCountView.setText(bean.commentNum + "");
        commentTitleView.setText("评论(" + bean.commentNum + ")");
        // isLikeArticle: 1 = liked, 0 = disliked, 2 = neither, as the articleLike branches use
        // them. State 0 highlights the dislike side. Any other value is drawn like 2.
        if (bean.isLikeArticle == 0) {
            likeIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.like1));
            disLikeIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dislike2));
            likeCountView.setTextColor(ContextCompat.getColor(this, R.color.uncheckColor));
            disLikeCountView.setTextColor(ContextCompat.getColor(this, R.color.checkedColor));
        } else if (bean.isLikeArticle == 1) {
            likeIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.like2));
            disLikeIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dislike1));
            likeCountView.setTextColor(ContextCompat.getColor(this, R.color.checkedColor));
            disLikeCountView.setTextColor(ContextCompat.getColor(this, R.color.uncheckColor));
        } else {
            likeIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.like1));
            disLikeIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dislike1));
            likeCountView.setTextColor(ContextCompat.getColor(this, R.color.uncheckColor));
            disLikeCountView.setTextColor(ContextCompat.getColor(this, R.color.uncheckColor));
        }
    }

    //发布评论
    private void publishComment(String comment, String beReplyCommentId) {
        // comment must already be URL-encoded, because every parameter is concatenated into the
        // query string as-is.
        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.ARTICLE_COMMENT_PUBLISH + "?articleId=" + bean.id + "&comment=" + comment + "&beReplyCommentId=" + beReplyCommentId), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    RespBean respBean = RespBean.fromJSONData(response);
                    int code = respBean.code;
                    String msg = respBean.msg;
                    if (code == 1) {
                        // Only a top-level comment ("0" as the replied-to id) reloads the list.
                        // The count below is raised for every successful publish.
                        if (beReplyCommentId.equals("0")) {
                            getCommentData();
                        }
                        int commentNum = bean.commentNum;
                        commentNum++;
                        // The bean is rebuilt with commentNum + 1, not changed in place. This
                        // updated bean is the one handed back to the caller when the screen
                        // closes.
                        bean = new ArticleBean(bean.id, bean.article, bean.code, bean.ch, bean.playUrl, bean.web, bean.picList, bean.createDate, bean.upNum, bean.downNum, commentNum, bean.isLikeArticle, bean.userBean);
                        initUpDownView(bean);
                    } else {
                        // Code 1000 clears the stored token. After that, the next time the
                        // keyboard opens, the login prompt is shown.
                        if (code == 1000) {
                            //清除本地token
                            SharedPreferencesUtils.setParam(ArticleDetailActivity.this, "userToken", "");
                        }
                        Toast.makeText(ArticleDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtil.showToast("网络连接失败");
            }
        });
    }

    public void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }

    //获取评论
    private void getCommentData() {
        // This always requests page 1 and replaces the list and the adapter. It therefore also
        // resets paging after a new top-level comment.
        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.ARTICLE_COMMENT_LIST + "?articleId=" + bean.id + "&page=1"), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    CommentListBean listBean = CommentListBean.fromJSONData(response);
                    int code = listBean.code;
                    String msg = listBean.msg;
                    if (code == 1) {
                        page = listBean.page;
                        totalPage = listBean.totalPage;
                        commentDataList = listBean.commentDataList;
                        // An empty first page shows the no-comment view in place of the title.
                        if (commentDataList.size() == 0) {
                            commentTitleView.setVisibility(View.GONE);
                            noCommentView.setVisibility(View.VISIBLE);
                        } else {
                            commentTitleView.setVisibility(View.VISIBLE);
                            noCommentView.setVisibility(View.GONE);
                        }
                        commentListAdapter = new ArticleCommentListAdapter(ArticleDetailActivity.this, commentDataList);
                        commentListView.setAdapter(commentListAdapter);
                        commentListAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(commentListView);
                        // The scroll-to-end listener is attached only after a successful first
                        // load. That way, loadMoreData always finds the commentDataList and
                        // commentListAdapter created here.
                        articleCommentScrollView.setOnScrollChangeListener(new CustomScrollView.OnScrollChangeListener() {
                            @Override
                            public void onScrollToEnd() {
                                Log.i("comment", "滑动到底部了");
                                // page and totalPage come from the server's last reply, so paging
                                // stops once the reported last page has been loaded. While a page
                                // is loading (its indicator shown) no second request goes out.
                                if (page < totalPage && loadMoreView.getVisibility() != View.VISIBLE) {
                                    loadMoreData();
                                }
                            }

                            @Override
                            public void onScrollToStart() {

                            }
                        });
                    } else {
                        // Same token rule as on publish: code 1000 empties the stored token.
                        if (code == 1000) {
                            //清除本地token
                            SharedPreferencesUtils.setParam(ArticleDetailActivity.this, "userToken", "");
                        }
                        Toast.makeText(ArticleDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtil.showToast("网络连接失败");
            }
        });
    }

    //加载更多
    private void loadMoreData() {
        // The loading indicator is hidden again on every outcome: success, an error code, a parse
        // exception and a network failure.
        loadMoreView.setVisibility(View.VISIBLE);
        // page advances only when a reply succeeds, so a failed or rejected request asks for the
        // same page again on the next scroll to the end.
        int nextPage = page + 1;
        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.ARTICLE_COMMENT_LIST + "?articleId=" + bean.id + "&page=" + nextPage), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    CommentListBean listBean = CommentListBean.fromJSONData(response);
                    int code = listBean.code;
                    String msg = listBean.msg;
                    if (code == 1) {
                        page = listBean.page;
                        totalPage = listBean.totalPage;
                        // New rows are appended to the list the adapter already holds.
                        // notifyDataSetChanged then redraws that same list.
                        commentDataList.addAll(listBean.commentDataList);
                        commentListAdapter.notifyDataSetChanged();
                        if (commentDataList.size() == 0) {
                            commentTitleView.setVisibility(View.GONE);
                            noCommentView.setVisibility(View.VISIBLE);
                        } else {
                            commentTitleView.setVisibility(View.VISIBLE);
                            noCommentView.setVisibility(View.GONE);
                        }
                        setListViewHeightBasedOnChildren(commentListView);
                        loadMoreView.setVisibility(View.GONE);
                    } else {
                        // Same token rule: code 1000 empties the stored token, and the indicator
                        // is hidden below as well.
                        if (code == 1000) {
                            //清除本地token
                            SharedPreferencesUtils.setParam(ArticleDetailActivity.this, "userToken", "");
                        }
                        Toast.makeText(ArticleDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                        loadMoreView.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    loadMoreView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtil.showToast("网络连接失败");
                loadMoreView.setVisibility(View.GONE);
            }
        });
    }

    //listview设置高度
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        // Without an adapter the layout parameters are left unchanged.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Rows are measured at most the screen width, so wrapped text lines count toward their
        // height. The height spec of 0 passed below is an UNSPECIFIED spec, so each row measures
        // to its natural height.
        int wSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);

        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(wSpec, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        // The ListView sits inside a scroll view, so it is given the full height of all its rows
        // and the outer view does the scrolling. The height is the sum of the row heights plus one
        // divider between each pair of rows: 3 rows of 100px with a 2px divider give 300 + 2 × 2 =
        // 304px.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    private void articleLike(String action) {
        //点赞接口
        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.ARTICLE_LIKE + "?articleId=" + bean.id + "&action=" + action), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only code and msg are read from this reply, so the comment-list parser is
                    // enough here.
                    CommentListBean listBean = CommentListBean.fromJSONData(response);
                    int code = listBean.code;
                    String msg = listBean.msg;
                    if (code == 1) {
                        // Counts and state change only after the server answers with code 1, and
                        // each branch mirrors one server-side transition. For example, liked with
                        // upNum 5, tapping like again gives upNum 4 and state 2.
                        if (action.equals("1")) {//赞
                            // Liking an already liked article removes the like.
                            if (bean.isLikeArticle == 1) {//已经赞了再点赞 取消
                                int upNum = bean.upNum;
                                upNum--;
                                bean = new ArticleBean(bean.id, bean.article, bean.code, bean.ch, bean.playUrl, bean.web, bean.picList, bean.createDate, upNum, bean.downNum, bean.commentNum, 2, bean.userBean);
                                initUpDownView(bean);
                            } else if (bean.isLikeArticle == 0) {//已经踩过了 取消点踩 点赞
                                int upNum = bean.upNum;
                                upNum++;
                                int downNum = bean.downNum;
                                downNum--;
                                bean = new ArticleBean(bean.id, bean.article, bean.code, bean.ch, bean.playUrl, bean.web, bean.picList, bean.createDate, upNum, downNum, bean.commentNum, 1, bean.userBean);
                                initUpDownView(bean);
                            } else if (bean.isLikeArticle == 2) {//没赞没踩 点赞
                                int upNum = bean.upNum;
                                upNum++;
                                bean = new ArticleBean(bean.id, bean.article, bean.code, bean.ch, bean.playUrl, bean.web, bean.picList, bean.createDate, upNum, bean.downNum, bean.commentNum, 1, bean.userBean);
                                initUpDownView(bean);
                            }
                        } else if (action.equals("0")) {//踩
                            // Disliking a liked article moves one vote from up to down.
                            if (bean.isLikeArticle == 1) {//已经赞了再踩 取消点赞 点踩
                                int upNum = bean.upNum;
                                upNum--;
                                int downNum = bean.downNum;
                                downNum++;
                                bean = new ArticleBean(bean.id, bean.article, bean.code, bean.ch, bean.playUrl, bean.web, bean.picList, bean.createDate, upNum, downNum, bean.commentNum, 0, bean.userBean);
                                initUpDownView(bean);
                            } else if (bean.isLikeArticle == 0) {//已经踩过了 再踩 取消点踩
                                int downNum = bean.downNum;
                                downNum--;
                                bean = new ArticleBean(bean.id, bean.article, bean.code, bean.ch, bean.playUrl, bean.web, bean.picList, bean.createDate, bean.upNum, downNum, bean.commentNum, 2, bean.userBean);
                                initUpDownView(bean);
                            } else if (bean.isLikeArticle == 2) {//没赞没踩 点踩
                                int downNum = bean.downNum;
                                downNum++;
                                bean = new ArticleBean(bean.id, bean.article, bean.code, bean.ch, bean.playUrl, bean.web, bean.picList, bean.createDate, bean.upNum, downNum, bean.commentNum, 0, bean.userBean);
                                initUpDownView(bean);
                            }
                        }
                    } else {
                        // Same token rule: code 1000 empties the stored token.
                        if (code == 1000) {
                            //清除本地token
                            SharedPreferencesUtils.setParam(ArticleDetailActivity.this, "userToken", "");
                        }
                        Toast.makeText(ArticleDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtil.showToast("网络连接失败");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("articleBean", bean);
            intent.putExtra("articlePosition", articlePosition);
            // Result code 3 carries the possibly updated bean and its list position, so the caller
            // can refresh that one item. The exit button sends the same result.
            setResult(3, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ArticleDetail");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("ArticleDetail");
    }

    private void addStrToZdy(String codeStr) { //添加到自定义频道
        // Storage permission is checked at runtime only on API 23 and above. Without it, the
        // dialog is shown and nothing is written.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                noPermissionDialog();
                return;
            }
        }
        // The new code is placed in front of the existing list, and the combined text is written
        // under the external storage directory.
        String tvListStr = codeStr + "\n" + TvListLoadActivity.getTvListStr();
        TvListLoadActivity.writeTxtToFile(tvListStr, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "91kds/");
        Toast.makeText(this, "添加成功！！！", Toast.LENGTH_SHORT).show();
    }

    //没有权限提示 动态权限
    private void noPermissionDialog() {
        AlertDialog.Builder permissionDialog = new AlertDialog.Builder(this);
        View permissionView = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);
        TextView permissionTitle = permissionView.findViewById(R.id.dialog_title);
        TextView permissionDes = permissionView.findViewById(R.id.dialog_desc);
        TextView permissionYes = permissionView.findViewById(R.id.dialog_yes);
        TextView permissionNo = permissionView.findViewById(R.id.dialog_no);

        permissionTitle.setText("缺少必要权限");
        permissionDes.setText("需要存储权限才能使用本功能");
        permissionYes.setText("去授权");
        permissionNo.setText("算了");

        permissionDialog.setView(permissionView);
        AlertDialog permissionAlert = permissionDialog.show();
        permissionYes.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
            // Both dialog choices close this screen, and neither sets a result before finishing.
            finish();
            permissionAlert.dismiss();
        });

        permissionNo.setOnClickListener(v -> {
            finish();
            permissionAlert.dismiss();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_like:
                articleLike("1");
                break;
            case R.id.rl_dislike:
                articleLike("0");
                break;
            case R.id.article_detail_exit:
                Intent intent1 = new Intent();
                intent1.putExtra("articleBean", bean);
                intent1.putExtra("articlePosition", articlePosition);
                // Same result as the back key: code 3 with the bean and its position.
                setResult(3, intent1);
                finish();
                break;
            case R.id.publish:
                // Newlines and spaces are stripped only for the emptiness check. The text that is
                // encoded and sent is the unmodified input.
                String comment = commentInput.getText().toString();
                comment = comment.replace("\n", "");
                comment = comment.replace(" ", "");
                if (TextUtils.isEmpty(comment)) {
                    Toast.makeText(ArticleDetailActivity.this, "内容为空或过短", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The text is encoded as UTF-8 because it goes into the query string. "0"
                        // marks a top-level comment rather than a reply.
                        publishComment(URLEncoder.encode(commentInput.getText().toString(), "utf-8"), "0");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The input is cleared and the keyboard closed right away, before the server
                    // replies. The typed text is not kept if publishing fails.
                    commentInput.getEditableText().clear();
                    closeKeyBoard();
                }
                break;
            case R.id.item_article_share:
                Utils.shareArticle(this, bean);
                break;
            case R.id.link_ch:
                Utils.goChannel(this, bean.ch);
                break;
            case R.id.link_playUrl:
                Utils.goPlayUrl(this, bean.playUrl);
                break;
            case R.id.link_web:
                Utils.goWeb(this, bean.web);
                break;
            case R.id.item_code_copy://复制到剪贴板
                ClipboardManager cmb = null;
                // The clipboard service is fetched only on API 23 and above. Below that cmb stays
                // null, so nothing is copied and no toast is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                }
                ClipData clip = ClipData.newPlainText("Label", bean.code);
                if (cmb != null) {
                    cmb.setPrimaryClip(clip);
                    Toast.makeText(this, "已经复制到剪贴板 ", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.item_code_zdy:
                addStrToZdy(bean.code);
                break;
            default:
                break;
        }
    }
}
