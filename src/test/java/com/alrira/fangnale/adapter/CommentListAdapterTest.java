package com.alrira.fangnale.adapter;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.activity.CommunityTest;
import com.alrira.fangnale.bean.CommentBean;
import com.alrira.fangnale.bean.CommentListBean;
import com.alrira.fangnale.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The channel comments' list (no screen of the tree shows it yet): liking a comment. */
public class CommentListAdapterTest extends CommunityTest {

    private static List<CommentBean> channelComments() throws Exception {
        return CommentListBean.fromJSONData(get("/api/comment_list.php?ename=cctv1&page=1")).commentDataList;
    }

    private static String likes(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.comment_like_count)).getText().toString();
    }

    @Test
    public void likingAChannelCommentTogglesItOnTheServer() throws Exception {
        String writer = token("channelWriter");
        get("/api/comment_publish.php?token=" + writer + "&ename=cctv1&comment=" + enc("第一"));
        get("/api/comment_publish.php?token=" + writer + "&ename=cctv1&comment=" + enc("第二"));
        login("channelLiker");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        host.setContentView(list);
        list.setAdapter(new CommentListAdapter(host, channelComments()));
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("第一", ((TextView) list.getChildAt(1).findViewById(R.id.item_comment_msg)).getText().toString());

        list.getChildAt(1).findViewById(R.id.comment_like_icon).performClick();
        idleUntil(() -> likes(list, 1).equals("1"));
        assertEquals(1, channelComments().get(1).upNum);
        assertEquals(0, channelComments().get(0).upNum);
        list.getChildAt(1).findViewById(R.id.comment_like_count).performClick();
        idleUntil(() -> likes(list, 1).equals("0"));
        assertEquals(0, channelComments().get(1).upNum);

        // refused (an unknown login): the server's message, the row unchanged
        SharedPreferencesUtils.setParam(context, "userToken", "expired");
        list.getChildAt(0).findViewById(R.id.comment_like_icon).performClick();
        idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", likes(list, 0));
        assertEquals(0, channelComments().get(0).upNum);
    }
}
