package com.alrira.fangnale.activity;

import android.app.Activity;
import android.content.Intent;

import com.alrira.fangnale.AppTest;
import com.alrira.fangnale.bean.UserInfoListBean;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account, wallet and VIP tests: users made and read through the server's own endpoints. */
public abstract class AccountTest extends AppTest {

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

    /** Gives score through the reward endpoint, as a finished reward video does. */
    protected static void addScore(String token, int score) throws Exception {
        get("/api/reward_score.php?token=" + token + "&score=" + score);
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

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text (the server's msg arrives on the main thread). */
    protected static void idleUntilToast(String text) {
        idleUntil(() -> text.equals(toast()));
    }
}
