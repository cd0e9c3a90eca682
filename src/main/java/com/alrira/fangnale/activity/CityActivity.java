/*
 * Lets the user pick a city from a grid and hands the choice back to the calling screen. getData
 * loads the city names from DBHelper into provList and gives that same list to the grid adapter.
 * Tapping an item saves the name under "city" in shared preferences and finishes with RESULT_OK
 * and a "city" extra.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.CityAdapter;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 选择城市的页面
 */
public class CityActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    protected static final String TAG = "CityActivity";
    private List<String> provList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.activity_city);

        ((TextView)findViewById(R.id.top_name)).setText("城市");

        findViewById(R.id.back).setOnClickListener(this);

        getData();
    }

    /***********************************
     函数：通过地址选字面得到数据

     *****************************************/
    private void getData() {
        DBHelper helper = new DBHelper(this);
        // provList must stay the list given to the adapter, because onItemClick maps a grid
        // position back to a name by indexing it.
        provList = helper.getCityList();
        GridView gd = (GridView) findViewById(R.id.city_gv);
        CityAdapter adapter = new CityAdapter(provList);
        gd.setAdapter(adapter);
        gd.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
   }



    /*************************
     函数：地址选字面的点击事件
     *************************/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent data = new Intent();
        // E.g. tapping the third cell returns provList.get(2).
        data.putExtra("city", provList.get(position)); // 选中的城市


        // 把该 选中的城市 存到共享参数里
        SharedPreferencesUtils.setParam(CityActivity.this, "city", provList.get(position));
        // The caller reads the choice from the "city" extra in its result.
        setResult(RESULT_OK, data);
        finish();

        // finish() does not end this method, so the log line still runs.
        Log.e("bdmesege", "选择一个城市");

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

        }

    }


}
