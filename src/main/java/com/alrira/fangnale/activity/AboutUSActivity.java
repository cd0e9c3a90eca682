/*
 * Shows a plain about screen. onCreate hides the title bar, sets the header to a fixed title and
 * the version label to "v" plus the name APPUtils returns, and the back view finishes the
 * activity.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.utils.APPUtils;

/*
 * 关于我们界面：应用名称和版本号
 */
public class AboutUSActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);

        ((TextView) findViewById(R.id.top_name)).setText("关于我们");
        ((TextView) findViewById(R.id.about_version)).setText("v" + APPUtils.getVersionName(this));

        findViewById(R.id.about_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_back: // 返回
                finish();
                break;
            default:
                break;
        }
    }
}
