/*
 * Shows the signed-in user's own published articles in a pull-to-refresh list, fetched page by
 * page from the server, and lets the user open, edit or delete each one. getArticleListData loads
 * a page into articleBeanList and, after its first successful reply, attaches the click,
 * pull-to-refresh and load-more listeners. Those listeners call loadMoreData, which replaces or
 * extends the same list. page and isHaveMore are shared between these methods and are updated only
 * on a code-1 reply. A delete, or the static isHaveNewData flag checked in onResume, sets page
 * back to 1 and reloads.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.MyArticleAdapter;
import com.alrira.fangnale.bean.ArticleBean;
import com.alrira.fangnale.bean.ArticleListBean;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.ToastUtil;
import com.alrira.fangnale.view.ListViewRefresh;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MyArticleActivity extends Activity implements View.OnClickListener {

	protected static final String TAG = "ArticleSearchActivity";
	private ListViewRefresh articleListView;
	/**
	 * Owned by this activity and handed to the adapter once. Reloads clear and refill this same
	 * object rather than replacing it, so the adapter keeps seeing the current rows.
	 */
	private final List<ArticleBean> articleBeanList = new ArrayList<ArticleBean>();
	private MyArticleAdapter articleListAdapter;
	private RelativeLayout noContentView;
	/**
	 * One-based page number of the last page shown. loadMoreData sets it when a page arrives, and
	 * onResume puts it back to 1 when a reload is requested.
	 */
	private int page = 1;
	/**
	 * True only when the last page fetched held exactly 20 articles; any other count means the end
	 * has been reached.
	 */
	private boolean isHaveMore = false;//是否还有更多数据
	/**
	 * Static, so it can be set without an instance. onResume reads it, reloads from page 1 if it
	 * is true, then clears it.
	 */
	public static boolean isHaveNewData;//是否需要刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题
		setContentView(R.layout.activity_my_article);

		initView();
	}

	private void initView() {
		this.findViewById(R.id.back).setOnClickListener(this);

		/* 初始化视图组件 */
		noContentView = (RelativeLayout) findViewById(R.id.no_content);
		articleListView = (ListViewRefresh) findViewById(R.id.article_list);
		articleListAdapter = new MyArticleAdapter(this, articleBeanList);
		articleListView.setAdapter(articleListAdapter);
		// Row buttons report their list position here. Delete asks for confirmation first; edit
		// opens the editor with request code 1.
		articleListAdapter.callbackInterface = new MyArticleAdapter.CallbackInterface() {
					@Override
					public void deleteArticle(int position) {
						Log.i(TAG, "删除id"
								+ articleBeanList.get(position).id);
						showDeleteWarnDialog("" + articleBeanList.get(position).id);
					}

					@Override
					public void editArticle(int position) {
						// Skips positions outside the current list, which can change under a
						// reload.
						if (position >= 0 && position < articleBeanList.size()) {
							Intent intent = new Intent(MyArticleActivity.this,
									ArticleEditActivity.class);
							intent.putExtra("articleBean", (Serializable) articleBeanList
									.get(position));
							intent.putExtra("articlePosition", position);
							startActivityForResult(intent, 1);
						}
					}
				};
		
		getArticleListData();//获取数据
	}
	
	/**
	 * 显示删除确认对话框
	 * 
	 * @param articleId
	 */
	private void showDeleteWarnDialog(final String articleId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_notice_new, null);
		TextView yes = (TextView) view.findViewById(R.id.dialog_yes);
		TextView no = (TextView) view.findViewById(R.id.dialog_no);
		builder.setView(view);
		// show() creates and returns the dialog, and both buttons need that reference to dismiss
		// it.
		final AlertDialog dialog = builder.show();

		yes.setOnClickListener(v -> {
			// Deletion is asynchronous, so the dialog closes at once, and the list reloads later
			// only if the server replies with code 1.
			deleteRecord(articleId);
			dialog.dismiss();
		});

		no.setOnClickListener(v -> dialog.dismiss());
	}

	/**
	 * 删除一条发布的攻略
	 * 
	 * @param articleId
	 */
	private void deleteRecord(String articleId) {
		Log.i(TAG, "删除记录");
		String url = NetConstant.ARTICLE_DELETE + "?articleId=" + articleId;
		OkHttpClientManager.getAsyn(ApiUtils.addParams(this, url),
				new OkHttpClientManager.StringCallback() {
					@Override
					public void onResponse(String response) {
						try {
							RespBean respBean = RespBean.fromJSONData(response);
							int code = respBean.code;
							String msg = respBean.msg;
							// Code 1 means deleted: the list is reloaded from page 1.
							// Code 1000 means not logged in and blanks the stored userToken. The
							// server message is shown in every case.
							if (code == 1) {
								page = 1;
								getArticleListData();//获取数据
							} else if (code == 1000) {//没有登录
								SharedPreferencesUtils.setParam(
										MyArticleActivity.this,
										"userToken", "");
							}
							Toast.makeText(MyArticleActivity.this, msg,
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Toast.makeText(MyArticleActivity.this, "数据为空",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Request req, IOException exception) {
						Toast.makeText(MyArticleActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 请求我发布的攻略数据,刷新用
	 */
	public void getArticleListData() {
		// The whole list is replaced with this one page, so callers in this class set page to 1
		// before calling.
		String url = NetConstant.MY_ARTICLE+"?page="+page;
		OkHttpClientManager.getAsyn(ApiUtils.addParams(this, url),
				new OkHttpClientManager.StringCallback() {
					@Override
					public void onResponse(String response) {
						try {
							ArticleListBean articleListBean = ArticleListBean
									.fromJSONData(response);
							int code = articleListBean.code;
							String msg = articleListBean.msg;
							if (code == 1) {
								articleBeanList.clear();
								articleBeanList.addAll(articleListBean.articleBeanList);
								if (articleBeanList.size() == 0) {
									noContentView.setVisibility(View.VISIBLE);
								} else {
									noContentView.setVisibility(View.GONE);
								}
								// For example, a reply of 20 articles enables load-more, while 13
								// or 0 stops it.
								isHaveMore = (articleListBean.articleBeanList.size() != 20) ? false:true;
								articleListAdapter.notifyDataSetChanged();
								// These three listeners are attached only after a code-1 reply,
								// and again after each later one. Until the first such reply, the
								// list has no click, refresh or load-more handling.
								articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// List positions are one ahead of articleBeanList indexes.
										// Position 3 opens article index 2, and position 0 opens
										// nothing.
										position = position - 1;
										if (position >= 0 && position < articleBeanList.size()) {
											Intent intent = new Intent(
													MyArticleActivity.this, ArticleDetailActivity.class);
											intent.putExtra(
													"articleBean",
													(Serializable) articleBeanList.get(position));
											intent.putExtra("articlePosition",
													position);
											startActivityForResult(intent, 1);
										}
									}
								});
								articleListView
										.setOnRefreshListener(new ListViewRefresh.OnRefreshListener() {
											@Override
											public void onRefresh() {
												Handler handler = new Handler();
												Runnable run = new Runnable() {
													public void run() {
														// The action runs 500 ms after the pull and
														// reloads page 1.
														loadMoreData("top");
													};
												};
												handler.postDelayed(run, 500);
											}
										});

								articleListView
										.setOnLoadMoreListener(new ListViewRefresh.OnLoadMoreListener() {
											@Override
											public void onLoadMore() {
												Handler handler = new Handler();
												Runnable run = new Runnable() {
													public void run() {
														// When no further page exists, no request is made,
														// but the spinner must still be stopped here.
														if (isHaveMore) {
															loadMoreData("bottom");
														} else {
															ToastUtil.showToast("没有更多数据");
															articleListView
																	.finishLoadMore();
														}
													};
												};
												handler.postDelayed(run, 500);
											}
										});

							} else {
								// On any other code the list stays as it was and the server
								// message is shown. Code 1000 also blanks the stored token.
								if (code == 1000) {//没有登录
									SharedPreferencesUtils.setParam(MyArticleActivity.this,
											"userToken", "");
								}
								Toast.makeText(MyArticleActivity.this, msg,
										Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Request req, IOException exception) {
						ToastUtil.showToast("网络连接失败");
					}
				});
	}
	
	/**
	 * 请求更多数据
	 */
	private void loadMoreData(final String type) {
		// "top" restarts at page 1; otherwise the next page is asked for. page takes the asked-for
		// page only on code 1, so a failed request asks for the same page again.
		final int nextPage = type.equals("top") ? 1 : page + 1;
		// For example, with page at 2, a "bottom" load asks for page 3, and page becomes 3 only if
		// that reply has code 1.
		String url = NetConstant.MY_ARTICLE+"?page="+nextPage;
		OkHttpClientManager.getAsyn(ApiUtils.addParams(this, url),
				new OkHttpClientManager.StringCallback() {
					@Override
					public void onResponse(String response) {
						try {
							ArticleListBean articleListBean = ArticleListBean
									.fromJSONData(response);
							int code = articleListBean.code;
							String msg = articleListBean.msg;
							if (code == 1) {
								// "top" replaces the list with the fetched page, and any other
								// type appends it. The matching refresh or load-more indicator is
								// finished on every outcome (finally and onFailure).
								page = nextPage;
								// This uses the same 20-article rule as getArticleListData, based
								// on the page just fetched.
								isHaveMore = (articleListBean.articleBeanList.size() != 20) ? false : true;
								if (type.equals("top")) {
									articleBeanList.clear();
								}
								articleBeanList.addAll(articleListBean.articleBeanList);
								articleListAdapter.notifyDataSetChanged();
								if (articleBeanList.size() == 0) {
									noContentView.setVisibility(View.VISIBLE);
								} else {
									noContentView.setVisibility(View.GONE);
								}
							} else {
								if (code == 1000) {//没有登录
									SharedPreferencesUtils.setParam(MyArticleActivity.this,
											"userToken", "");
								}
								Toast.makeText(MyArticleActivity.this, msg,
										Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							Toast.makeText(MyArticleActivity.this, "数据为空",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} finally {
							// This runs after a parse failure as well, so the spinner never stays
							// on after a reply arrives.
							if (type.equals("top")) {
								articleListView.finishRefresh();
							} else {
								articleListView.finishLoadMore();
							}
						}
					}

					@Override
					public void onFailure(Request req, IOException exception) {
						ToastUtil.showToast("网络连接失败");
						if (type.equals("top")) {
							articleListView.finishRefresh();
						} else {
							articleListView.finishLoadMore();
						}
					}
				});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen hands back the article with its new counts (result 3). Its rebuilt
		// bean has no tag, so the listed one is kept for the editor.
		if (resultCode == 3 && data != null) {
			ArticleBean bean = (ArticleBean) data.getSerializableExtra("articleBean");
			int position = data.getIntExtra("articlePosition", -1);
			// The position is checked against the current list, which may have been reloaded while
			// the detail screen was open.
			if (bean != null && position >= 0 && position < articleBeanList.size()) {
				bean.tag = articleBeanList.get(position).tag;
				articleListAdapter.refreshBeanList(position, bean);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// page is reset before the request because getArticleListData reads it when building the
		// URL.
		if (isHaveNewData) {
            page = 1;//重新开始计数
			Log.i("MainAct", "需要刷新");
			getArticleListData();//获取数据
			isHaveNewData = false;//重新设置为不刷新
		} else {
			Log.i("MainAct", "不需要刷新");	
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is routed here; finishing returns to the previous screen.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

}
