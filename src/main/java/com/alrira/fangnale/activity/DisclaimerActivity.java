/*
 * Shows the disclaimer and hides a debug switch in it. Each tap on the content raises clickTimes.
 * The fourth tap stores "isHaveFile" as "yes" and the fifth stores "no", and both set
 * SheQuActivity.isUserDataChanged.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.utils.SharedPreferencesUtils;

/*
 * 免责声明界面
 */
public class DisclaimerActivity extends Activity implements View.OnClickListener {

    /**
     * Counts content taps since this activity instance was created; it is never reset, so taps
     * after the fifth change nothing until the screen is opened again.
     */
    private int clickTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_disclaimer);


        ((TextView)findViewById(R.id.top_name)).setText("免责声明");

        findViewById(R.id.disclaimer_back).setOnClickListener(this);

        findViewById(R.id.content).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.disclaimer_back : // 返回
                finish();
                break;

            case R.id.content: // 点击内容四次打开调试模式，第五次关闭
                clickTimes++;
                Log.i("调试模式", "点击次数" + clickTimes);
                if(clickTimes == 4){
                    SharedPreferencesUtils.setParam(DisclaimerActivity.this, "isHaveFile", "yes");
                    Toast.makeText(DisclaimerActivity.this, "调试模式已开启！！！", Toast.LENGTH_SHORT).show();
                    // Sets the same shared flag that a successful code redemption sets on the VIP
                    // screen.
                    SheQuActivity.isUserDataChanged = true;
                }else if(clickTimes == 5){
                    SharedPreferencesUtils.setParam(DisclaimerActivity.this, "isHaveFile", "no");
                    Toast.makeText(DisclaimerActivity.this, "调试模式已关闭！！！", Toast.LENGTH_SHORT).show();
                    SheQuActivity.isUserDataChanged = true;
                }
                break;
            default:
                break;

        }
    }
}
