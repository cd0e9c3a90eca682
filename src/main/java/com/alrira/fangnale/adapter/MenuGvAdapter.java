/*
 * Adds nothing to TypeGvAdapter; the parent does all binding and icon lookup.
 */
package com.alrira.fangnale.adapter;

import com.alrira.fangnale.bean.TypeBean;

import java.util.List;

/**
 * 浏览器菜单格子（menu.json）：图标+名称，与TypeGvAdapter同一个格子。
 */
public class MenuGvAdapter extends TypeGvAdapter {

	public MenuGvAdapter(List<TypeBean> datas) {
		super(datas);
	}
}
