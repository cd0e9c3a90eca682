/*
 * Binds articles to rows that show an avatar, VIP hat, name, date, optional text, an optional bar
 * of channel, play and web links, an optional code block, a picture grid, a share button, and
 * like, dislike and comment counts. Each vote tap sends an asynchronous GET with the article id
 * and action "1" for like or "0" for dislike. On code 1, articleLike works out the new vote state
 * and counts from the bean now in the list and builds a replacement ArticleBean. It hands that
 * bean to initUpDownView, which redraws the row's vote views and swaps the bean into the shared
 * list through refreshBeanList. The list is kept by reference, so these swaps change the caller's
 * list too.
 */
package com.alrira.fangnale.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.MyApplication;
import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.ArticleBean;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.GlideUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.ToastUtil;
import com.alrira.fangnale.utils.Utils;
import com.alrira.fangnale.view.CircleImageView;
import com.alrira.fangnale.view.NineGridTestLayout;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

/**
 * @desc 文章的列表
 */
public class ArticleListAdapter extends BaseAdapter {

    Activity act;
    List<ArticleBean> articleBeanList;

    public ArticleListAdapter(Activity act, List<ArticleBean> articleBeanList) {
        this.articleBeanList = articleBeanList;
        this.act = act;
    }

    @Override
    public int getCount() {
        return articleBeanList.size();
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
        TextView articleView;
       //链接
        View linkBar;
        View linkCh;
        View linkPlayUrl;
        View linkWeb;
//        代码
        View codeView;
        TextView codeTextView;
        RelativeLayout likeView;
        RelativeLayout disLikeView;
        ImageView likeIconView;
        TextView likeCountView;
        ImageView disLikeIconView;
        TextView disLikeCountView;
        ImageView commentIconView;
        TextView commentCountView;
        ImageView shareView;
        NineGridTestLayout nineGrid;
        RelativeLayout moreList;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ArticleBean bean = articleBeanList.get(position);
        // A new holder is made on each call, but on a recycled view it is replaced by the tagged
        // holder, so only a fresh row keeps this object and fills it below.
        ViewHolder holder=new ViewHolder();
        if(convertView==null){
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_withpic, null);
            holder.iconView= (CircleImageView) convertView.findViewById(R.id.item_article_icon);
            holder.vipHatView= (ImageView) convertView.findViewById(R.id.vip_hat);
            holder.nameView= (TextView) convertView.findViewById(R.id.item_article_name);
            holder.dateView= (TextView) convertView.findViewById(R.id.item_article_date);
            holder.articleView= (TextView) convertView.findViewById(R.id.item_article_text);
            holder.linkBar=convertView.findViewById(R.id.link_bar);
            holder.linkCh=convertView.findViewById(R.id.link_ch);
            holder.linkPlayUrl=convertView.findViewById(R.id.link_playUrl);
            holder.linkWeb=convertView.findViewById(R.id.link_web);
            holder.codeView=convertView.findViewById(R.id.code);
            holder.codeTextView= (TextView) convertView.findViewById(R.id.item_code_text);
            holder.likeView= (RelativeLayout) convertView.findViewById(R.id.rl_like);
            holder.disLikeView= (RelativeLayout) convertView.findViewById(R.id.rl_dislike);
            holder.likeIconView= (ImageView) convertView.findViewById(R.id.item_article_like_icon);
            holder.likeCountView= (TextView) convertView.findViewById(R.id.item_article_like_count);
            holder.disLikeIconView= (ImageView) convertView.findViewById(R.id.item_article_dislike_icon);
            holder.disLikeCountView= (TextView) convertView.findViewById(R.id.item_article_dislike_count);
            holder.commentIconView= (ImageView) convertView.findViewById(R.id.item_article_comment_icon);
            holder.commentCountView= (TextView) convertView.findViewById(R.id.item_article_comment_count);

            holder.shareView= (ImageView) convertView.findViewById(R.id.item_article_share);

            holder.nineGrid= (NineGridTestLayout) convertView.findViewById(R.id.layout_nine_grid);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }

        GlideUtils.loadImage(MyApplication.getInstance(),bean.userBean.icon, holder.iconView,null);

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if (bean.userBean.isVip) {
            holder.vipHatView.setVisibility(View.VISIBLE);
        } else {
            holder.vipHatView.setVisibility(View.GONE);
        }
        holder.nameView.setText(bean.userBean.userName);
        holder.dateView.setText(bean.createDate);
        if(TextUtils.isEmpty(bean.article)){
            holder.articleView.setVisibility(View.GONE);
        }else {
            holder.articleView.setVisibility(View.VISIBLE);
            Utils.linkText(act,holder.articleView, bean.article);
        }
//       link
        if(!TextUtils.isEmpty(bean.ch)||!TextUtils.isEmpty(bean.playUrl)||!TextUtils.isEmpty(bean.web)){
            holder.linkBar.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(bean.ch)){
                holder.linkCh.setVisibility(View.VISIBLE);
            }else {
                holder.linkCh.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(bean.playUrl)){
                holder.linkPlayUrl.setVisibility(View.VISIBLE);
            }else {
                holder.linkPlayUrl.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(bean.web)){
                holder.linkWeb.setVisibility(View.VISIBLE);
            }else {
                holder.linkWeb.setVisibility(View.GONE);
            }
        }else {
            holder.linkBar.setVisibility(View.GONE);
        }
        // holder is assigned twice above, so it is not effectively final and the anonymous
        // listeners below cannot capture it; they use this final copy instead.
        final ViewHolder viewHolder = holder;
        // The link listeners are set on every bind, even for hidden entries, so a recycled row
        // always opens the links of the article it now shows.
        holder.linkCh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goChannel(act,bean.ch);
            }
        });
        holder.linkPlayUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goPlayUrl(act,bean.playUrl);
            }
        });
        holder.linkWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goWeb(act,bean.web);
            }
        });
//        是否是代码
        if(TextUtils.isEmpty(bean.code)){
            holder.codeView.setVisibility(View.GONE);
        }else {
            holder.codeView.setVisibility(View.VISIBLE);
            holder.codeTextView.setText(bean.code);
        }

        //重置赞赏的控制
        initUpDownView(position,holder,bean);

        holder.likeCountView.setText(String.valueOf(bean.upNum));
        holder.disLikeCountView.setText(String.valueOf(bean.downNum));
        holder.commentCountView.setText(String.valueOf(bean.commentNum));
        // Both vote areas are rebound each time so their closures carry this row's position and
        // bean; "1" asks for a like, "0" for a dislike.
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleLike(position,viewHolder, bean, "1");
            }
        });
        holder.disLikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleLike(position,viewHolder, bean, "0");
            }
        });
        //        分享
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.shareArticle(act,bean);
            }
        });
//        图片
        if (holder.nineGrid.getTag()==null||(bean.id != Integer.parseInt(String.valueOf(holder.nineGrid.getTag())))) {
            holder.nineGrid.setIsShowAll(false);
            holder.nineGrid.setUrlList(bean.picList);
            holder.nineGrid.setTag(bean.id);
        }

        return convertView;
    }
    /**
     * Holds the bean built by the latest successful vote; it is written and passed on only inside
     * articleLike's reply handler.
     */
    private ArticleBean articleBean;
    /**
     * 文章赞赏
     */
    private void articleLike(final int curPosition,final ViewHolder holder,final ArticleBean bean, final String action) {
        // The URL goes through ApiUtils.addParams before the asynchronous GET; the reply is read
        // only for its code and message.
        String url = NetConstant.ARTICLE_LIKE + "?articleId=" + bean.id + "&action=" + action;
        OkHttpClientManager.getAsyn(ApiUtils.addParams(act, url), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // No row or list state changes on failure, so the row keeps its previous vote
                // state.
                ToastUtil.showToast("网络连接失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    RespBean respBean = RespBean.fromJSONData(response);
                    int code = respBean.code;
                    String msg = respBean.msg;
                    if (code == 1) {
                        // The listed bean, not the one captured at the tap: a reply to an earlier
                        // tap may have replaced it, and each reply moves the row one step.
                        ArticleBean bean = articleBeanList.get(curPosition);
                        // State codes are 0 disliked, 1 liked, 2 neither. A like turns 1 into 2
                        // with up minus one, 0 into 1 with up plus one and down minus one, and 2
                        // into 1 with up plus one; a dislike turns 1 into 0 with up minus one and
                        // down plus one, 0 into 2 with down minus one, and 2 into 0 with down plus
                        // one. Example: up 3, down 1, state 2; a like gives up 4, state 1, and a
                        // dislike after that gives up 3, down 2, state 0. Any other state matches
                        // no branch, so nothing changes.
                        if (action.equals("1")) {
                            if (bean.isLikeArticle ==1) {
                                int upNum=bean.upNum-1;
                                // Each rebuilt bean copies every other field, commentNum included,
                                // and changes only the counts and the state.
                                articleBean =new ArticleBean(bean.id,bean.article,bean.code,bean.ch,bean.playUrl,bean.web,bean.picList,bean.createDate,upNum,bean.downNum,bean.commentNum,2,bean.userBean);
                                initUpDownView(curPosition,holder,articleBean);
                            } else if(bean.isLikeArticle==0){
                                int upNum=bean.upNum+1;
                                int downNum=bean.downNum-1;
                                articleBean =new ArticleBean(bean.id,bean.article,bean.code,bean.ch,bean.playUrl,bean.web,bean.picList,bean.createDate,upNum,downNum,bean.commentNum,1,bean.userBean);
                                initUpDownView(curPosition,holder,articleBean);
                            }else if(bean.isLikeArticle==2){ //	0:踩 1:点赞 2:不点赞不踩
                                int upNum=bean.upNum+1;
                                articleBean =new ArticleBean(bean.id,bean.article,bean.code,bean.ch,bean.playUrl,bean.web,bean.picList,bean.createDate,upNum,bean.downNum,bean.commentNum,1,bean.userBean);
                                initUpDownView(curPosition,holder,articleBean);
                            }
                        } else if (action.equals("0")) {
                            if (bean.isLikeArticle==1) {
                                int upNum=bean.upNum-1;
                                int downNum=bean.downNum+1;
                                articleBean =new ArticleBean(bean.id,bean.article,bean.code,bean.ch,bean.playUrl,bean.web,bean.picList,bean.createDate,upNum,downNum,bean.commentNum,0,bean.userBean);
                                initUpDownView(curPosition,holder,articleBean);
                            } else if(bean.isLikeArticle==0){
                                int downNum=bean.downNum-1;
                                articleBean =new ArticleBean(bean.id,bean.article,bean.code,bean.ch,bean.playUrl,bean.web,bean.picList,bean.createDate,bean.upNum,downNum,bean.commentNum,2,bean.userBean);
                                initUpDownView(curPosition,holder,articleBean);
                            }else if(bean.isLikeArticle==2){ //	0:踩 1:点赞 2:不点赞不踩
                                int downNum=bean.downNum+1;
                                articleBean =new ArticleBean(bean.id,bean.article,bean.code,bean.ch,bean.playUrl,bean.web,bean.picList,bean.createDate,bean.upNum,downNum,bean.commentNum,0,bean.userBean);
                                initUpDownView(curPosition,holder,articleBean);
                            }
                        }
                    }else {
                        // Code 1000 also sets the stored userToken preference to an empty string
                        // before the message is shown; every other failure code only shows the
                        // message.
                        if(code==1000){
                            SharedPreferencesUtils.setParam(act, "userToken","");
                        }
                        Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A parse error or any exception during the update is only printed, with no
                    // toast; views already written keep their new values.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the three counts and the icon and colour pair for the bean's state. A bean other than
     * the one listed (a vote's result) is then stored at position, which calls notifyDataSetChanged.
     * Any state other than 0 or 1 is drawn as neither liked nor disliked.
     */
    private void initUpDownView( int position, ViewHolder holder, ArticleBean bean) {
        holder.likeCountView.setText(String.valueOf(bean.upNum));
        holder.disLikeCountView.setText(String.valueOf(bean.downNum));
        holder.commentCountView.setText(String.valueOf(bean.commentNum));
        // Only states 0 and 1 get a highlighted icon; the highlighted side's count uses
        // checkedColor and the other side's uses uncheckColor.
        if (bean.isLikeArticle == 0) { //踩
            holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.like1));
            holder.disLikeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.dislike2));
            holder.likeCountView.setTextColor(ContextCompat.getColor(act, R.color.uncheckColor));
            holder.disLikeCountView.setTextColor(ContextCompat.getColor(act, R.color.checkedColor));
        } else if (bean.isLikeArticle == 1) { //点赞
            holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.like2));
            holder.disLikeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.dislike1));
            holder.likeCountView.setTextColor(ContextCompat.getColor(act, R.color.checkedColor));
            holder.disLikeCountView.setTextColor(ContextCompat.getColor(act, R.color.uncheckColor));
        }else { //不点赞不踩
            holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.like1));
            holder.disLikeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.dislike1));
            holder.likeCountView.setTextColor(ContextCompat.getColor(act, R.color.uncheckColor));
            holder.disLikeCountView.setTextColor(ContextCompat.getColor(act, R.color.uncheckColor));
        }
        // The check compares references, not contents: a bean read from the list is the same
        // object and is left alone, while every bean built by articleLike is a new object and so
        // always replaces the listed one.
        if (articleBeanList.get(position) != bean) {
            refreshBeanList(position, bean);
        }
    }

    /**
     * Removes the bean at position and inserts the new one at the same index, keeping order and
     * size, then notifyDataSetChanged rebinds visible rows from the list. A position equal to or
     * past the size is ignored without a redraw.
     */
    public void refreshBeanList(int position, ArticleBean bean) {
        if (articleBeanList != null) {
            if (position < articleBeanList.size()) {
                articleBeanList.remove(position);
                articleBeanList.add(position, bean);
                notifyDataSetChanged();
            }
        }
    }
}
