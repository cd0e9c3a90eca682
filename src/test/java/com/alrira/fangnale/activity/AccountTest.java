package com.alrira.fangnale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrira.fangnale.AppTest;
import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.UserInfoListBean;
import com.alrira.fangnale.utils.AesUtil;
import com.alrira.fangnale.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Helpers of the account, wallet and VIP tests: users made and read through the server's own endpoints. */
public abstract class AccountTest extends AppTest {

    protected interface Check {
        boolean holds() throws Exception;
    }

    protected interface Step {
        void run() throws Exception;
    }

    protected static JSONObject api(String pathAndQuery) throws Exception {
        return new JSONObject(get(pathAndQuery));
    }

    /** The user of token as the server holds it (user_info). */
    protected static JSONObject user(String token) throws Exception {
        return api("/api/user_info.php?token=" + token).getJSONObject("userInfo");
    }

    /** The extra the app's callers hand on (MyActivity: userInfo from USER_INFO). */
    protected static Intent withUserInfo(Class<?> screen, String key, String token) throws Exception {
        return new Intent().setClassName("com.alrira.fangnale", screen.getName())
                .putExtra(key, UserInfoListBean.fromJSONData(get("/api/user_info.php?token=" + token)).userInfo);
    }

    /** Gives score through the reward endpoint, as finished reward videos do: one for each 10 (the server's reward). */
    protected static void addScore(String token, int score) throws Exception {
        for (int i = 0; i < score / 10; i++) {
            get("/api/reward_score.php?token=" + token);
        }
    }

    /** The SMS code that the server replacement writes to its log (the user's SMS) while step runs. */
    protected static String smsDuring(Step step) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            step.run();
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("验证码 (\\d{6})").matcher(log.toString("UTF-8"));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Registers a phone user as RegisterActivity does, with the code from the SMS, and logs it in: its token. */
    protected static String phoneUser(String phone, String pwd) throws Exception {
        String code = smsDuring(() -> api("/api/get_code.php?phoneNum=" + phone));
        String postData = URLEncoder.encode(new JSONObject().put("enPhoneNum", AesUtil.encrypt(phone, "YOUR_AES_KEY_16B"))
                .put("enPwd", AesUtil.encrypt(pwd, "YOUR_AES_KEY_16B")).put("code", code).toString(), "UTF-8");
        assertEquals(1, api("/api/user_reg.php?postData=" + postData).getInt("code"));
        return api("/api/user_login.php?postData=" + postData).getString("token");
    }

    protected String token() {
        return (String) SharedPreferencesUtils.getParam(context, "userToken", "");
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    protected static String rowText(ListView list, int row, int id) {
        return text(list.getChildAt(row).findViewById(id));
    }

    /** Scrolls a paged screen's scroll view to its end, as the user's swipe does. */
    protected static void scrollToEnd(ScrollView scroll) {
        idleUntil(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
    }

    /** Types into the latest input dialog's edit_text and taps its dialog_yes. */
    protected static void answerDialog(String input) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edit_text)).setText(input);
        d.findViewById(R.id.dialog_yes).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text (the server's msg arrives on the main thread). */
    protected static void idleUntilToast(String text) {
        idleUntil(() -> text.equals(toast()));
    }

    /** Waits until a check that asks the server holds. */
    protected static void idleUntilServer(Check check) {
        idleUntil(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
