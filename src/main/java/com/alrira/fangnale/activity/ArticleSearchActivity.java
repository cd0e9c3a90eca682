/*
 * Lets the user type a keyword, sends it to the article search endpoint, and lists the returned
 * articles, opening a detail screen when one is tapped. initView wires up the edit field, the
 * clear icon, the action button and the list. Both the keyboard's search key and the button send
 * non-empty text to getSearch. getSearch fetches page 1 asynchronously, and its callback refills
 * the articleBeanList that the adapter reads. With empty text the button acts as a close control
 * and finishes the activity.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.ArticleListAdapter;
import com.alrira.fangnale.bean.ArticleBean;
import com.alrira.fangnale.bean.ArticleListBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ArticleSearchActivity extends Activity implements View.OnClickListener{
    protected static final String TAG = "ArticleSearchActivity";

    private ImageView search_delete;
    private EditText search_edit;
    private TextView search_button;

    private ArticleListAdapter articleListAdapter;

    /**
     * Backing list shared with the adapter. It is cleared and refilled in place rather than
     * replaced, because the adapter holds this same instance from construction.
     */
    private final List<ArticleBean> articleBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_article_search);

        initView();

    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.article_list);

        search_delete = (ImageView) findViewById(R.id.search_delete);
        search_delete.setOnClickListener(this);

        search_edit = (EditText) findViewById(R.id.search_edit);
        search_edit.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search key starts a query.
            // Other actions return false and get default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Hides the soft keyboard before querying so the results are not covered. The
                // isActive check skips the call when no input method is active.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm!=null&&imm.isActive()){
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
                }

                String key = search_edit.getText().toString();
                // Only exactly "" is rejected with a toast, so whitespace-only text still reaches
                // getSearch. The action is consumed (returns true) in both branches.
                if (key.equals("")) {
                    Toast.makeText(this, "未输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    getSearch(key);
                }
                return true;
            }
            return false;
        });

        search_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the button label in step with onClick. Empty text hides the clear icon and
                // labels the button as cancel, which finishes the activity; any text shows the
                // icon and labels it as search.
                if (s.length() < 1) {
                    search_delete.setVisibility(View.GONE);
                    search_button.setText("取消");
                } else {
                    search_delete.setVisibility(View.VISIBLE);
                    search_button.setText("搜索");
                }
            }
        });
        // Focuses the field and asks for the keyboard at startup so typing can begin at once.
        // SHOW_IMPLICIT is only a hint that the system may ignore.
        search_edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(search_edit, InputMethodManager.SHOW_IMPLICIT);//显示软键盘


        search_button = (TextView) findViewById(R.id.search_button);
        search_button.setOnClickListener(this);

        articleListAdapter = new ArticleListAdapter(ArticleSearchActivity.this, articleBeanList);
        listView.setAdapter(articleListAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Ignores clicks whose position falls outside the current data list.
            if (position >= 0 && position < articleBeanList.size()) {
                Intent intent = new Intent(ArticleSearchActivity.this, ArticleDetailActivity.class);
                intent.putExtra("articleBean", articleBeanList.get(position));
                intent.putExtra("articlePosition", position);
                // Passes both the tapped bean and its index to the detail screen, with request
                // code 1.
                startActivityForResult(intent, 1);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_delete:
                // Clearing the text triggers the TextWatcher, which hides this icon and relabels
                // the button as cancel.
                search_edit.setText("");
                break;
            case R.id.search_button:
                String key = search_edit.getText().toString();
                // Mirrors the label rule: with no text the button closes the screen instead of
                // searching.
                if (key.length() < 1) {
                    finish();
                } else {
                    getSearch(key);
                }
                break;
        }
    }


    /**
     * Builds the URL as NetConstant.ARTICLE_SEARCH followed directly by the encoded keyword and a
     * fixed "&page=1", lets ApiUtils.addParams extend it, then fetches it asynchronously. For
     * example, "cat food" is encoded as "cat+food" and "a&b" as "a%26b".
     */
    private void getSearch(String key) {
        // encode the keyword so characters like '&' cannot add query parameters
        String encodedKey = key;
        try {
            // If encoding throws, encodedKey keeps the raw key and the request still goes out.
            encodedKey = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = ApiUtils.addParams(ArticleSearchActivity.this, NetConstant.ARTICLE_SEARCH + encodedKey + "&page=1");
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(ArticleSearchActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    // A parse failure falls into the catch below and is only printed, so the list
                    // stays as it was.
                    ArticleListBean resultBean = ArticleListBean.fromJSONData(response);

                    // Only a non-empty result replaces the list. An empty result leaves any
                    // earlier results on screen.
                    if (resultBean.articleBeanList.size() > 0) {
                        articleBeanList.clear();
                        articleBeanList.addAll(resultBean.articleBeanList);
                        if(articleListAdapter!=null)
                        articleListAdapter.notifyDataSetChanged();
                    }

                    // Any code other than 1 shows the server message, even when articles were also
                    // returned and shown.
                    if(resultBean.code!=1){
                        Toast.makeText(ArticleSearchActivity.this,resultBean.msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


}
