/*
 * Binds a list of CommentBean to comment rows showing avatar, name, date, linked text and a like
 * icon with its count. Tapping the icon or the count sends a like-toggle GET. On reply code 1, the
 * row's icon, colour and count are flipped, and refreshBeanList replaces the bean at that position
 * with a new one carrying the flipped flag and adjusted count. Any other code shows the server
 * message, and a network failure shows a toast.
 */
package com.alrira.fangnale.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.CommentBean;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.DateUtil;
import com.alrira.fangnale.utils.GlideUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.Utils;
import com.alrira.fangnale.view.CircleImageView;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

public class CommentListAdapter extends BaseAdapter{
	/**
	 * The caller's list; refreshBeanList replaces entries in it in place.
	 */
	private List<CommentBean> commentBeanList;
	private Activity act;

	public CommentListAdapter(Activity act,List<CommentBean> commentBeanList){
		this.commentBeanList=commentBeanList;
		this.act=act;
	}
	@Override
	public int getCount() {
		return commentBeanList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommentBean bean = commentBeanList.get(position);
		if(convertView==null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment,null);
			ViewHolder holder = new ViewHolder();
			holder.iconView=(CircleImageView)convertView.findViewById(R.id.item_comment_icon);
			holder.nameView=(TextView)convertView.findViewById(R.id.item_comment_name);
			holder.dateView=(TextView)convertView.findViewById(R.id.item_comment_date);
			holder.commentLikeView=(RelativeLayout)convertView.findViewById(R.id.comment_like);
			holder.likeIconView=(ImageView)convertView.findViewById(R.id.comment_like_icon);
			holder.likeCountView=(TextView)convertView.findViewById(R.id.comment_like_count);
			holder.commentView=(TextView)convertView.findViewById(R.id.item_comment_msg);
			convertView.setTag(holder);
		}

		final ViewHolder holder=(ViewHolder)convertView.getTag();
		GlideUtils.loadImage(act, bean.userBean.icon,holder.iconView,null);
		holder.nameView.setText(bean.userBean.userName);
		holder.dateView.setText(DateUtil.getMdhm(bean.createTime));
		Utils.linkText(act,holder.commentView,bean.comment);
		
		// Listeners are set again on every bind, so a recycled row acts on its current bean and
		// position.
		holder.likeIconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentLike(holder,bean,position);
			}
		});
		holder.likeCountView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentLike(holder,bean,position);
			}	
		});
		// Icon and count colour both follow isLikeComment, and each branch sets both so a recycled
		// row keeps no stale state.
		if(bean.isLikeComment) {
			holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act,R.drawable.like2));
			holder.likeCountView.setTextColor(ContextCompat.getColor(act,R.color.checkedColor));
		} else {
			holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act,R.drawable.like1));
			holder.likeCountView.setTextColor(ContextCompat.getColor(act,R.color.noColor));
		}
		holder.likeCountView.setText(String.valueOf(bean.upNum));
		
		return convertView;
	}
	
	class ViewHolder{
		CircleImageView iconView;
		TextView nameView;
		TextView dateView;
		RelativeLayout commentLikeView;
		TextView commentView;
		ImageView likeIconView;
		TextView likeCountView;
	}
	
	private void commentLike(final ViewHolder holder, final CommentBean bean, final int position){
		// The comment id goes as a query parameter, and the URL passes through ApiUtils.addParams
		// before the request.
		final String COMMENT_URL = NetConstant.COMMENT_LIKE+"?commentId="+bean.id;
		OkHttpClientManager.getAsyn(ApiUtils.addParams(act,COMMENT_URL), new OkHttpClientManager.StringCallback() {
			@Override
			public void onFailure(Request request, IOException e) {
				Toast.makeText(act,"网络连接失败",Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					RespBean rb = RespBean.fromJSONData(response);
					int code = rb.code;
					String msg = rb.msg;
					// Only code 1 changes the row; any other code leaves it as it was and shows
					// msg.
					if (code == 1) {
						// The listed bean, not the one captured at the click: a reply to an earlier
						// click may have replaced it, and each reply moves the row one step.
						CommentBean bean = commentBeanList.get(position);
						if (bean.isLikeComment) {
							holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act,R.drawable.like1));
							holder.likeCountView.setTextColor(ContextCompat.getColor(act,R.color.noColor));
							// The count is derived from the listed bean, e.g. an upNum of 5
							// becomes 4 on unlike and 6 on like.
							int upnum = bean.upNum - 1;
							holder.likeCountView.setText(String.valueOf(upnum));
							CommentBean newBean = new CommentBean(bean.id,bean.comment,bean.createTime,upnum,false,bean.userBean);
							refreshBeanList(position,newBean);
						} else {
							holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act,R.drawable.like2));
							holder.likeCountView.setTextColor(ContextCompat.getColor(act,R.color.checkedColor));
							int upnum = bean.upNum + 1;
							holder.likeCountView.setText(String.valueOf(upnum));
							CommentBean newBean = new CommentBean(bean.id,bean.comment,bean.createTime,upnum,true,bean.userBean);
							refreshBeanList(position,newBean);
						}
					} else {
						Toast.makeText(act,msg,Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					// Parse or index errors are only logged, leaving the row and list unchanged.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Replaces at the same index so order is kept, then redraws; a null list or a position past
	 * the end, e.g. after the list shrank, is ignored.
	 */
	public void refreshBeanList(int position,CommentBean newBean){
		if(commentBeanList!=null&&position<commentBeanList.size()){
			commentBeanList.remove(position);
			commentBeanList.add(position,newBean);
			this.notifyDataSetChanged();
		}
	}
}
