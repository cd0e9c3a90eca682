/*
 * Collects a community post (a category, text, up to nine picked images and optional code,
 * channel, play URL and web link attachments) and sends it to the server. onClick drives the flow:
 * the send button shows a progress overlay, then either uploads the images through uploadImage()
 * or calls publish("") at once. A successful upload hands the server's msg to publish() as the
 * pictures value. Picked image paths live in the images list, shared by the selector result, the
 * grid adapter's delete callback and the upload. The category strip built by initTypeView keeps
 * tag and curTypePosition in step with the highlighted item.
 */
package com.alrira.fangnale.activity;

import android.annotation.SuppressLint;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Request;

public class PublishActivity extends Activity
        implements View.OnClickListener {

    /**
     * Request code for the image selector, checked again in onActivityResult so only that result
     * is read.
     */
    private static final int REQUEST_CODE = 17;
    private EditText articleInput;
    private ImageAdapter mAdapter;

    private RelativeLayout codeArea, webArea, chArea, playUrlArea, publishProgressView;
    private EditText codeInput, webInput, chInput, playUrlInput;

    private View codeView, linkBar, linkCh, linkPlayUrl, linkWeb;
    private TextView codeTextView;

    private HorizontalScrollView hsv_type;
    private LinearLayout ll_type;
    /**
     * Index into both the types list and ll_type's children, so it must stay within the five
     * inflated items.
     */
    private int curTypePosition = 0;

    /**
     * Starts as the first category so it matches curTypePosition 0 before any tap.
     */
    private String tag = "节目源";

    /**
     * Last server reply, overwritten by each publish response.
     */
    private int respCode;
    private String respMsg;

    /**
     * Local file paths of the picked images, in the same order the grid shows them.
     */
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * Set once any selector result arrives; onClick uses it to choose between uploading first and
     * publishing directly.
     */
    private boolean isHavePic = false; // 是否获取到了图片

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_publish);
        ImageView login_back = findViewById(R.id.login_exit);
        login_back.setOnClickListener(this);
        articleInput = findViewById(R.id.article_input);

        linkBar = findViewById(R.id.link_bar);
        linkCh = findViewById(R.id.link_ch);
        linkCh.setOnClickListener(this);
        linkPlayUrl = findViewById(R.id.link_playUrl);
        linkPlayUrl.setOnClickListener(this);
        linkWeb = findViewById(R.id.link_web);
        linkWeb.setOnClickListener(this);

        codeView = findViewById(R.id.code);
        codeTextView = findViewById(R.id.item_code_text);
        findViewById(R.id.add_code).setOnClickListener(this);
        findViewById(R.id.add_ch).setOnClickListener(this);
        findViewById(R.id.add_playUrl).setOnClickListener(this);
        findViewById(R.id.add_web).setOnClickListener(this);
        codeArea = findViewById(R.id.codeArea);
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
        ImageView uploadImage = findViewById(R.id.upload_image);
        uploadImage.setOnClickListener(this);
        ImageView articleSend = findViewById(R.id.article_send);
        articleSend.setOnClickListener(this);

        RecyclerView rv_image = findViewById(R.id.rv_image);
        rv_image.setLayoutManager(new GridLayoutManager(this, 3));
        rv_image.setAdapter(mAdapter = new ImageAdapter(this));
        // The grid reports a delete tap by position; the same list is then handed back through
        // refresh so the grid redraws from it.
        mAdapter.callbackInterface = new ImageAdapter.CallbackInterface() {
            @Override
            public void deleteImage(int position) {
                //删除回调
                Log.i("articleEdit", "点击了第" + position + "个");
                // Removes by index, which relies on the adapter's positions matching this list
                // because refresh is always given this list.
                images.remove(position);
                mAdapter.refresh(images);
            }
        };
        publishProgressView = findViewById(R.id.publish_progress);
        initTypeView();
    }

    @SuppressLint("InflateParams")
    private void initTypeView() {
        hsv_type = findViewById(R.id.hsv_type);
        ll_type = findViewById(R.id.ll_type);
        final List<String> types = new ArrayList<>();
        types.add("节目源");
        types.add("电视资讯");
        types.add("搞笑娱乐");
        types.add("生活点滴");
        types.add("问题反馈");
        // Inflates one tab per category and adds it to ll_type in list order, so child index
        // equals list index.
        for (int i = 0; i < types.size(); i++) {
            final int position = i;
            View v = LayoutInflater.from(this).inflate(R.layout.shequ_type_textview, null);
            TextView menu = v.findViewById(R.id.player_menu);
            TextView border = v.findViewById(R.id.border);
            menu.setText(types.get(i));
            // Only the current position gets the highlight colour and a visible border; the others
            // get the plain colour and no border.
            if (i == curTypePosition) {
                menu.setTextColor(getResources().getColor(R.color.palyer_text_lan));
                menu.setTextSize(14);
                border.setVisibility(View.VISIBLE);
            } else {
                menu.setTextColor(getResources().getColor(R.color.palyer_text_hui));
                menu.setTextSize(14);
                border.setVisibility(View.GONE);
            }
            ll_type.addView(v);
            // On a tap, the old tab is reset first, then curTypePosition and tag move to the new
            // one before the new tab is styled.
            v.setOnClickListener(v1 -> {
                View child = ll_type.getChildAt(curTypePosition);
                TextView menuChild = child.findViewById(R.id.player_menu);
                menuChild.setTextColor(getResources().getColor(R.color.palyer_text_hui));
                menuChild.setTextSize(14);
                TextView borderChild = child.findViewById(R.id.border);
                borderChild.setVisibility(View.GONE);
                curTypePosition = position;
                tag = types.get(position);
                // Posted to the view queue so the new tab is styled and measured before the scroll
                // is worked out.
                hsv_type.post(() -> {
                    View child1 = ll_type.getChildAt(curTypePosition);
                    TextView menuChild1 = child1.findViewById(R.id.player_menu);
                    menuChild1.setTextColor(getResources().getColor(R.color.palyer_text_lan));
                    menuChild1.setTextSize(14);
                    TextView borderChild1 = child1.findViewById(R.id.border);
                    borderChild1.setVisibility(View.VISIBLE);
                    // 计算滚动的距离
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Example: screen 1080 px and tab 200 px wide gives 880, so scrollX = left −
                    // 440; a tab at left 600 scrolls to 160 and its centre (700) lands at 540, the
                    // middle of the screen.
                    int distanceToCenter = screenWidth - child1.getWidth();
                    int scrollX = child1.getLeft() - distanceToCenter / 2;
                    hsv_type.scrollTo(scrollX, 0);
                });
            });
        }
        // Runs after the first layout pass; before that getLeft and getWidth are zero and the
        // initial tab could not be centred.
        hsv_type.post(() -> {
            View child = ll_type.getChildAt(curTypePosition);
            TextView menu = child.findViewById(R.id.player_menu);
            menu.setTextColor(getResources().getColor(R.color.palyer_text_lan));
            menu.setTextSize(14);
            TextView border = child.findViewById(R.id.border);
            border.setVisibility(View.VISIBLE);
            // 计算滚动的距离
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int distanceToCenter = screenWidth - child.getWidth();
            int scrollX = child.getLeft() - distanceToCenter / 2;
            hsv_type.scrollTo(scrollX, 0);
        });

    }

    /**
     * pictures is either "" (no images) or the msg string the upload call returned; every field is
     * sent, including empty ones.
     */
    private void publish(String pictures) {
        String article = articleInput.getText().toString();

        String code = codeInput.getText().toString();
        String ch = chInput.getText().toString();
        String playUrl = playUrlInput.getText().toString();
        String web = webInput.getText().toString();

        String url = NetConstant.ARTICLE_PUBLISH;
        Map<String, String> params = new HashMap<>();
        params.put("tag", tag);
        params.put("article", article);
        params.put("pictures", pictures);
        params.put("code", code);
        params.put("ch", ch);
        params.put("playUrl", playUrl);
        params.put("web", web);
        // The URL goes through ApiUtils.addParams, and the form fields travel in params as the
        // POST body.
        OkHttpClientManager.postAsyn(ApiUtils.addParams(this, url),
                new OkHttpClientManager.StringCallback() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            RespBean respBean = RespBean.fromJSONData(response);
                            respCode = respBean.code;
                            respMsg = respBean.msg;
                            Toast.makeText(PublishActivity.this, respMsg, Toast.LENGTH_LONG).show();
                            publishProgressView.setVisibility(View.GONE);
                            // Code 1 means success. The screen closes and SheQuActivity's static
                            // isHaveNewData flag is set.
                            if (respCode == 1) {
                                PublishActivity.this.finish();
                                SheQuActivity.isHaveNewData = true;
                            } else {
                                // Code 1000 clears the stored userToken to an empty string before
                                // showing the server's message.
                                if (respCode == 1000) {
                                    SharedPreferencesUtils.setParam(PublishActivity.this, "userToken", "");
                                }
                                Toast.makeText(PublishActivity.this, respMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // On a parse error only the overlay is hidden, so the spinner does not
                            // stay up.
                            e.printStackTrace();
                            publishProgressView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Network failure also hides the overlay so the user can press send again.
                        publishProgressView.setVisibility(View.GONE);
                        Toast.makeText(PublishActivity.this, "发布失败", Toast.LENGTH_LONG).show();
                    }
                }, params);
    }

    /**
     * Opens the picker with camera use, multi-select and tap-to-enlarge, allowing up to nine
     * images per session. The paths come back through onActivityResult.
     */
    private void imageSelect() {
        ImageSelector.builder()
                .useCamera(true) // 设置是否使用拍照
                .setSingle(false)  //设置是否单选
                .setViewImage(true) //是否点击放大图片查看
                .setMaxSelectCount(9) // 图片的最大选择数量
                .start(this, REQUEST_CODE); // 打开相册
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //获取选择器返回的数据
        if (requestCode == REQUEST_CODE && data != null) {
            // Results are appended, not replaced, so repeated picks add up. requireNonNull throws
            // if the select_result extra is missing.
            images.addAll(Objects.requireNonNull(data.getStringArrayListExtra("select_result")));
            mAdapter.refresh(images);
            isHavePic = true;
        }
    }

    private void uploadImage() {
        String fileName;
        // The type=article query marks the upload as article images.
        String url = NetConstant.ARTICLE_UPLOAD_IMAGE + "?type=" + "article";
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(ApiUtils.addParams(this, url));
        // Each image becomes its own form part named by index; three images are sent as mFile0,
        // mFile1 and mFile2, each under its own file name.
        for (int i = 0; i < images.size(); i++) {
            File file = new File(images.get(i));
            fileName = file.getName();
            builder.addFile("mFile" + i, fileName, file);
        }
        // Allows 60 seconds to connect, since several image files may go in one request.
        builder.build()
                .connTimeOut(60 * 1000)
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {

                        // Any request error (reported as a timeout) hides the overlay and stops
                        // the flow, so publish is never reached.
                        publishProgressView.setVisibility(View.GONE);
                        Toast.makeText(PublishActivity.this, "图片上传超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        RespBean respBean = RespBean.fromJSONData(response);
                        // On code 1 the server's msg is passed straight on as the pictures value
                        // for the post.
                        if (respBean.code == 1) {
                            Toast.makeText(PublishActivity.this, "图片上传完成", Toast.LENGTH_LONG).show();
                            publish(respBean.msg);
                        } else {
                            // Code 1000 clears the stored token, the same as in publish().
                            if (respBean.code == 1000) {
                                SharedPreferencesUtils.setParam(PublishActivity.this, "userToken", "");
                            }
                            publishProgressView.setVisibility(View.GONE);
                            Toast.makeText(PublishActivity.this, respBean.msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent records time spent on the "Publish" page.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("Publish");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("Publish");
    }

    /**
     * Handles every button on the screen. Each attachment type follows the same pattern: the add
     * button opens its input area, cancel clears the input and hides its link, and submit shows
     * the link only when the input is non-empty.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_exit:
                this.finish();
                break;
            case R.id.article_send:
                // The overlay stays visible until one of the upload or publish callbacks hides it.
                publishProgressView.setVisibility(View.VISIBLE);
                if (isHavePic) {
                    uploadImage();
                } else {
                    publish("");
                }
                break;
            case R.id.upload_image:
                imageSelect();
                break;
            case R.id.add_code:
                codeArea.setVisibility(View.VISIBLE);
                break;
            case R.id.code_cancel:
                // Cancel clears both the input and its preview text, so publish() will send an
                // empty code.
                codeInput.setText("");
                codeTextView.setText("");
                codeArea.setVisibility(View.GONE);
                codeView.setVisibility(View.GONE);
                break;
            case R.id.code_submit:
                codeArea.setVisibility(View.GONE);
                // An empty submit hides the preview; the input value is still read by publish().
                if (!TextUtils.isEmpty(codeInput.getText().toString())) {
                    codeView.setVisibility(View.VISIBLE);
                    codeTextView.setText(codeInput.getText().toString());
                } else {
                    codeView.setVisibility(View.GONE);
                    codeTextView.setText("");
                }
                break;
            case R.id.add_ch:
                chArea.setVisibility(View.VISIBLE);
                break;
            case R.id.ch_cancel:
                chInput.setText("");
                chArea.setVisibility(View.GONE);
                linkCh.setVisibility(View.GONE);
                break;
            case R.id.ch_submit:
                chArea.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(chInput.getText().toString())) {
                    // Any non-empty link also reveals the shared link bar; hiding it is left to
                    // the check after the switch.
                    linkBar.setVisibility(View.VISIBLE);
                    linkCh.setVisibility(View.VISIBLE);
                } else {
                    linkCh.setVisibility(View.GONE);
                }
                break;
            case R.id.link_ch:
                // Looks up the channel's ename from the typed name in the local database; an empty
                // result means no such channel, and the player is not opened.
                DBHelper dbHelper = new DBHelper(this);
                String ename = dbHelper.getEnameByName(chInput.getText().toString());
                if (TextUtils.isEmpty(ename)) {
                    Toast.makeText(this, "频道不存在 ", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, IjkGovPlayerActivity.class);
                    intent.putExtra("ename", ename);
                    intent.putExtra("name", chInput.getText().toString());
                    startActivity(intent);
                }
                break;
            case R.id.add_playUrl:
                playUrlArea.setVisibility(View.VISIBLE);
                break;
            case R.id.playUrl_cancel:
                playUrlInput.setText("");
                playUrlArea.setVisibility(View.GONE);
                linkPlayUrl.setVisibility(View.GONE);
                break;
            case R.id.playUrl_submit:
                playUrlArea.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(playUrlInput.getText().toString())) {
                    linkBar.setVisibility(View.VISIBLE);
                    linkPlayUrl.setVisibility(View.VISIBLE);
                } else {
                    linkPlayUrl.setVisibility(View.GONE);
                }
                break;
            case R.id.link_playUrl:
                // The player takes a list of URLs, so the single typed URL is wrapped in one.
                // ename and name are passed as fixed strings.
                ArrayList<String> urls = new ArrayList<>();
                urls.add(playUrlInput.getText().toString());
                Intent i = new Intent(getApplicationContext(), IjkDefPlayerActivity.class);
                i.putStringArrayListExtra("urls", urls);
                i.putExtra("ename", "ename");
                i.putExtra("name", "name");
                // NEW_TASK accompanies the application context used to build this intent.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            case R.id.add_web:
                webArea.setVisibility(View.VISIBLE);
                break;
            case R.id.web_cancel:
                webInput.setText("");
                webArea.setVisibility(View.GONE);
                linkWeb.setVisibility(View.GONE);
                break;
            case R.id.web_submit:
                webArea.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(webInput.getText().toString())) {
                    linkBar.setVisibility(View.VISIBLE);
                    linkWeb.setVisibility(View.VISIBLE);
                } else {
                    linkWeb.setVisibility(View.GONE);
                }
                break;
            case R.id.link_web:
                Intent intent = new Intent(this, BrowserActivity.class);
                // Opens the typed link in the in-app browser with the "self" user-agent option.
                intent.putExtra("webUrl", webInput.getText().toString());
                intent.putExtra("userAgent", "self");
                startActivity(intent);
                break;
            default:
                break;
        }
        // Runs after every click. The link bar is hidden only when channel, play URL and web
        // inputs are all empty, for example after cancelling the last remaining link.
        String ch = chInput.getText().toString();
        String playUrl = playUrlInput.getText().toString();
        String web = webInput.getText().toString();
        if (TextUtils.isEmpty(ch) && TextUtils.isEmpty(playUrl) && TextUtils.isEmpty(web)) {
            linkBar.setVisibility(View.GONE);
        }

    }
}
