/*
 * Holds the server base address and the full URL of each API endpoint as public static strings
 * that request code reads directly. Most endpoints sit under /api/ and the payment and order ones
 * under /api1/. Several end in an open query parameter such as ?id= or ?ename=, so a value
 * concatenated onto them becomes that parameter. setHost walks the class's own fields by
 * reflection to swap the base of every matching URL at once. A URL copied elsewhere before a
 * switch keeps the old base.
 */
package com.alrira.fangnale.net;

/**
 * Every endpoint is built once, when the class is initialised, from the value HOST has at that
 * moment. Assigning HOST alone leaves them unchanged; setHost moves HOST and every endpoint built
 * from it. All fields except NEW_HEAD and NEW_HEAD1 are non-final, so any code can reassign them.
 */
public class NetConstant {

    //接口主域名
    public static String HOST = "https://api.tvapp.example";
    public static String USER_REG = HOST + "/api/user_reg.php";
    public static String USER_INFO = HOST + "/api/user_info.php";
    public static String EDIT_USER_INFO = HOST + "/api/edit_user_info.php";
    public static String USER_LOGIN = HOST + "/api/user_login.php";
    public static String OTHER_LOGIN = HOST + "/api/other_login.php";
    public static String DELETE_USER = HOST + "/api/delete_user.php";
    //获取验证码
    public static String GET_CODE = HOST + "/api/get_code.php";
    public static String USER_MSG = HOST + "/api/user_msg.php";
    public static String GET_SOURCE = HOST + "/api/get_source2024.php?ename=";
    public static String GET_PROV = HOST + "/api/get_prov.php";
    public static String GET_CHANNEL = HOST + "/api/get_channel.php?id=";
    /**
     * npw=1 is already in the query, so any further parameter must be appended with "&".
     */
    public static String GET_SEARCH_RECOMEND = HOST + "/api/get_search_recomend.php?npw=1";
    public static String GET_SEARCH = HOST + "/api/get_search.php?id=";
    public static String USER_SIGN = HOST + "/api/user_sign.php";
    public static String REWARD_SCORE = HOST + "/api/reward_score.php";
    public static String GET_EPG = HOST + "/api/get_epgall_by_ename.php?npw=1&ename=";
    public static String SEND_INVITE_CODE = HOST + "/api/send_invite_code.php";
    public static String VIP_GOODS = HOST + "/api1/vip_goods_list.php";
    public static String CREATE_ORDER_WEIXIN = HOST + "/api1/create_order_weixin.php";
    public static String CREATE_ORDER_ALIPAY = HOST + "/api1/create_order_alipay.php";
    public static String SCORE_LIST = HOST + "/api/score_list.php";
    public static String BUY_RECORD = HOST + "/api1/buy_record_list.php";
    public static String PAY_OK = HOST + "/api1/pay_ok.php";
    public static String STATUS = HOST + "/api/get_status_kgq.php";
    //获取栏目接口
    public static String GET_CHANNEL_BY_ENAMES = HOST + "/api/get_channel_by_enames.php";
    public static String MY_ARTICLE = HOST + "/api/my_article.php";
    public static String VIP_BUY = HOST + "/api/vip_buy.php";
    public static String VIP_BUY_LIST = HOST + "/api/vip_buy_list.php";
    public static String LUNBO_PLAY = HOST + "/api/lunbo_play.php";
    //兑换VIP接口
    public static String VIP_BUY_BY_CODE = HOST + "/api/vip_buy_by_code.php";
    //广告接口
    public static String LOAD_AD = HOST + "/api/load_ad.php";
    public static String ARTICLE_LIST = HOST + "/api/article_list.php";
    public static String ARTICLE_PUBLISH = HOST + "/api/article_publish.php";
    public static String ARTICLE_COMMENT_LIST = HOST + "/api/article_comment_list.php";
    public static String ARTICLE_COMMENT_PUBLISH = HOST + "/api/article_comment_publish.php";
    public static String ARTICLE_COMMENT_LIKE = HOST + "/api/article_comment_like.php";
    public static String ARTICLE_LIKE = HOST + "/api/article_like.php";
    //上传图片的接口
    public static String UPLOAD_IMAGE = HOST + "/api/upload_image.php";
    //分享成功返回积分的接口
    public static String SHARE_OK = HOST + "/api/share_ok.php";
    //编辑动态的接口
    public static String ARTICLE_EDIT = HOST + "/api/article_edit.php";
    //删除动态
    public static String ARTICLE_DELETE = HOST + "/api/article_delete.php";
    //搜索接口
    public static String ARTICLE_SEARCH = HOST + "/api/article_search.php?keyWord=";
    //上传动态图片的接口
    public static String ARTICLE_UPLOAD_IMAGE = HOST + "/api/article_upload_image.php";
    public static String COMMENT_LIST = HOST + "/api/comment_list.php";
    public static String COMMENT_PUBLISH = HOST + "/api/comment_publish.php";
    public static String COMMENT_LIKE = HOST + "/api/comment_like.php";
    //抽奖活动列表
    public static String PRIZE_LIST = HOST + "/api/prize_list.php";
    //看看抽奖信息，可抽奖次数，免费抽奖次数，奖品列表
    public static String PRIZE_GO = HOST + "/api/prize_go.php";
    /**
     * Because these are final, setHost never rewrites them. After a switch they still point at the
     * initial host while the HOST-based endpoints follow the new one.
     */
    public final static String NEW_HEAD = "https://api.tvapp.example/api/";
    public final static String NEW_HEAD1 = "https://api.tvapp.example/api1/";
    //开始抽奖接口
    public static String PRIZE_DRAW = HOST + "/api/prize_draw.php";
    //中奖后，提交个人信息
    public static String PRIZE_SEND_INFO = HOST + "/api/prize_send_info.php";
    public static String PRIZE_VIP = HOST + "/api/prize_vip.php";
    /**
     * Points HOST and every non-final String field that starts with the current HOST at host (the
     * fastest server, pref "fastHead"). An empty host changes nothing.
     */
    public static synchronized void setHost(String host) {
        // A null host or one equal to the current HOST also returns at once, which spares a loop
        // that would rewrite every field to its own value.
        if (host == null || host.isEmpty() || host.equals(HOST)) return;
        // old is captured first because HOST is itself among the fields rewritten, and
        // getDeclaredFields has no fixed order. Comparing against HOST after it had changed would
        // skip the endpoints still to come.
        String old = HOST;
        for (java.lang.reflect.Field f : NetConstant.class.getDeclaredFields()) {
            int m = f.getModifiers();
            // Instance and final fields are skipped because f.set(null, ...) cannot assign them.
            if (f.getType() != String.class || !java.lang.reflect.Modifier.isStatic(m) || java.lang.reflect.Modifier.isFinal(m)) continue;
            try {
                String v = (String) f.get(null);
                if (v != null && v.startsWith(old)) f.set(null, host + v.substring(old.length()));
            } catch (IllegalAccessException e) {
                // A failing field is only logged, and the loop goes on so the other fields still
                // move.
                e.printStackTrace();
            }
        }
    }
}
