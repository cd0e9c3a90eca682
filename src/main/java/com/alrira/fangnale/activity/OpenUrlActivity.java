/*
 * Lets the user type a channel name and a stream URL, then either save the pair through DBHelper
 * or open the URL in a player chosen by its scheme. Saving needs both fields to be non-empty and
 * refuses only a repeat of the pair saved just before. Opening checks only the URL.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.db.DBHelper;

import java.util.ArrayList;

/**
 * 打开url
 */
public class OpenUrlActivity extends Activity implements View.OnClickListener{

    private EditText nameView;
    private EditText urlView;

    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_openurl);

        TextView title = (TextView) findViewById(R.id.top_name);
        title.setText("打开URL");
        findViewById(R.id.open_url_back).setOnClickListener(this);

        initView();
    }

    private void initView(){
        // Created once per screen and used only by the save button.
        dbHelper = new DBHelper(this);

        nameView = (EditText) findViewById(R.id.custom_channel);
        urlView = (EditText) findViewById(R.id.custom_url);

        findViewById(R.id.colection_btn).setOnClickListener(this);
        findViewById(R.id.open_btn).setOnClickListener(this);
        findViewById(R.id.delete_name).setOnClickListener(this);
        findViewById(R.id.delete_url).setOnClickListener(this);
    }

    /**
     * isFirst stays true until the first save, which guarantees curName and curURL are set before
     * they are compared. Example: saving A/x twice in a row is refused, but A/x, then B/y, then
     * A/x saves A/x again, because only the last saved pair is remembered.
     */
    boolean isFirst = true;
    //当前的名字
    String curName;
    //当前的URL
    String curURL;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //添加
            case R.id.colection_btn:
                String name = nameView.getText().toString().trim();
                if(name.isEmpty()){
                    Toast.makeText(OpenUrlActivity.this, "名字不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                String playURL = urlView.getText().toString().trim();
                if(playURL.isEmpty()){
                    Toast.makeText(OpenUrlActivity.this, "播放地址不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断是否存在了
                if(isFirst){
                    curName = name;
                    curURL = playURL;
                }else{
                    if(curName.equals(name)&&curURL.equals(playURL)){
                        Toast.makeText(OpenUrlActivity.this, "你已添加过了！！！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //添加到数据库中
                dbHelper.addDefSave(name, playURL);
                curName = name;
                curURL = playURL;
                Toast.makeText(OpenUrlActivity.this, "添加成功！！！", Toast.LENGTH_SHORT).show();
                isFirst = false;
                break;
            //打开
            case R.id.open_btn:
                // The channel name may be empty here, because only the URL is validated.
                String curChannel = nameView.getText().toString().trim();
                String curUrl = urlView.getText().toString().trim();
                if(curUrl.isEmpty()){
                    Toast.makeText(OpenUrlActivity.this, "播放地址不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断是否是政务云的
                if(curUrl.startsWith("kdsid://")){
                    Intent i = new Intent(this, IjkGovPlayerActivity.class);
                    i.putExtra("ename", curUrl.replace("kdsid://",""));
                    i.putExtra("name", curChannel);
                    i.putExtra("path", "");
                    startActivity(i);
                }else{
                    // Any other URL is wrapped as a one-item list for IjkDefPlayerActivity, with
                    // the channel name used as both ename and name.
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(curUrl);
                    Intent i = new Intent(this.getApplicationContext(), IjkDefPlayerActivity.class);
                    i.putStringArrayListExtra("urls", urls);
                    i.putExtra("ename", curChannel);
                    i.putExtra("name", curChannel);
                    // Android requires NEW_TASK when an activity is started from the application
                    // context rather than from an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                break;
            //删除频道名称
            case R.id.delete_name:
                nameView.setText("");
                break;
            //直播地址
            case R.id.delete_url:
                urlView.setText("");
                break;
            //返回
            case R.id.open_url_back:
                finish();
                break;
        }
    }

}
