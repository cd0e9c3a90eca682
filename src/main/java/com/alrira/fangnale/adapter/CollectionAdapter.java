/*
 * Shows the favorites screen as a two-page pager. Each page inflates a list, loads its beans from
 * DBHelper (saved favorites for page 0, custom channels for page 1), and hands them to
 * CollectItemAdapter with the page index as its list type.
 */
package com.alrira.fangnale.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.activity.FavoriteActivity;
import com.alrira.fangnale.bean.CollectBean;
import com.alrira.fangnale.db.DBHelper;

import java.util.ArrayList;

public class CollectionAdapter extends PagerAdapter {
	private FavoriteActivity collectionActivity;

	public CollectionAdapter(FavoriteActivity activity) {
		this.collectionActivity = activity;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		View gridView = inflater.inflate(R.layout.collection_list, null);
		ListView collectionList = (ListView) gridView.findViewById(R.id.collection_list);
		DBHelper db = new DBHelper(container.getContext());

		ArrayList<CollectBean> collectBeans = null;

        // The page index doubles as CollectItemAdapter's listType, so page 0 takes the
        // favorites-table path and page 1 the custom path.
        if(position==0) {
        	collectBeans = db.getAllGovSave();
        }else {
        	collectBeans = db.getAllDefSave();;
        }
       
       db.close();
       collectionList.setAdapter(new CollectItemAdapter(collectBeans,position,collectionActivity));
       collectionList.setTag(position);
       
		container.addView(gridView);
		// The page view is returned as the key object, which is what lets isViewFromObject compare
		// by identity.
		return gridView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public int getCount() {

		// Fixed at two to match the two branches in instantiateItem.
		return 2;
	}

	protected static final String TAG = "CollectionAdapter";

}
