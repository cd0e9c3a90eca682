/*
 * Shows saved channels on two ViewPager pages: official (page 0, read with getAllGovSave, cleared
 * from savech_table) and custom (page 1, read with getAllDefSave, cleared from savedef_table). Two
 * tab views sit above the pages. Tapping a tab or swiping changes the page, and both paths color
 * the selected tab #8DE0F9 and the other #E0E0E0. A swipe also rechecks the database to show or
 * hide the empty placeholder. The trash button clears the current page's table after confirmation.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.CollectionAdapter;
import com.alrira.fangnale.db.DBHelper;

public class FavoriteActivity extends Activity implements View.OnClickListener {

  	private View gv_colection;
	private View cus_colection;
	private ViewPager vp;
	private DBHelper dbHelper;
	private View noContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_favorite);
		((ImageView) findViewById(R.id.delete_all)).setOnClickListener(this);
		noContent = findViewById(R.id.no_content);

		vp = (ViewPager) findViewById(R.id.vp_collection);

		dbHelper = new DBHelper(this);

		// The first check uses the official list because page 0 is shown first.
		if (dbHelper.getAllGovSave().size() > 0) {
			noContent.setVisibility(View.GONE);
		} else {
			noContent.setVisibility(View.VISIBLE);
		}

		CollectionAdapter collectionAdapter = new CollectionAdapter(this);
		vp.setAdapter(collectionAdapter);

		// The listener reads the tab views, which initView assigns only later, so initView must
		// run before any page change, such as the setCurrentItem(1) below.
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.i("FavoriteActivity","onPageSelected==>"+position);
				switch (position) {
					case 0: {
						cus_colection
								.setBackgroundColor(Color
										.parseColor("#E0E0E0"));
						gv_colection.setBackgroundColor(Color
								.parseColor("#8DE0F9"));

						if (dbHelper.getAllGovSave().size() > 0) {
							noContent.setVisibility(View.GONE);
						} else {
							noContent.setVisibility(View.VISIBLE);
						}

						break;
					}
					case 1: {
						cus_colection
								.setBackgroundColor(Color
										.parseColor("#8DE0F9"));
						gv_colection.setBackgroundColor(Color
								.parseColor("#E0E0E0"));

						if (dbHelper.getAllDefSave().size() > 0) {
							noContent.setVisibility(View.GONE);
						} else {
							noContent.setVisibility(View.VISIBLE);
						}

						break;
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		initView();

		//显示自定义栏目
		boolean isCustomChannel = getIntent().getBooleanExtra("iscus", false);
		gv_colection.setBackgroundColor(Color
				.parseColor("#8DE0F9"));
		if (isCustomChannel) {
			cus_colection
                    .setBackgroundColor(Color
                            .parseColor("#8DE0F9"));
			gv_colection.setBackgroundColor(Color
                    .parseColor("#E0E0E0"));
			vp.setCurrentItem(1);
		}


	}

	private void initView() {
		findViewById(R.id.favorite_back).setOnClickListener(this);
		gv_colection = findViewById(R.id.gv_colection);
		cus_colection = findViewById(R.id.cus_colection);
		cus_colection.setOnClickListener(this);
		gv_colection.setOnClickListener(this);
	}

	/**
	 * Public placeholder toggles for callers outside this class.
	 */
	public void showNoContentView() {
		noContent.setVisibility(View.VISIBLE);
	}

	public void hideNoContentView() {
		noContent.setVisibility(View.GONE);
	}

	private void showDeleteAllDialog() {
		String msg = vp.getCurrentItem() == 0 ?
				"确定取消所有【官方】收藏频道吗？" :
				"确定取消所有【自定义】收藏频道吗？\n注意：删除后不可恢复";
		new AlertDialog.Builder(this).setTitle("删除确认")
				.setMessage(msg)
				.setPositiveButton("确定", (dialog, which) -> {
					if (vp.getCurrentItem() == 0)
						dbHelper.deleteAllData("savech_table");
					else
						dbHelper.deleteAllData("savedef_table");
					((ListView) vp.findViewWithTag(vp.getCurrentItem())).setAdapter(null);
					noContent.setVisibility(View.VISIBLE);
				})
				.setNegativeButton("取消", (dialog, which) -> {
				})
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete_all:
				// The dialog is built only while the activity is not finishing.
				if (!isFinishing()) {
					showDeleteAllDialog();
				}
				break;
			case R.id.favorite_back:
				finish();
				break;
			case R.id.cus_colection:
				cus_colection.setBackgroundColor(Color.parseColor("#8DE0F9"));
				gv_colection.setBackgroundColor(Color.parseColor("#E0E0E0"));
				vp.setCurrentItem(1);
				break;
			case R.id.gv_colection:
				cus_colection.setBackgroundColor(Color.parseColor("#E0E0E0"));
				gv_colection.setBackgroundColor(Color.parseColor("#8DE0F9"));
				vp.setCurrentItem(0);
				break;
		}

	}
}
