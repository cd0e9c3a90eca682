/*
 * Binds the current user's own articles to list rows. Each row shows the author, date, text, link
 * buttons, a code block, a picture grid and like, dislike and comment counts, and its edit and
 * delete taps go to the host through callbackInterface by row position. getView fills recycled
 * rows from the ArticleBean at that position. A like or dislike tap runs articleLike's request,
 * and on success a new ArticleBean with adjusted counts and state is drawn by initUpDownView,
 * which also swaps it into the list through refreshBeanList. The list given to the constructor is
 * used and changed in place, so the caller and the adapter share it.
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

public class MyArticleAdapter extends BaseAdapter {
    /**
     * Backing list, held by reference; getCount and getView read it directly and refreshBeanList
     * replaces entries in it.
     */
    List<ArticleBean> articleBeanList;
    Activity act;
    /**
     * Holds the bean most recently built by a successful vote reply; every reply overwrites it
     * before handing it to initUpDownView.
     */
    private ArticleBean articleBean;
    /**
     * Must be set by the host before edit or delete is tapped, because the click listeners call it
     * with no null check.
     */
    public CallbackInterface callbackInterface;


    public MyArticleAdapter(Activity act, List<ArticleBean> articleBeanList) {
        this.articleBeanList = articleBeanList;
        this.act = act;
    }

    /**
     * Both methods receive the row position from the row's latest bind, not an article id.
     */
    public interface CallbackInterface {
        void editArticle(int position);

        void deleteArticle(int position);
    }

    @Override
    public int getCount() {
        return articleBeanList.size();
    }

    /**
     * Gives null for every position; rows are read from articleBeanList directly instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read by position from the shared list, so a position at or past its size throws.
        final ArticleBean bean = articleBeanList.get(position);
        final ViewHolder holder;
        // Views are inflated only when the ListView offers no recycled row; the ViewHolder kept in
        // the view's tag lets later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_my, null);
            holder = new ViewHolder();
            holder.iconView = (CircleImageView) convertView.findViewById(R.id.item_article_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_article_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.item_article_date);
            holder.editView = convertView.findViewById(R.id.edit);
            holder.deleteView = convertView.findViewById(R.id.delete);
            holder.articleView = (TextView) convertView.findViewById(R.id.item_article_text);
            holder.linkBar = convertView.findViewById(R.id.link_bar);
            holder.linkCh = convertView.findViewById(R.id.link_ch);
            holder.linkPlayUrl = convertView.findViewById(R.id.link_playUrl);
            holder.linkWeb = convertView.findViewById(R.id.link_web);
            holder.codeView = convertView.findViewById(R.id.code);
            holder.codeTextView = (TextView) convertView.findViewById(R.id.item_code_text);
            holder.likeView = (RelativeLayout) convertView.findViewById(R.id.rl_like);
            holder.disLikeView = (RelativeLayout) convertView.findViewById(R.id.rl_dislike);
            holder.likeIconView = (ImageView) convertView.findViewById(R.id.item_article_like_icon);
            holder.likeCountView = (TextView) convertView.findViewById(R.id.item_article_like_count);
            holder.disLikeIconView = (ImageView) convertView.findViewById(R.id.item_article_dislike_icon);
            holder.disLikeCountView = (TextView) convertView.findViewById(R.id.item_article_dislike_count);
            holder.commentIconView = (ImageView) convertView.findViewById(R.id.item_article_comment_icon);
            holder.commentCountView = (TextView) convertView.findViewById(R.id.item_article_comment_count);
            holder.shareView = (ImageView) convertView.findViewById(R.id.item_article_share);
            holder.nineGrid = (NineGridTestLayout) convertView.findViewById(R.id.layout_nine_grid);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //加载图片
        GlideUtils.loadImage(MyApplication.getInstance(), bean.userBean.icon, holder.iconView,null);
        // 头像与昵称点击监听事件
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

        // Listeners are reattached on every bind so a recycled row reports its current position,
        // not the one it was first built for.
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackInterface.editArticle(position);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackInterface.deleteArticle(position);
            }
        });

        holder.nameView.setText(bean.userBean.userName);
        //设置日期
        holder.dateView.setText(bean.createDate);

        //文字
        if (TextUtils.isEmpty(bean.article)) {
            holder.articleView.setVisibility(View.GONE);
        } else {
            holder.articleView.setVisibility(View.VISIBLE);
            Utils.linkText(act, holder.articleView, bean.article);
        }

        //链接
        if (TextUtils.isEmpty(bean.ch) && TextUtils.isEmpty(bean.playUrl) && TextUtils.isEmpty(bean.web)) {
            // With ch, playUrl and web all empty the bar is gone, and the three buttons keep
            // whatever visibility they had but stay unseen inside it.
            holder.linkBar.setVisibility(View.GONE);
        } else {
            // Each button shows only for its own non-empty field, e.g. an article with only web
            // set shows just linkWeb.
            holder.linkBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bean.ch)) {
                holder.linkCh.setVisibility(View.VISIBLE);
            } else {
                holder.linkCh.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.playUrl)) {
                holder.linkPlayUrl.setVisibility(View.VISIBLE);
            } else {
                holder.linkPlayUrl.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.web)) {
                holder.linkWeb.setVisibility(View.VISIBLE);
            } else {
                holder.linkWeb.setVisibility(View.GONE);
            }
        }
        // Attached whatever the visibility; a gone button receives no taps, so an empty field is
        // not passed on.
        holder.linkCh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.goChannel(act, bean.ch);
            }
        });

        holder.linkPlayUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.goPlayUrl(act, bean.playUrl);
            }
        });

        holder.linkWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.goWeb(act, bean.web);
            }
        });
        //代码
        if (TextUtils.isEmpty(bean.code)) {
            // When hidden, codeTextView keeps its old text; it is rewritten only for a non-empty
            // code.
            holder.codeView.setVisibility(View.GONE);
        } else {
            holder.codeView.setVisibility(View.VISIBLE);
            holder.codeTextView.setText(bean.code);
        }

        // 喜欢 or 不喜欢
        initUpDownView(position, holder, bean);
        holder.likeCountView.setText(String.valueOf(bean.upNum));
        holder.disLikeCountView.setText(String.valueOf(bean.downNum));
        holder.commentCountView.setText(String.valueOf(bean.commentNum));
        // Action "1" is a like and "0" a dislike; counts and icons change only after the server
        // answers, not at the tap.
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleLike(position, holder, bean, "1");
            }
        });

        holder.disLikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleLike(position, holder, bean, "0");
            }
        });

        // 分享
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.shareArticle(act, bean);
            }
        });

        //图片
        if (holder.nineGrid.getTag() == null || bean.id != Integer.parseInt(String.valueOf(holder.nineGrid.getTag()))) {
            //不展开
            holder.nineGrid.setIsShowAll(false);
            // The grid's tag holds the id of the article it shows; pictures are reset and the grid
            // collapsed only when the row has no tag yet or showed another article, e.g. a row
            // reused from article 7 for article 9 reloads, while rebinding article 9 keeps its
            // expanded state.
            holder.nineGrid.setUrlList(bean.picList);
            holder.nineGrid.setTag(bean.id);

        }

        return convertView;
    }

    /**
     * Sends the vote as a GET with articleId and action appended and further parameters added by
     * ApiUtils.addParams; the reply arrives through OkHttpClientManager's callback, and only code
     * 1 changes the row.
     */
    private void articleLike(final int curPosition, final ViewHolder holder, final ArticleBean bean, final String action) {
        String url = NetConstant.ARTICLE_LIKE + "?articleId=" + bean.id + "&action=" + action;

        url = ApiUtils.addParams(act, url);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtil.showToast("网络连接失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    RespBean resp = RespBean.fromJSONData(response);
                    // Code 1 is success, 1000 clears the stored userToken before showing msg, any
                    // other code only shows msg; a reply that fails to parse is just printed.
                    int code = resp.code;
                    String msg = resp.msg;
                    if (code == 1) {
                        // The listed bean, not the one captured at the tap: a reply to an earlier
                        // tap may have replaced it, and each reply moves the row one step.
                        ArticleBean bean = articleBeanList.get(curPosition);
                        int upNum;
                        int downNum;

                        //喜欢
                        if (action.equals("1")) {
                            if (bean.isLikeArticle == 1) {
                                upNum = bean.upNum - 1;
                                articleBean = new ArticleBean(bean.id, bean.article, bean.code, bean.ch, bean.playUrl, bean.web, bean.picList, bean.createDate, upNum, bean.downNum, bean.commentNum, 2, bean.userBean);
                                initUpDownView(curPosition, holder, articleBean);
                            } else if (bean.isLikeArticle == 0) {
                                upNum = bean.upNum + 1;
                                downNum = bean.downNum - 1;
                                articleBean = new ArticleBean(bean.id, bean.article, bean.code, bean.ch, bean.playUrl, bean.web, bean.picList, bean.createDate, upNum, downNum, bean.commentNum, 1, bean.userBean);
                                initUpDownView(curPosition, holder, articleBean);

                            } else if (bean.isLikeArticle == 2) {
                                upNum = bean.upNum + 1;
                                articleBean = new ArticleBean(bean.id, bean.article, bean.code, bean.ch, bean.playUrl, bean.web, bean.picList, bean.createDate, upNum, bean.downNum, bean.commentNum, 1, bean.userBean);
                                initUpDownView(curPosition, holder, articleBean);

                            }
                        } else if (action.equals("0")) {//不喜欢

                            // A dislike mirrors the like: on a liked article it moves the vote
                            // across, on a disliked one it undoes it, e.g. up 4, down 2, state 0
                            // becomes up 4, down 1, state 2. A state outside 0, 1 and 2 matches no
                            // branch and leaves the row as it was.
                            if (bean.isLikeArticle == 1) {
                                upNum = bean.upNum - 1;
                                downNum = bean.downNum + 1;
                                articleBean = new ArticleBean(bean.id, bean.article, bean.code, bean.ch, bean.playUrl, bean.web, bean.picList, bean.createDate, upNum, downNum, bean.commentNum, 0, bean.userBean);
                                initUpDownView(curPosition, holder, articleBean);
                            } else if (bean.isLikeArticle == 0) {
                                downNum = bean.downNum - 1;
                                articleBean = new ArticleBean(bean.id, bean.article, bean.code, bean.ch, bean.playUrl, bean.web, bean.picList, bean.createDate, bean.upNum, downNum, bean.commentNum, 2, bean.userBean);
                                initUpDownView(curPosition, holder, articleBean);

                            } else if (bean.isLikeArticle == 2) {
                                downNum = bean.downNum + 1;
                                articleBean = new ArticleBean(bean.id, bean.article, bean.code, bean.ch, bean.playUrl, bean.web, bean.picList, bean.createDate, bean.upNum, downNum, bean.commentNum, 0, bean.userBean);
                                initUpDownView(curPosition, holder, articleBean);
                            }
                        }
                    } else if (code == 1000) {
                        // Empties the saved token under the key userToken, then shows the server's
                        // msg like any other failure.
                        SharedPreferencesUtils.setParam(act, "userToken", "");
                        Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the three counts and the icon and colour pair for bean.isLikeArticle. Any value other
     * than 0 or 1 is drawn as "neither". A bean other than the one listed (a vote's result, which
     * keeps the listed article's tag) then replaces the list entry at position.
     */
    private void initUpDownView(int position, ViewHolder holder, ArticleBean bean) {
        holder.likeCountView.setText(String.valueOf(bean.upNum));
        holder.disLikeCountView.setText(String.valueOf(bean.downNum));
        holder.commentCountView.setText(String.valueOf(bean.commentNum));
        if (bean.isLikeArticle == 0) {
            //不喜欢
            holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.like1));
            holder.disLikeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.dislike2));
            holder.likeCountView.setTextColor(ContextCompat.getColor(act, R.color.uncheckColor));
            holder.disLikeCountView.setTextColor(ContextCompat.getColor(act, R.color.checkedColor));
        } else if (bean.isLikeArticle == 1) {
            //喜欢
            holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.like2));
            holder.disLikeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.dislike1));
            holder.likeCountView.setTextColor(ContextCompat.getColor(act, R.color.checkedColor));
            holder.disLikeCountView.setTextColor(ContextCompat.getColor(act, R.color.uncheckColor));
        } else {
            //未操作
            holder.likeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.like1));
            holder.disLikeIconView.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.dislike1));
            holder.likeCountView.setTextColor(ContextCompat.getColor(act, R.color.uncheckColor));
            holder.disLikeCountView.setTextColor(ContextCompat.getColor(act, R.color.uncheckColor));
        }
        //更新
        if (articleBeanList.get(position) != bean) {
            bean.tag = articleBeanList.get(position).tag;
            refreshBeanList(position, bean);
        }
    }

    /**
     * Replaces the entry at position and redraws the list; a null list or a position at or past
     * the end is ignored.
     */
    public void refreshBeanList(int position, ArticleBean bean) {
        if (articleBeanList != null && position < articleBeanList.size()) {
            articleBeanList.remove(position);
            articleBeanList.add(position, bean);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views; one instance lives in each inflated row's tag and is reused with
     * that row.
     */
    class ViewHolder {
        CircleImageView iconView;
        TextView nameView;
        TextView dateView;
        View editView;
        View deleteView;
        TextView articleView; //文字
        View codeView; //代码区域
        TextView codeTextView; //代码
        View linkBar; //链接栏目
        View linkCh; //link频道
        View linkPlayUrl; //link视频
        View linkWeb; //link网页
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
}
