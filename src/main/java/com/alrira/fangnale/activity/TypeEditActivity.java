/*
 * Lets the user choose which channel categories are "common": one grid shows the common list from
 * Utils.getCommonList, the other shows every other known category. Tapping a common entry moves it
 * out, and tapping a hidden one moves it in. Each move writes the common list back to the
 * commonTypeStr preference as a comma-joined string and rebuilds the hidden list. The hidden list
 * combines a fixed set of categories and provinces with the distinct types and provinces in
 * tvlist_table, leaving out anything already common.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.CityAdapter;
import com.alrira.fangnale.adapter.GridViewAdapter;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.Utils;
import com.alrira.fangnale.view.DragGridView;

import java.util.ArrayList;
import java.util.List;

public class TypeEditActivity extends Activity implements View.OnClickListener {

	protected static final String TAG = "TypeEditActivity";
	private List<String> commonList = new ArrayList<String>();
	private List<String> hideList=new ArrayList<String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_type_edit);
		((TextView) findViewById(R.id.top_name)).setText("编辑类别");
		findViewById(R.id.back).setOnClickListener(this);
		getData();

	}

	private void getData() {
		commonList = Utils.getCommonList(this);

		DragGridView common = (DragGridView) findViewById(R.id.common_gv);
		GridViewAdapter adapter = new GridViewAdapter(this, commonList);
		common.setAdapter(adapter);
		common.setFocusable(false);

		hideList = getHideList();
		final GridView hide = (GridView) findViewById(R.id.hide_gv);
		final CityAdapter cityAdapter=new CityAdapter(hideList);
		hide.setAdapter(cityAdapter);
		hide.setFocusable(false);

		common.setOnItemClickListener((parent, view, position, id) -> {
			// At least one common category must remain, so removal is refused when only one is
			// left.
			if (commonList.size()<=1) {
				Toast.makeText(TypeEditActivity.this, "至少要保留一个常用类别", Toast.LENGTH_SHORT).show();
			} else {
				commonList.remove(position);
				String s = Utils.listToString(commonList, ",");
				SharedPreferencesUtils.setParam(TypeEditActivity.this, "commonTypeStr", s);
				adapter.notifyDataSetChanged();
				// Rebuilt from scratch so the removed category shows up among the hidden ones.
				hideList.clear();
				hideList.addAll(getHideList());
				if (hide.getVisibility() == View.GONE) {
					hide.setVisibility(View.VISIBLE);
				}
				cityAdapter.notifyDataSetChanged();
			}
		});

		hide.setOnItemClickListener((parent, view, position, id) -> {
			commonList.add(hideList.get(position));
			String s = Utils.listToString(commonList, ",");
			SharedPreferencesUtils.setParam(TypeEditActivity.this, "commonTypeStr", s);
			adapter.notifyDataSetChanged();
			hideList.clear();
			hideList.addAll(getHideList());
			// When every category is common, the hidden grid is removed from view.
			if (hideList.size()<1) {
				hide.setVisibility(View.GONE);
			} else {
				cityAdapter.notifyDataSetChanged();
			}

		});
	}

	//获取隐藏列表
	private List<String> getHideList() {
		List<String> hideList = new ArrayList<>();
		String[] types = {"央视", "卫视", "地方", "高清", "影视", "体育", "动漫",
				"财经", "安徽", "北京", "重庆", "福建", "甘肃", "广东", "广西",
				"贵州", "海南", "河北", "黑龙江", "河南", "湖北", "湖南", "江苏",
				"江西", "吉林", "辽宁", "内蒙古", "宁夏", "青海", "陕西",
				"山东", "上海", "山西", "四川", "天津", "新疆", "西藏", "云南", "浙江"};
		for (String type : types) {
			if (!hideList.contains(type) && (!commonList.contains(type))) {
				hideList.add(type);
			}
		}

		String type;
		//从数据库中读取
		DBHelper dbHelper = new DBHelper(TypeEditActivity.this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		//数据库查询语句
		String sql = "SELECT distinct(types) FROM tvlist_table";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			type = cursor.getString(cursor.getColumnIndex("types"));
			if (!hideList.contains(type) && (!commonList.contains(type))) {
				hideList.add(type);
			}
		}
		cursor.close();

		String sql2 = "SELECT distinct(prov) FROM tvlist_table";
		Cursor cursor2 = db.rawQuery(sql2, null);
		while (cursor2.moveToNext()) {
			type = cursor2.getString(cursor2.getColumnIndex("prov"));
			// Empty provinces and the catch-all provinces "综合" and "其他" are never offered as
			// categories.
			if (!hideList.contains(type) && (!commonList.contains(type)) && !type.equals("")) {
				if (!type.equals("综合") && !type.equals("其他")) {
					hideList.add(type);
				}
			}
		}
		cursor2.close();

		db.close();
		dbHelper.close();
		return hideList;
	}


	// 点击事件委托
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				Intent intent = new Intent();
				// Result code 2 with an empty intent tells the calling activity that the user left
				// this screen.
				setResult(2, intent);
				finish();
				break;
			default:
				break;
		}
	}


}
