/*
 * Lists the watch history from DBHelper.getAllGKJL in a ListView through HistoryAdapter, with a
 * placeholder view when the list is empty. The trash button asks for confirmation, then deletes
 * gkjl_table, detaches the adapter and shows the placeholder. The back button closes the screen.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.HistoryAdapter;
import com.alrira.fangnale.db.DBHelper;

import java.util.List;

public class HistoryActivity extends Activity implements View.OnClickListener {


    private DBHelper dbHelper;
    private View noContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history);
        ((TextView) findViewById(R.id.top_name)).setText("观看记录");
        initView();
    }

    private void initView() {

        findViewById(R.id.back).setOnClickListener(this);
        ((ImageView) findViewById(R.id.delete_all)).setOnClickListener(this);
        noContent = findViewById(R.id.no_content);

        ListView gvjl_lv = (ListView) findViewById(R.id.gvjl_lv);

        dbHelper = new DBHelper(this);
        // Loaded once when the screen is created. Its size decides the initial placeholder state.
        List gkjlList = dbHelper.getAllGKJL();
        if (gkjlList.size() > 0) {
            noContent.setVisibility(View.GONE);
        } else {
            noContent.setVisibility(View.VISIBLE);
        }

        HistoryAdapter adapter = new HistoryAdapter(gkjlList,
                HistoryActivity.this);
        gvjl_lv.setAdapter(adapter);
    }

    /**
     * Public so code holding this activity can show the placeholder.
     */
    public void showNoContentView() {
        noContent.setVisibility(View.VISIBLE);
    }

    private void showDeleteAllDialog() {
        new AlertDialog.Builder(this).setTitle("删除确认")
                .setMessage("确认清空所有观看记录吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    // The table is deleted first, and the null adapter then clears the visible
                    // rows without reading the database again.
                    dbHelper.deleteAllData("gkjl_table");
                    ((ListView) findViewById(R.id.gvjl_lv)).setAdapter(null);
                    noContent.setVisibility(View.VISIBLE);
                })
                .setNegativeButton("取消", (dialog, which) -> {
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.delete_all:
                // The dialog is shown only while the activity is not finishing.
                if (!isFinishing()) {
                    showDeleteAllDialog();
                }
                break;
        }
    }
}
