/*
 * Collects static helpers used across the app: reading the startup config and the server-adjusted
 * clock, converting dates and digests, loading lists from assets and preferences, slicing strings,
 * and starting the player, browser, share panel and QQ group screens. The clock helpers work
 * together: getNwTime yields seconds that TimetoDate turns into a day string. Several helpers read
 * static state that StartActivity holds (startBean, timeMiss), so their results depend on whether
 * that activity has already loaded the config. The navigation helpers only build Intents and start
 * activities from the given Activity.
 */
package com.alrira.fangnale.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.activity.BrowserActivity;
import com.alrira.fangnale.activity.IjkDefPlayerActivity;
import com.alrira.fangnale.activity.IjkGovPlayerActivity;
import com.alrira.fangnale.activity.StartActivity;
import com.alrira.fangnale.bean.ArticleBean;
import com.alrira.fangnale.bean.ShareBean;
import com.alrira.fangnale.bean.StartBean;
import com.alrira.fangnale.bean.TypeBean;
import com.alrira.fangnale.db.DBHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static final Pattern URL_PATTERN = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

    /**
     * The config: the one StartActivity loaded, else the one cached in pref "startStr".
     */
    public static StartBean getStartBean(Context context) {
        // When StartActivity has set its static config, that same instance is returned; otherwise
        // the "startStr" pref is parsed through StartBean.fromJSONData on every call, and an
        // unsaved pref passes the empty default.
        if (StartActivity.startBean != null) {
            return StartActivity.startBean;
        }
        return StartBean.fromJSONData((String) SharedPreferencesUtils.getParam(context, "startStr", ""));
    }

    /**
     * Server time in seconds (local clock plus the offset taken from the config).
     */
    public static String getNwTime() {
        // Division runs first, so milliseconds are truncated to whole seconds before the offset is
        // added: 5999 ms with timeMiss 2 gives "7".
        return "" + (System.currentTimeMillis() / 1000 + StartActivity.timeMiss);
    }

    /**
     * Seconds → "yyyy-MM-dd".
     */
    public static String TimetoDate(String time) {
        // Input must be whole seconds as decimal text, and non-numeric text throws
        // NumberFormatException. The date uses the device's default time zone, so the same seconds
        // can fall on different days in different zones.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(Long.parseLong(time) * 1000));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" → milliseconds; 0 when it can't be read.
     */
    public static long DatetoTime(String date) {
        try {
            // Parsed in the default time zone; unlike TimetoDate's input, the result is
            // milliseconds, so divide by 1000 before comparing it with getNwTime.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the MD5 digest of the string's UTF-8 bytes as 32 lowercase hex characters, or "" if
     * the digest can't be made.
     */
    public static String MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "ff" and every byte gives exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the assets JSON array [{"name":..,"icon":..}] in its order.
     */
    public static List<TypeBean> getTypeList(Context context, String fileName) {
        // Any read or JSON failure is logged, and the entries added before it are returned, so a
        // missing or malformed file gives an empty or partial list.
        List<TypeBean> list = new ArrayList<>();
        try (InputStream in = context.getAssets().open(fileName)) {
            // available() sizes the buffer for the whole asset; the loop keeps reading until the
            // buffer is full or the stream ends, because one read may return fewer bytes.
            byte[] buf = new byte[in.available()];
            int off = 0, n;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
                off += n;
            }
            // Only the off bytes actually read are decoded.
            JSONArray ja = new JSONArray(new String(buf, 0, off, StandardCharsets.UTF_8));
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // optString gives "" for an absent name or icon rather than throwing.
                list.add(new TypeBean(jo.optString("name"), jo.optString("icon")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The common categories (pref "commonTypeStr"), the first fixed categories by default.
     */
    public static List<String> getCommonList(Context context) {
        // The pref holds one comma-joined string, the form listToString(list, ",") produces; an
        // empty or missing pref gives the eight defaults in fixed order.
        String str = (String) SharedPreferencesUtils.getParam(context, "commonTypeStr", "");
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>(Arrays.asList("央视", "卫视", "地方", "高清", "影视", "体育", "动漫", "财经"));
        }
        // split drops trailing empty parts, so "a,b," gives [a, b], while "a,,b" keeps its empty
        // middle entry. Wrapping in a new ArrayList makes the result resizable, which
        // Arrays.asList alone is not.
        return new ArrayList<>(Arrays.asList(str.split(",")));
    }

    /**
     * The recently used provinces (pref "commonProvStr"), empty at first.
     */
    public static List<String> getCommonProvList(Context context) {
        // Same comma format as getCommonList, but an empty pref gives an empty resizable list
        // instead of defaults.
        String str = (String) SharedPreferencesUtils.getParam(context, "commonProvStr", "");
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            list.addAll(Arrays.asList(str.split(",")));
        }
        return list;
    }

    /**
     * The separator goes only between items: [a, b, c] with "," gives "a,b,c", one item gives that
     * item and an empty list gives "".
     */
    public static String listToString(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * The text between startToken and the next endToken; "" when startToken is missing, the rest
     * of s when endToken is missing or empty.
     */
    public static String getStringBetween(String s, String startToken, String endToken) {
        // A null or empty startToken starts the slice at index 0. Example: s "a[b]c[d]" with "["
        // and "]" finds "[" at 1, so the start is 2; "]" is found at 3, and the result is "b".
        int startIndex = 0;
        if (startToken != null && !startToken.isEmpty()) {
            startIndex = s.indexOf(startToken);
            if (startIndex < 0) {
                return "";
            }
            startIndex += startToken.length();
        }
        // The end search starts after the start token, so an endToken that also occurs earlier in
        // s is ignored.
        int endIndex = s.indexOf(endToken, startIndex);
        if (endIndex < 0 || endToken.isEmpty()) {
            endIndex = s.length();
        }
        return s.substring(startIndex, endIndex);
    }

    /**
     * Text of /sdcard/91kds/fileName, "" when there is no such file.
     */
    public static String getTvListStr(String fileName) {
        // The path is built from the external storage root, and the text is read through
        // StartActivity.getString. A read failure is logged and gives "", the same as when the
        // file doesn't exist.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/" + fileName);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                return StartActivity.getString(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Shows text with its http(s) links clickable; a link opens in the app's browser.
     */
    public static void linkText(final Activity act, TextView textView, String text) {
        // Null text is shown as an empty string.
        if (text == null) {
            text = "";
        }
        SpannableString ss = new SpannableString(text);
        Matcher m = URL_PATTERN.matcher(text);
        boolean hasLink = false;
        while (m.find()) {
            // Each match gets its own span, and url is captured per iteration, so each link opens
            // its own address.
            final String url = m.group();
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    goWeb(act, url);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hasLink = true;
        }
        textView.setText(ss);
        // Without links the view keeps no movement method, so list rows stay clickable.
        textView.setMovementMethod(hasLink ? LinkMovementMethod.getInstance() : null);
    }

    /**
     * Plays the server channel with this name.
     */
    public static void goChannel(Activity act, String chName) {
        // An empty name skips the database. Otherwise a new DBHelper maps the name to an ename and
        // is closed right after that one lookup.
        String ename = null;
        if (!TextUtils.isEmpty(chName)) {
            DBHelper dbHelper = new DBHelper(act);
            ename = dbHelper.getEnameByName(chName);
            dbHelper.close();
        }
        // An empty name or one with no ename shows the not-found toast and starts nothing.
        if (TextUtils.isEmpty(ename)) {
            Toast.makeText(act, "频道不存在 ", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(act, IjkGovPlayerActivity.class);
            intent.putExtra("ename", ename);
            intent.putExtra("name", chName);
            act.startActivity(intent);
        }
    }

    /**
     * Starts IjkDefPlayerActivity with the url as a one-item "urls" list; the "ename" and "name"
     * extras carry the fixed literals "ename" and "name".
     */
    public static void goPlayUrl(Activity act, String url) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        Intent intent = new Intent(act, IjkDefPlayerActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("ename", "ename");
        intent.putExtra("name", "name");
        act.startActivity(intent);
    }

    public static void goWeb(Activity act, String url) {
        Intent intent = new Intent(act, BrowserActivity.class);
        intent.putExtra("webUrl", url);
        // The url goes in "webUrl", and "userAgent" is always the literal "self".
        intent.putExtra("userAgent", "self");
        act.startActivity(intent);
    }

    /**
     * Shares the app link (as MyActivity does) with the article text as its description.
     */
    public static void shareArticle(final Activity act, ArticleBean bean) {
        // Link and title come from the config's shareBean, each replaced by a fixed default when
        // empty.
        ShareBean shareBean = getStartBean(act).shareBean;
        String shareUrl = shareBean.shareLink;
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = "http://www.tvapp.example/share.html";
        }
        String userToken = (String) SharedPreferencesUtils.getParam(act, "userToken", "");
        // The uid is added only when the token splits into exactly four parts on "_", and it is
        // the second part: "a_42_b_c" adds "?uid=42".
        if (!TextUtils.isEmpty(userToken) && userToken.split("_").length == 4) {
            shareUrl += "?uid=" + userToken.split("_")[1];
        }
        String shareTitle = shareBean.shareTitle;
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = "悠兔电视,央视卫视港澳台频道直播应有尽有!";
        }
        String shareDesc = bean.article;
        // An empty article falls back to the fixed promotional description.
        if (TextUtils.isEmpty(shareDesc)) {
            shareDesc = "我正在使用悠兔电视，频道超多超流畅，点击下载一起看吧！";
        }
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setThumb(new UMImage(act, R.drawable.ic_launcher));
        web.setDescription(shareDesc);
        // The panel offers these four targets in this order; open() shows it, and the callback
        // only toasts success, failure or cancel.
        new ShareAction(act).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(act, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(act, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(act, "分享取消", Toast.LENGTH_SHORT).show();
                    }
                })
                .open();
    }

    /**
     * Opens QQ on the group with this key; false when QQ can't take it.
     */
    public static boolean joinQQGroup(Context context, String key) {
        Intent intent = new Intent();
        // The key is appended as given to the end of this fixed URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // startActivity throws when no installed app handles the URI; that case is caught,
            // shows a toast and returns false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(context, "未安装手机QQ或版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
