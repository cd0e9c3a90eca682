/*
 * Edits an existing article passed in the launching Intent as "articleBean" and sends the changes
 * to the server. onCreate fills the text inputs, the image grid and the optional code, channel,
 * play-URL and web sections from the bean, then initTypeView builds the tag strip. onClick drives
 * the rest: the optional sections toggle their entry areas and link chips, and the send button
 * either runs uploadImage, which uploads local files and then calls publish with a '#'-joined
 * picture string, or calls publish("") directly. The images list is shared by the adapter, the
 * picker result and the upload step.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.ImageAdapter;
import com.alrira.fangnale.bean.ArticleBean;
import com.alrira.fangnale.bean.PictureBean;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.imageselector.utils.ImageSelector;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class ArticleEditActivity extends Activity implements View.OnClickListener{

    /**
     * Request code handed to ImageSelector; onActivityResult only takes results that carry this
     * code.
     */
    private static final int REQUEST_CODE = 17;
    private ArticleBean bean;
    /**
     * Code and message of the last publish reply, read in its onResponse.
     */
    private int respCode;
    private String respMsg;
    private EditText articleInput,codeInput,chInput,playUrlInput,webInput;
    private View linkBar,linkCh, linkPlayUrl, linkWeb;
    private View codeView; //代码
    private TextView codeTextView; //代码
    private RelativeLayout codeArea, chArea, webArea, playUrlArea, publishProgressView;
    private ImageAdapter mAdapter;
    /**
     * Holds two kinds of entries: remote URLs from the bean, which start with "http", and local
     * file paths from the picker; uploadImage splits them on that prefix.
     */
    private ArrayList<String> images = new ArrayList<>();
    private boolean isHavePic = false;
    private HorizontalScrollView hsv_type;
    private LinearLayout ll_type;
    /**
     * Index into the titles list of initTypeView, which is also the child index in ll_type; tag
     * holds the matching title and is sent as the "tag" parameter.
     */
    private int curTypePosition = 0;
    /**
     * Default tag, kept when bean.tag is not one of the five titles.
     */
    private String tag = "节目源";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_article_edit);
        // The Intent must carry a serialized ArticleBean under "articleBean"; it is dereferenced
        // at once, and its picList is iterated below, so that list must be non-null.
        bean = (ArticleBean) getIntent().getSerializableExtra("articleBean");
        ImageView exit = (ImageView)findViewById(R.id.exit);
        exit.setOnClickListener(this);
        articleInput = (EditText)findViewById(R.id.article_input);
        articleInput.setText(bean.article);

        //linkbar
        linkBar = findViewById(R.id.link_bar);
        linkCh = findViewById(R.id.link_ch);
        linkCh.setOnClickListener(this);
        // Each chip in the link bar is shown only when the bean has a value for it.
        if(TextUtils.isEmpty(bean.ch)){
            linkCh.setVisibility(View.GONE);
        }else {
            linkCh.setVisibility(View.VISIBLE);
        }

        linkPlayUrl = findViewById(R.id.link_playUrl);
        linkPlayUrl.setOnClickListener(this);
        if(TextUtils.isEmpty(bean.playUrl)){
            linkPlayUrl.setVisibility(View.GONE);
        }else {
            linkPlayUrl.setVisibility(View.VISIBLE);
        }

        linkWeb = findViewById(R.id.link_web);
        linkWeb.setOnClickListener(this);
        if(TextUtils.isEmpty(bean.web)){
            linkWeb.setVisibility(View.GONE);
        }else {
            linkWeb.setVisibility(View.VISIBLE);
        }
        // The bar itself hides only when all three link values are empty; onClick keeps this rule
        // in step as the inputs change.
        if(TextUtils.isEmpty(bean.ch) && TextUtils.isEmpty(bean.playUrl) && TextUtils.isEmpty(bean.web)){
            linkBar.setVisibility(View.GONE);
        }else {
            linkBar.setVisibility(View.VISIBLE);
        }
            //代码
        codeView = findViewById(R.id.code);
        codeTextView = findViewById(R.id.item_code_text);
        // The code preview is separate from the link bar and is shown only for a non-empty code.
        if(TextUtils.isEmpty(bean.code)){
            codeView.setVisibility(View.GONE);
        }else {
            codeView.setVisibility(View.VISIBLE);
            codeTextView.setText(bean.code);
        }

        findViewById(R.id.add_code).setOnClickListener(this);
        findViewById(R.id.add_ch).setOnClickListener(this);
        findViewById(R.id.add_playUrl).setOnClickListener(this);
        findViewById(R.id.add_web).setOnClickListener(this);
        
        codeArea = (RelativeLayout)findViewById(R.id.codeArea);
        codeInput = findViewById(R.id.code_input);
        findViewById(R.id.code_cancel).setOnClickListener(this);
        findViewById(R.id.code_submit).setOnClickListener(this);

        chArea = findViewById(R.id.chArea);
        chInput = findViewById(R.id.ch_input);
        findViewById(R.id.ch_cancel).setOnClickListener(this);
        findViewById(R.id.ch_submit).setOnClickListener(this);

        playUrlArea = findViewById(R.id.playUrlArea);
        playUrlInput = findViewById(R.id.playUrl_input);
        findViewById(R.id.playUrl_cancel).setOnClickListener(this);
        findViewById(R.id.playUrl_submit).setOnClickListener(this);

        webArea = findViewById(R.id.webArea);
        webInput = findViewById(R.id.web_input);
        findViewById(R.id.web_cancel).setOnClickListener(this);
        findViewById(R.id.web_submit).setOnClickListener(this);

        // Inputs are prefilled, so publish sends the existing values back unchanged unless the
        // user edits or cancels a section.
        codeInput.setText(bean.code);
        chInput.setText(bean.ch);
        playUrlInput.setText(bean.playUrl);
        webInput.setText(bean.web);

        ImageView upload_image = (ImageView)findViewById(R.id.upload_image);
        upload_image.setOnClickListener(this);
        ImageView article_send = (ImageView)findViewById(R.id.article_send);
        article_send.setOnClickListener(this);

        RecyclerView rv_image = (RecyclerView)findViewById(R.id.rv_image);
        rv_image.setLayoutManager(new GridLayoutManager(this, 3));
        rv_image.setAdapter(mAdapter=new ImageAdapter(this));

        // Existing pictures enter images as URLs, so uploadImage treats them as already online and
        // does not upload them again.
        for(PictureBean pic : bean.picList){
            images.add(pic.picUrl);
        }
        // isHavePic starts true only when the bean had at least one picture.
        if(images.size()>0){
            mAdapter.refresh(images);
            isHavePic = true;
        }else {
            isHavePic = false;
        }
        // Removes by adapter position; this matches the index in images because the adapter is
        // always refreshed from this same list.
        mAdapter.callbackInterface = new ImageAdapter.CallbackInterface() {
            @Override
            public void deleteImage(int position) {
                Log.i("articleEdit", "点击了第"+position+"个");
                images.remove(position);
                mAdapter.refresh(images);
            }
        };
        // Made visible when sending and hidden on every completion path of publish and
        // uploadImage, success or failure.
        publishProgressView = (RelativeLayout)findViewById(R.id.publish_progress);
        initTypeView();
    }

    /**
     * Builds a horizontal strip of the five tags in which one is highlighted with blue text and a
     * visible border; tapping another moves the highlight, updates tag and scrolls the new choice
     * to the centre of the screen.
     */
    private void initTypeView() {
        hsv_type = (HorizontalScrollView) findViewById(R.id.hsv_type);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        //标题
        final List<String> titles = new ArrayList<>();
        titles.add("节目源");
        titles.add("电视资讯");
        titles.add("搞笑娱乐");
        titles.add("生活点滴");
        titles.add("问题反馈");
        // A matching bean.tag preselects its position, e.g. "生活点滴" gives curTypePosition 3;
        // otherwise index 0 and the default tag stay.
        if (titles.contains(bean.tag)) {
            curTypePosition = titles.indexOf(bean.tag);
            tag = bean.tag;
        }

        for (int i = 0; i < titles.size(); i++) {
            //获取布局
            View inflate = LayoutInflater.from(this).inflate(R.layout.shequ_type_textview, null);
            final TextView player_menu = (TextView) inflate.findViewById(R.id.player_menu);
            final TextView border = (TextView) inflate.findViewById(R.id.border);

            player_menu.setText(titles.get(i));
            if (i == curTypePosition) {
                player_menu.setTextColor(getResources().getColor(R.color.palyer_text_lan));
                player_menu.setTextSize(14);
                border.setVisibility(View.VISIBLE);
            } else {
                player_menu.setTextColor(getResources().getColor(R.color.palyer_text_hui));
                player_menu.setTextSize(14);
                border.setVisibility(View.GONE);
            }
            ll_type.addView(inflate);
            // Copied to a final local so each lambda captures its own iteration's index.
            final int position = i;
            inflate.setOnClickListener(v->{
                //将之前选中的恢复为未选中样式
                View v1 = ll_type.getChildAt(curTypePosition);
                TextView tv = (TextView) v1.findViewById(R.id.player_menu);
                View border1 = v1.findViewById(R.id.border);
                tv.setTextColor(getResources().getColor(R.color.palyer_text_hui));
                tv.setTextSize(14);
                border1.setVisibility(View.GONE);

                //将现在选中的变成蓝色
                curTypePosition = position;

                tag = titles.get(position);

                // Posted to the scroll view so the work runs after pending layout, when getLeft
                // and getWidth hold real values.
                hsv_type.post(() ->{
                    View v2 = ll_type.getChildAt(curTypePosition);
                    TextView tv1 = (TextView) v2.findViewById(R.id.player_menu);
                    tv1.setTextColor(getResources().getColor(R.color.palyer_text_lan));
                    tv1.setTextSize(14);
                    v2.findViewById(R.id.border).setVisibility(View.VISIBLE);
                    //每次切换的时候都在中间
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;//屏幕宽度
                    // Centres the item: scrollX = left - (screenWidth - width) / 2; e.g. left 600,
                    // width 200, screen 1080 gives 600 - 440 = 160, and HorizontalScrollView
                    // clamps results that fall outside its scroll range.
                    int scrollX = (v2.getLeft() - (screenWidth - v2.getWidth()) / 2);
                    hsv_type.scrollTo(scrollX, 0);
                } );


            });
        }
        //让当前的选项在中间
        hsv_type.post( () ->{
            View v = ll_type.getChildAt(curTypePosition);
            TextView tv = (TextView) v.findViewById(R.id.player_menu);
            tv.setTextColor(getResources().getColor(R.color.palyer_text_lan));
            tv.setTextSize(14);
            v.findViewById(R.id.border).setVisibility(View.VISIBLE);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;//屏幕宽度
            int scrollX = (v.getLeft() - (screenWidth - v.getWidth()) / 2);
            hsv_type.scrollTo(scrollX, 0);

        } );
    }

    /**
     * picurl goes out unchanged as "pictures": "" on the path without pictures, or the string
     * built by uploadImage. The other fields are read from the inputs at send time, so a cancelled
     * section is sent as an empty string.
     */
    private void publish(String picurl) {
        String article = articleInput.getText().toString();
        String code = codeInput.getText().toString();
        String ch = chInput.getText().toString();
        String playUrl = playUrlInput.getText().toString();
        String web = webInput.getText().toString();
        String url = NetConstant.ARTICLE_EDIT;
        Map<String,String> params = new HashMap<>();
        params.put("articleId",bean.id+"");
        params.put("tag", tag);
        params.put("article", article);
        params.put("pictures",picurl);
        params.put("code",code);
        params.put("ch", ch);
        params.put("playUrl", playUrl);
        params.put("web", web);
        // Posts the params as a form to the edit URL after ApiUtils.addParams has added to it; the
        // reply arrives in one of the two callbacks below.
        OkHttpClientManager.postAsyn(ApiUtils.addParams(this, url), new OkHttpClientManager.StringCallback(){

            @Override
            public void onResponse(String response) {
                // Any exception while parsing or handling the reply only hides the progress view,
                // so the user can press send again.
                try {
                    RespBean respBean = RespBean.fromJSONData(response);
                    respCode = respBean.code;
                    respMsg = respBean.msg;
                    Toast.makeText(ArticleEditActivity.this, respMsg, Toast.LENGTH_LONG).show();
                    publishProgressView.setVisibility(View.GONE);
                    // Code 1 closes the screen and sets the static MyArticleActivity.isHaveNewData
                    // flag; code 1000 clears the saved "userToken" preference; respMsg is toasted
                    // before the branch in every case.
                    if(respCode == 1){
                        ArticleEditActivity.this.finish();
                        MyArticleActivity.isHaveNewData = true;
                    }else if(respCode == 1000){
                        SharedPreferencesUtils.setParam(ArticleEditActivity.this, "userToken", "");
                        Toast.makeText(ArticleEditActivity.this, respMsg, Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(ArticleEditActivity.this, respMsg, Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    publishProgressView.setVisibility(View.GONE);
                }

            }

            // Network failure hides the progress view and shows "发布失败".
            @Override
            public void onFailure(Request request, IOException e) {
                publishProgressView.setVisibility(View.GONE);
                Toast.makeText(ArticleEditActivity.this, "发布失败", Toast.LENGTH_LONG).show();
            }
        },params);
    }

    /***
     *
     * 图片选择
     */

    private void imageSelect() {
        // Opens the multi-select picker with camera, at most 9 per pick; results return to
        // onActivityResult under REQUEST_CODE. Each pick is appended to images, so the cap applies
        // to one pick rather than to the whole list.
        ImageSelector.builder()
                .useCamera(true) // 设置是否使用拍照
                .setSingle(false)  //设置是否单选
                .setViewImage(true) //是否点击放大图片查看
                .setMaxSelectCount(9) // 图片的最大选择数量
                .start(this, REQUEST_CODE); // 打开相册
    }

    /***
     *
     * 图片返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code and a non-null data are checked; the "select_result" extra holds
        // local paths, which are appended after the existing entries.
        if (requestCode == REQUEST_CODE && data != null) {
            //图片选择结果会返回选择的图片本地路径
            images.addAll(data.getStringArrayListExtra("select_result"));
            mAdapter.refresh(images);
            isHavePic = true;
        }
    }

    /***
     *
     * 图片上传
     */
    private void uploadImage(){
        final List<String> offlinePicList = new ArrayList<>();
        final List<String> onlinePicList = new ArrayList<>();
        for(int i=0;i<images.size();i++){
            if(images.get(i).startsWith("http")){
                onlinePicList.add(images.get(i));
            }else {
                offlinePicList.add(images.get(i));
            }
        }
        String url = "";
        // With no local files there is nothing to upload, so publish runs at once with the online
        // entries joined.
        if(offlinePicList.size()> 0){
            url = NetConstant.ARTICLE_UPLOAD_IMAGE+"?type=article";
        }else {

            publish(listToStr(onlinePicList));

            return;
        }
        // Builds a multipart POST holding each local file as "mFile0", "mFile1" and so on, named
        // by the file's own name.
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(ApiUtils.addParams(this, url));
        for (int i = 0; i < offlinePicList.size(); i++)
        {
            File file = new File(offlinePicList.get(i));
            String fileName = file.getName();
            builder.addFile("mFile"+i, fileName, file);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                publishProgressView.setVisibility(View.GONE);
            }
            @Override
            public void onResponse(String response) {
                RespBean respBean = RespBean.fromJSONData(response);
                // On success respBean.msg is placed after the joined online entries; listToStr
                // ends with '#', so e.g. ["u1"] gives "u1#" followed by msg.
                if(respBean.code == 1){
                    Toast.makeText(ArticleEditActivity.this, "图片上传完成", Toast.LENGTH_LONG).show();
                    if(onlinePicList.size()>0){
                        publish(listToStr(onlinePicList)+respBean.msg);
                    }else {
                        publish(respBean.msg);
                    }

                }else {
                    // Code 1000 clears the saved token, the same as in publish.
                    if(respBean.code == 1000){
                        SharedPreferencesUtils.setParam(ArticleEditActivity.this, "userToken", "");
                    }
                    publishProgressView.setVisibility(View.GONE);
                    Toast.makeText(ArticleEditActivity.this, respBean.msg, Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Appends '#' after every entry, the last one included: ["a","b"] gives "a#b#", and an empty
     * list gives "".
     */
    private String listToStr(List<String> onlinePicList) {
        StringBuilder sb = new StringBuilder();
        for(String str:onlinePicList){
            sb.append(str);
            sb.append("#");
        }
        return sb.toString();
    }

    /***
     *
     * 统计
     */
    public void onResume() {
        // Starts the Umeng analytics session and the "Publish" page; onPause ends both, so the two
        // calls stay paired.
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("Publish");			//统计页面
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("Publish");			//统计页面
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; after the switch the link bar is checked again
        // whatever was clicked.
        switch (v.getId()){
            case R.id.upload_image:
                imageSelect();
                break;
            case R.id.article_send:
                // The progress view is shown before either send path, and that path's callbacks
                // hide it again.
                publishProgressView.setVisibility(View.VISIBLE);
                // isHavePic picks the upload path; it is set when pictures are loaded or picked.
                // Deleting images does not clear it.
                if(isHavePic){      //需要上传图片
                    uploadImage();
                }else {
                    publish("");
                }
                break;
            // The add buttons only reveal an entry area; only its submit or cancel button hides it
            // again.
            case R.id.add_code:
                codeArea.setVisibility(View.VISIBLE);
                break;
            case R.id.add_ch:
                chArea.setVisibility(View.VISIBLE);
                break;
            case R.id.add_playUrl:
                playUrlArea.setVisibility(View.VISIBLE);
                break;
            case R.id.add_web:
                webArea.setVisibility(View.VISIBLE);
                break;
            // Cancel clears both the input and the preview, so publish then sends an empty code.
            case R.id.code_cancel:
                codeInput.setText("");
                codeTextView.setText("");
                codeArea.setVisibility(View.GONE);
                codeView.setVisibility(View.GONE);
                break;
            // Submit hides the entry area and shows the preview only for non-empty text;
            // submitting empty text hides it.
            case R.id.code_submit:
                codeArea.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(codeInput.getText().toString())){
                    codeView.setVisibility(View.VISIBLE);
                    codeTextView.setText(codeInput.getText().toString());
                }else {
                    codeView.setVisibility(View.GONE);
                    codeTextView.setText("");
                }
                break;
            // Cancel clears the channel input and hides its chip; hiding the whole bar is left to
            // the check after the switch.
            case R.id.ch_cancel:
                chInput.setText("");
                chArea.setVisibility(View.GONE);
                linkCh.setVisibility(View.GONE);
                break;
            // A non-empty submit shows the bar as well as the chip, because the bar may have been
            // hidden while all three values were empty.
            case R.id.ch_submit:
                chArea.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(chInput.getText().toString())){
                    linkBar.setVisibility(View.VISIBLE);
                    linkCh.setVisibility(View.VISIBLE);
                }else {
                    linkCh.setVisibility(View.GONE);
                }
                break;
            case R.id.web_cancel:
                webInput.setText("");
                webArea.setVisibility(View.GONE);
                linkWeb.setVisibility(View.GONE);
                break;
            case R.id.web_submit:
                webArea.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(webInput.getText().toString())){
                    linkBar.setVisibility(View.VISIBLE);
                    linkWeb.setVisibility(View.VISIBLE);
                }else {
                    linkWeb.setVisibility(View.GONE);
                }
                break;
            case R.id.playUrl_cancel:
                playUrlInput.setText("");
                playUrlArea.setVisibility(View.GONE);
                linkPlayUrl.setVisibility(View.GONE);
                break;
            case R.id.playUrl_submit:
                playUrlArea.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(playUrlInput.getText().toString())){
                    linkBar.setVisibility(View.VISIBLE);
                    linkPlayUrl.setVisibility(View.VISIBLE);
                }else {
                    linkPlayUrl.setVisibility(View.GONE);
                }
                break;
            case R.id.exit:         //退出
                finish();
                break;
            case R.id.link_ch:
                // Looks up the entered channel name through DBHelper; an empty result shows
                // "频道不存在", otherwise IjkGovPlayerActivity opens with that ename and the name.
                String ename = new DBHelper(this).getEnameByName(chInput.getText().toString());
                if(TextUtils.isEmpty(ename)){
                    Toast.makeText(ArticleEditActivity.this, "频道不存在 ", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(this, IjkGovPlayerActivity.class);		//播放器
                    intent.putExtra("ename",ename);
                    intent.putExtra("name",chInput.getText().toString());
                    startActivity(intent);
                }
                break;
            case R.id.link_playUrl:
                // Wraps the single play URL in a list for IjkDefPlayerActivity; the activity is
                // started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                // added.
                List<String> urls = new ArrayList<>();
                urls.add(playUrlInput.getText().toString());
                Intent intent = new Intent(getApplicationContext(), IjkDefPlayerActivity.class);		//播放器
                intent.putStringArrayListExtra("urls",(ArrayList<String>)urls);
                intent.putExtra("ename","ename");
                intent.putExtra("name","name");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.link_web:
                // Opens BrowserActivity with the entered URL and the "self" user agent value.
                Intent intent1 = new Intent(this, BrowserActivity.class);
                intent1.putExtra("webUrl",webInput.getText().toString());
                intent1.putExtra("userAgent","self");
                startActivity(intent1);
                break;

        }
        // Hides the bar when all three link inputs are empty, e.g. after the last one is
        // cancelled; this check never shows the bar, only the submit cases do.
        String ch = chInput.getText().toString();
        String playUrl = playUrlInput.getText().toString();
        String web = webInput.getText().toString();
        if(TextUtils.isEmpty(ch) && TextUtils.isEmpty(playUrl) && TextUtils.isEmpty(web)){

            linkBar.setVisibility(View.GONE);
        }

    }

}
