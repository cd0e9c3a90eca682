/*
 * Searches channels: on open it fills a grid with hot search terms, taken from the on-disk cache
 * when present and fetched from the server otherwise. A search from the keyboard, the button or a
 * tapped term fills the result list twice: first from the local database, then again from the
 * server's reply. Tapping a result opens one of two activities, chosen by the saved start
 * settings. The hot terms list and the chList result list are shared with their adapters, so they
 * are changed in place and the adapter is then told to refresh; initView must therefore run before
 * getData.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.ChListMainAdapter;
import com.alrira.fangnale.adapter.ProvGvAdapter;
import com.alrira.fangnale.bean.ChannelInfoBean;
import com.alrira.fangnale.bean.ChannelListBean;
import com.alrira.fangnale.db.ACache;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.net.HttpsRequest;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 搜索页面
 * 
 */
public class SearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Shown only while the edit box holds text; tapping it clears the box.
	 */
	private ImageView search_delete;
	private EditText search_edit;
	/**
	 * Hot search terms shown in the grid, owned by the adapter built in initView.
	 */
	private List<String> lists = new ArrayList<>();
	private ProvGvAdapter adapter;

	private TextView search_button;
	private ChListMainAdapter chListMainAdapter;
	/**
	 * Current search results, shared with the list adapter and indexed by clicked position in
	 * onItemClick.
	 */
	private List<ChannelInfoBean> chList = new ArrayList<>();
	private ACache mCache;
	private View seach_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		
		initView();
		getData();
	}



	private void initView() {
		search_delete = (ImageView) findViewById(R.id.search_delete);
		search_delete.setOnClickListener(this);
		
		search_edit = (EditText) findViewById(R.id.search_edit);
		// Only the keyboard's search action is handled here; returning false for other actions
		// leaves them to the default behaviour.
		search_edit.setOnEditorActionListener((v,  actionId,  event)->{
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				String searchItem = search_edit.getText().toString();
				if (searchItem.equals("")) {
					Toast.makeText(this, "未输入内容", Toast.LENGTH_SHORT).show();
				} else {
					getSearch(searchItem);
				}
				return true;
			}
			return false;
		});
		// Keeps the delete icon and the button label in step with whether the box is empty, so
		// onClick can read an empty box as "cancel".
		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() < 1) {
					search_delete.setVisibility(View.GONE);
					// search_button is assigned further down, but this callback fires only on
					// later edits, after initView has finished.
					search_button.setText("取消");
				} else {
					search_delete.setVisibility(View.VISIBLE);
					search_button.setText("搜索");
				}
			}
		});
		search_edit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The flag 1 is InputMethodManager.SHOW_IMPLICIT, which asks for the keyboard without
		// forcing it.
		inputManager.showSoftInput(search_edit, 1);

		search_button = (TextView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
		GridView gv = (GridView) findViewById(R.id.seach_gv);
		adapter = new ProvGvAdapter(lists);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		seach_ll = findViewById(R.id.seach_ll);

		ListView lv = (ListView) findViewById(R.id.search_lv);
		chListMainAdapter = new ChListMainAdapter(this, chList);
		lv.setAdapter(chListMainAdapter);
		lv.setOnItemClickListener(this);
	}

	/**
	 * Reads the JSON array of hot terms from the cache key "HotSearch"; on a miss or an empty
	 * value it requests them and stores the reply under the same key.
	 */
	private void getData() {
		mCache = ACache.get(this);
		String	hotMsg = mCache.getAsString("HotSearch");
		if (hotMsg!=null && !hotMsg.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(hotMsg);
				for (int i = 0; i < jsonArray.length(); i++) {
					lists.add(jsonArray.getString(i));
				}
				adapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// The reply is parsed on the callback, so the grid stays empty until the request
			// succeeds; a failure is only logged.
			HttpsRequest.getRequest(this, NetConstant.GET_SEARCH_RECOMEND,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								String hotMsg = responseInfo.result;
								// cache hot search terms for one hour
								mCache.put("HotSearch", hotMsg, 3600);
								JSONArray jsonArray = new JSONArray(hotMsg);
								for (int i = 0; i < jsonArray.length(); i++) {
									lists.add(jsonArray.getString(i));
								}
								adapter.notifyDataSetChanged();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.d("SearchActivity", msg);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clearing the text also fires the TextWatcher, which hides this icon and turns the button
		// into cancel.
		case R.id.search_delete:
			search_edit.setText("");
			break;
		case R.id.search_button:
			String searchMsg = search_edit.getText().toString();
			// An empty box means the button reads "取消", so it closes the page instead of
			// searching.
			if (searchMsg.length() < 1) {
				finish();
			} else {
				getSearch(searchMsg);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows local database matches at once, then asks the server; a non-empty server list replaces
	 * the local results.
	 */
	private void getSearch(String searchItem) {
		DBHelper db = new DBHelper(this);
		chList.clear();
		List<ChannelInfoBean> firstList = db.search(this, searchItem);
		chList.addAll(firstList);
		if (chListMainAdapter != null) {
			chListMainAdapter.updateDatas();
		}

		// Uri.encode percent-escapes the term, so spaces and Chinese characters are valid in the
		// URL; the term is appended straight after the base address.
		final String url = NetConstant.GET_SEARCH + Uri.encode(searchItem);
		String arg = ApiUtils.addParams(this, url);
		OkHttpClientManager.getAsyn(arg, new OkHttpClientManager.StringCallback() {

			@Override
			public void onResponse(String response) {
				// Replies shorter than 5 characters count as no results, for example "[]" or an
				// empty body, and the local results stay on screen.
				if (response.length() < 5) {
					Log.i("Search", "结果为空0000");
					Toast.makeText(SearchActivity.this, "没有搜索结果",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						ChannelListBean channelListBean = ChannelListBean.fromJSONData(response);
						// When the server returns no channels, chList keeps the database results
						// and seach_ll keeps its visibility.
						if (channelListBean.channelList.size() > 0) {
							chList.clear();
							chList.addAll(channelListBean.channelList);
							Log.i("MainPage", "=====>" + chList.get(0).name);
							if (chListMainAdapter != null) {
								chListMainAdapter.updateDatas();
							}
							Log.i("Search", "结果数" + chList.size());
							if (chList.size() < 1) {
								seach_ll.setVisibility(View.VISIBLE);
								Log.i("Search", "结果为空");
								Toast.makeText(SearchActivity.this, "没有搜索结果",
										Toast.LENGTH_SHORT).show();
							} else {
								Log.i("Search", "结果不为空");
								seach_ll.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				// A network failure leaves the local results in place and only shows a toast.
				Toast.makeText(SearchActivity.this, "获取失败", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,
			long id) {
		Intent intent;
		switch (parent.getId()) {
		case R.id.seach_gv:
			// The search runs before setText; the setText then fires the TextWatcher, which turns
			// the button label to "搜索".
			getSearch(lists.get(postion));
			search_edit.setText(lists.get(postion));
			break;
		case R.id.search_lv:

			// playStatus "1" opens the player and passes the stream path; any other value opens
			// YuGaoActivity with only the channel's names.
			if (Utils.getStartBean(this).playStatus.equals("1")) {
				intent = new Intent(this, IjkGovPlayerActivity.class);
				intent.putExtra("ename", chList.get(postion).ename);
				intent.putExtra("name", chList.get(postion).name);
				intent.putExtra("path", chList.get(postion).path);
				startActivity(intent);
			}else {
				intent = new Intent(this, YuGaoActivity.class);
				intent.putExtra("ename", chList.get(postion).ename);
				intent.putExtra("name", chList.get(postion).name);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	protected static final String TAG = "SearchActivity";
}
