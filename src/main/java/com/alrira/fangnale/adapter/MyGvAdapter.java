/*
 * Adds nothing to TypeGvAdapter; the parent does all binding and icon lookup.
 */
package com.alrira.fangnale.adapter;

import com.alrira.fangnale.bean.TypeBean;

import java.util.List;

/**
 * “我的”页功能格子（my_center.json）：图标+名称，与TypeGvAdapter同一个格子。
 */
public class MyGvAdapter extends TypeGvAdapter {

	public MyGvAdapter(List<TypeBean> datas) {
		super(datas);
	}
}
