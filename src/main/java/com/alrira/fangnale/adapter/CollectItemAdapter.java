/*
 * Fills one favorites list inside FavoriteActivity, binding each CollectBean to a row that shows a
 * channel name and icon, plus the current and next programme. For list type 1 the row shows the
 * bean's own name and fixed placeholder schedule text. For other types, the bean's url is split on
 * commas into keys, and each key is looked up in tvlist_table. For rows whose path starts with
 * "ikds", the cached schedule JSON in ACache is scanned for the entry that spans the current time.
 * Tapping a row starts a player activity chosen by list type and start-up status, and the delete
 * area removes the bean from the shared list and the database.
 */
package com.alrira.fangnale.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.activity.FavoriteActivity;
import com.alrira.fangnale.activity.IjkDefPlayerActivity;
import com.alrira.fangnale.activity.IjkGovPlayerActivity;
import com.alrira.fangnale.activity.YuGaoActivity;
import com.alrira.fangnale.bean.CollectBean;
import com.alrira.fangnale.db.ACache;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.utils.GlideUtils;
import com.alrira.fangnale.utils.TimeUtils;
import com.alrira.fangnale.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectItemAdapter extends BaseAdapter{
	/**
	 * The caller's list itself, not a copy: the delete handler removes from it, and getCount reads
	 * it.
	 */
	private ArrayList<CollectBean> collectBeans;
	/**
	 * CollectionAdapter passes its page index here, so 0 selects the favorites-table path and 1
	 * the custom-channel path.
	 */
	private int listType;
	/**
	 * Reassigned on every getView, so it points at the row bound last; code that runs later must
	 * capture what it needs.
	 */
	private ViewHolder holder;
	private FavoriteActivity collectionActivity;
	
	CollectItemAdapter(ArrayList<CollectBean> collectBeans, final int listType,FavoriteActivity act){
		this.collectBeans=collectBeans;
		this.listType=listType;
		this.collectionActivity=act;
	}
	
	@Override
	public int getCount() {
		return collectBeans.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// A fresh row gets its ViewHolder once and keeps it as the view tag; recycled rows skip
		// the lookups.
		if(convertView==null){
	    	convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_child_item, null);
	    	holder=new ViewHolder();
	        holder.imgRubish=(RelativeLayout) convertView.findViewById(R.id.collection_rubish);
	        holder.img=(ImageView)convertView.findViewById(R.id.collection_item);
	        holder.nameV =(TextView)convertView.findViewById(R.id.collection_name_tv);
	        holder.nowPlayTimeV=(TextView)convertView.findViewById(R.id.collection_nowplaytime);
	        holder.nowPlayContentV=(TextView)convertView.findViewById(R.id.collection_nowplaycontent);
	        holder.nextPlayTimeV=(TextView)convertView.findViewById(R.id.collection_nextplaytime);
	        holder.nextPlayContentV=(TextView)convertView.findViewById(R.id.collection_nextplaycontent);
	        holder.colection_rl=convertView.findViewById(R.id.colection_rl);
	        convertView.setTag(holder);
		}
		// Read back even for a fresh view, so the holder always matches the convertView being
		// bound.
		holder=(ViewHolder)convertView.getTag();
	    final CollectBean bean =collectBeans.get(position);
	    if(listType==1) {
	    	holder.nameV.setText(bean.name);
	    	holder.nowPlayTimeV.setText("00:00");
	    	holder.nowPlayContentV.setText("自定义节目");
	    	holder.nextPlayTimeV.setText("00:00");
	    	holder.nextPlayContentV.setText("自定义节目");
	    }else {
	    	// The url field holds comma-separated keys, e.g. "a,b" runs two queries; each matching
	    	// row overwrites the name, icon and schedule, so the last match is what shows.
	    	String[] enames=bean.url.split(",");
	    	// A database is opened for each bound row and closed only after every key's cursor has
	    	// been read.
	    	DBHelper db = new DBHelper(collectionActivity);
		    SQLiteDatabase database = db.getReadableDatabase();
		    // Cleared per row, so a recycled row shows no other channel's schedule where no entry
		    // spans now.
		    holder.nowPlayTimeV.setText("");
		    holder.nowPlayContentV.setText("");
		    holder.nextPlayTimeV.setText("");
		    holder.nextPlayContentV.setText("");
		    for (final String ename : enames) {
		    	Cursor cursor = database.rawQuery("SELECT * FROM tvlist_table WHERE ename=?",new String[] {ename});
			    while (cursor.moveToNext()) {
			    	String  name =cursor.getString(cursor.getColumnIndex("name"));
			    	String icon=cursor.getString(cursor.getColumnIndex("icon"));
			    	String path=cursor.getString(cursor.getColumnIndex("path"));
			    	holder.nameV.setText(name);
			    	GlideUtils.loadImage(collectionActivity, icon, holder.img,null);
			    	// Only "ikds" paths have a cached schedule; any other path leaves the four
			    	// schedule fields empty.
			    	if(path.startsWith("ikds")) {
			    		
			    		//取缓存的值
			    		String program=ACache.get(collectionActivity).getAsString(Utils.TimetoDate(Utils.getNwTime())+"_"+ename);
		    		    if(program==null || program.equals("")) {
		    		    	holder.nowPlayTimeV.setText("");
			    			holder.nowPlayContentV.setText("");
			    			holder.nextPlayTimeV.setText("");
			    			holder.nextPlayContentV.setText("");
		    		    }else {
		    		    	JSONArray json;
							try {
							    json = new JSONArray(program);
							    // An entry counts as current only if now lies strictly between st
							    // and et; a missing field reads as 0, and et=0 never exceeds now,
							    // so such entries are skipped.
							    for (int j = 0; j < json.length(); j++) {
			    					JSONObject res=json.getJSONObject(j);
			    					
			    					String t=res.optString("t");
			    					long st=res.optLong("st");
			    					long et=res.optLong("et");
			    					
			    					long newTime=Long.parseLong(Utils.getNwTime());
			    					
			    					if(st<newTime && et>newTime) {
			    						
			    						holder.nowPlayTimeV.setText(TimeUtils.getHourMin(st));
			    						holder.nowPlayContentV.setText(t);
								         // The next programme is taken to be the following array
								         // entry; if the current one is last, the next fields stay
								         // empty from the clearing above.
								         if (j+1<json.length()){
								        	 st=json.getJSONObject(j+1).optLong("st");
								        	 t=json.getJSONObject(j+1).optString("t");
								        	 holder.nextPlayTimeV.setText(TimeUtils.getHourMin(st));
							    			 holder.nextPlayContentV.setText(t);
								         }
			    					}
				    			}
								
							} catch (JSONException e) {
								// A malformed array is only logged; fields keep whatever was set
								// before the failure.
								e.printStackTrace();
							}
		    		    }
			    	}else {
			    		holder.nowPlayTimeV.setText("");
		    			holder.nowPlayContentV.setText("");
		    			holder.nextPlayTimeV.setText("");
		    			holder.nextPlayContentV.setText("");
			    	}
			    }
				cursor.close();
			}
		    database.close();
			db.close();
	    	
	    }
	    
	    // Captured here because by click time the holder field may refer to a different row.
	    final TextView nameV = holder.nameV;
	    holder.colection_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Favorites-table rows pass the whole comma-separated url as "ename"; playStatus
				// "1" picks IjkGovPlayerActivity, any other value YuGaoActivity.
				if(listType==0) {
					if(Utils.getStartBean(collectionActivity).playStatus.equals("1")) {
						Intent intent = new Intent(collectionActivity, IjkGovPlayerActivity.class);
						intent.putExtra("ename", bean.url);
						intent.putExtra("name", nameV.getText());
						collectionActivity.startActivity(intent);
	                }else {
	                	Intent intent = new Intent(collectionActivity, YuGaoActivity.class);
	                	intent.putExtra("ename", bean.url);
	                	intent.putExtra("name", nameV.getText());
	                	collectionActivity.startActivity(intent);
	                }
				}else {
					// Custom rows wrap the single url in a one-element list and send the name as
					// both "ename" and "name".
					ArrayList<String > list=new ArrayList<>();
					list.add(bean.url);
					Intent intent = new Intent(collectionActivity,IjkDefPlayerActivity.class);
		    		intent.putStringArrayListExtra("urls", list);
		    		intent.putExtra("ename", bean.name);
		    		intent.putExtra("name", bean.name);				
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					collectionActivity.startActivity(intent);
				}
			}
		});

	    holder.imgRubish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DBHelper db = new DBHelper(parent.getContext());
				// Removes by equals on the captured bean, then deletes from the database by url
				// for type 0, or by name and url for type 1.
				collectBeans.remove(bean);
                if(listType==0) {
                	db.enameSave("delete",bean.url);
                }else {
                	db.deleteDefSave(bean.name,bean.url);
                }
			    CollectItemAdapter.this.notifyDataSetChanged();
			    // Once the last bean is gone the activity swaps in its empty view.
			    if(collectBeans.size()<1) {
			    	collectionActivity.showNoContentView();
			    }
			}
		});
	    
		return convertView;
	}
	class ViewHolder{
		RelativeLayout imgRubish;
		ImageView img;
		TextView nameV;
		TextView nowPlayTimeV;
		TextView nowPlayContentV;
		TextView nextPlayTimeV;
		TextView nextPlayContentV;
		View colection_rl;
	}
}
