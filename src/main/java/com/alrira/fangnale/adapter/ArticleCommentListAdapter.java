/*
 * Binds a list of comments to rows that show the author's avatar, VIP hat, name, posting time,
 * link-formatted text and a like count, and lets the user toggle a like on each comment. Tapping
 * the like icon or count sends an asynchronous GET for that comment's id. When the server answers
 * with code 1, commentLike flips the like state on the row's views at once and swaps a rebuilt
 * CommentBean into the shared list through refreshBeanList, which redraws the list. getView always
 * reads from the list, so later binds show the swapped bean; any other reply code is shown as a
 * toast.
 */
package com.alrira.fangnale.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * @desc 文章的评论列表
 */
public class ArticleCommentListAdapter extends BaseAdapter {

    /**
     * The comment list is kept by reference, not copied, so refreshBeanList changes the caller's
     * list in place and getCount follows its size.
     */
    private final Activity act;
    private final List<CommentBean> commentBeanList;

    public ArticleCommentListAdapter(Activity act, List<CommentBean> commentBeanList) {
        this.commentBeanList = commentBeanList;
        this.act = act;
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

    class ViewHolder{
        CircleImageView iconView;
        ImageView vipHatView;
        TextView nameView;
        TextView dateView;
        RelativeLayout commentLikeView;
        ImageView likeIconView;
        TextView likeCountView;
        TextView commentView;
    }
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final CommentBean commentBean = commentBeanList.get(position);
        ViewHolder holder;
        // A fresh row has its views looked up once and cached in a ViewHolder stored as the view's
        // tag; a recycled row takes that holder back, so only the binding below runs on every
        // call.
        if (convertView == null) {
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, null);
            holder=new ViewHolder();
            holder.iconView= (CircleImageView) convertView.findViewById(R.id.item_comment_icon);
            holder.vipHatView= (ImageView) convertView.findViewById(R.id.vip_hat);
            holder.nameView= (TextView) convertView.findViewById(R.id.item_comment_name);
            holder.dateView= (TextView) convertView.findViewById(R.id.item_comment_date);
            holder.commentLikeView= (RelativeLayout) convertView.findViewById(R.id.comment_like);
            holder.likeIconView= (ImageView) convertView.findViewById(R.id.comment_like_icon);
            holder.likeCountView= (TextView) convertView.findViewById(R.id.comment_like_count);
            holder.commentView= (TextView) convertView.findViewById(R.id.item_comment_msg);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        GlideUtils.loadImage(act,commentBean.userBean.icon, holder.iconView,null);

        if (commentBean.userBean.isVip) {
            holder.vipHatView.setVisibility(View.VISIBLE);
        } else {
            holder.vipHatView.setVisibility(View.GONE);
        }
        holder.nameView.setText(commentBean.userBean.userName);
        holder.dateView.setText(DateUtil.getMdhm(commentBean.createTime));
        Utils.linkText(act,holder.commentView, commentBean.comment);
        // Both listeners are reset on each bind, because a recycled row would otherwise keep a
        // lambda holding the comment and position it showed before; either tap sends the same
        // request.
        holder.likeIconView.setOnClickListener(v -> commentLike(holder, commentBean, position));
        holder.likeCountView.setOnClickListener(v -> commentLike(holder, commentBean, position));
        // This icon and count-colour pair is the same one commentLike writes on success, so the
        // row looks the same before and after the list is redrawn.
        if (commentBean.isLikeComment) {
            holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.like2));
            holder.likeCountView.setTextColor(ContextCompat.getColor(act, R.color.checkedColor));
        } else {
            holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.like1));
            holder.likeCountView.setTextColor(ContextCompat.getColor(act, R.color.noColor));
        }
        holder.likeCountView.setText(String.valueOf(commentBean.upNum));
        return convertView;
    }
    /**
     * 点赞评论
     */
    private void commentLike(final ViewHolder holder,final CommentBean bean,final int position) {
        // Only the comment id goes in the query; the client derives the new state from the listed
        // bean's isLikeComment, not from the reply.
        String url = NetConstant.ARTICLE_COMMENT_LIKE + "?commentId=" + bean.id;
        OkHttpClientManager.getAsyn(ApiUtils.addParams(act, url), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(act, "网络连接失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    RespBean respBean = RespBean.fromJSONData(response);
                    final int code = respBean.code;
                    String msg = respBean.msg;
                    // Only code 1 updates the row. Example: a listed bean with isLikeComment true
                    // and upNum 5 gives like1, noColor, a count of 4 and a stored bean with false
                    // and 4; a second success brings it back to true and 5.
                    if (code == 1) {
                        // The listed bean, not the one captured at the tap: a reply to an earlier
                        // tap may have replaced it, and each reply moves the row one step.
                        CommentBean bean = commentBeanList.get(position);
                        if (bean.isLikeComment) {
                            holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.like1));
                            holder.likeCountView.setTextColor(ContextCompat.getColor(act,R.color.noColor));
                            int upNum=bean.upNum-1;
                            holder.likeCountView.setText(String.valueOf(upNum));
                            CommentBean newBean=new CommentBean(bean.id,bean.comment,bean.createTime,upNum,false,bean.userBean);
                            refreshBeanList(position, newBean);
                        } else {
                            holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act,R.drawable.like2));
                            holder.likeCountView.setTextColor(ContextCompat.getColor(act,R.color.checkedColor));
                            int upNum=bean.upNum+1;
                            holder.likeCountView.setText(String.valueOf(upNum));
                            CommentBean newBean=new CommentBean(bean.id,bean.comment,bean.createTime,upNum,true,bean.userBean);
                            refreshBeanList(position, newBean);
                        }
                    }else {
                        Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A parse error or any exception during the update is only printed, with no
                    // toast; views written before the throw keep their new values.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Removes the bean at position and inserts the new one at the same index, keeping order and
     * size, then notifyDataSetChanged rebinds visible rows from the list. A position equal to or
     * past the size is ignored without a redraw.
     */
    public void refreshBeanList(int position, CommentBean bean) {
        if (commentBeanList != null) {
            if (position < commentBeanList.size()) {
                commentBeanList.remove(position);
                commentBeanList.add(position, bean);
                notifyDataSetChanged();
            }
        }
    }
}
