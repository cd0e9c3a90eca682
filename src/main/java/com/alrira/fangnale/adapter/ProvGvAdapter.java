/*
 * Only the constructor is declared; all behaviour comes from CityAdapter.
 */
package com.alrira.fangnale.adapter;

import java.util.List;

/**
 * 省份（或热搜词）的文字格子，与CityAdapter同一个格子。
 */
public class ProvGvAdapter extends CityAdapter {

	public ProvGvAdapter(List<String> datas) {
		super(datas);
	}
}
