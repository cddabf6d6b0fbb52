/*
 * Tests login, registration with an SMS code, QQ sign-in, logout and push-token registration
 * against the test backend. typeAndLogin fills and submits a fresh login screen, while loading,
 * signInWithQQ and userIdOfToken read shown dialogs and the device-token records the backend
 * keeps. Failures are forced with BackendServer.down, which each test sets back to false before
 * going on, and BackendServer.asked and kept expose the requests made and the SMS codes and tokens
 * stored.
 */
package com.lanvitra.tag.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvitra.tag.AppTest;
import com.lanvitra.tag.MainActivity;
import com.lanvitra.tag.R;
import com.lanvitra.tag.me.SettingActivity;
import com.lanvitra.tag.model.KeyValues;
import com.lanvitra.tag.model.User;
import com.lanvitra.tag.topic.TopicDetailActivity;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import backend.BackendServer;

public class EntryTest extends AppTest {

    /**
     * Each call starts a new login screen, so earlier input never carries over.
     */
    private LoginActivity typeAndLogin(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        tap(login, "登录");
        return login;
    }

    @Test
    public void theRightPasswordStoresTheUserAndClosesTheScreen() {
        // A right password finishes the login screen and leaves the user as User.me().
        LoginActivity login = typeAndLogin("13800000005", "123456");
        waitFor("the login", login::isFinishing);
        assertEquals("小王", User.me().getName());
    }

    @Test
    public void aWrongPasswordKeepsNoUserAndSaysWhyOnce() {
        LoginActivity login = typeAndLogin("13800000005", "wrong");
        waitFor("the answer", () -> "手机号或密码错误".equals(toast()));
        idle();
        // One toast only, counted after idle so that a late second toast would be caught.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(User.me());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyPhoneOrPasswordIsRefused() {
        // The phone is checked before the password, and neither case stores a user.
        typeAndLogin("", "123456");
        assertEquals("手机号不能为空", toast());
        typeAndLogin("13800000005", "");
        assertEquals("密码不能为空", toast());
        idle();
        assertNull(User.me());
    }

    @Test
    public void registersAndComesBackToTheScreenThatAskedForALogin() throws Exception {
        // A device token is preset so that registering can bind it to the new user, checked near
        // the end.
        KeyValues.addString("deviceToken", "register-token");
        TopicDetailActivity topic = start(TopicDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("topicId", 3L));
        // Waits until the topic shows its like button and a page label ending in "/ 3"; liking
        // without a login then opens the login screen.
        waitFor("the topic", () -> topic.findViewById(R.id.btn_like).getVisibility() == android.view.View.VISIBLE && text(topic.findViewById(R.id.topic_page_tv)).endsWith("/ 3"));
        topic.findViewById(R.id.btn_like).performClick();
        LoginActivity login = next(LoginActivity.class);
        tap(login, "注册");

        RegisterActivity register = next(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.phone)).setText("13900000001");
        tap(register, "获取验证码");
        waitFor("the code", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent codeIntent = nextIntent(InputCodeActivity.class);
        assertEquals("13900000001", codeIntent.getStringExtra("phone"));
        // the code goes to the phone alone, and registering proves it
        assertNull(codeIntent.getStringExtra("code"));
        // The sent code is read from the SMS records the backend keeps.
        String sent = BackendServer.kept("sms").get(0).get("code");
        InputCodeActivity inputCode = start(InputCodeActivity.class, codeIntent);

        // An empty code is refused on the client: a toast and no next screen.
        tap(inputCode, "下一步");
        assertEquals("请输入正确的验证码", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        ((EditText) inputCode.findViewById(R.id.code)).setText(sent.equals("000000") ? "111111" : "000000");
        // Any code other than the sent one still opens the password screen; the backend refuses it
        // only at registration.
        tap(inputCode, "下一步");
        InputPasswordActivity wrongCode = next(InputPasswordActivity.class);
        ((EditText) wrongCode.findViewById(R.id.password)).setText("654321");
        tap(wrongCode, "完成");
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        assertNull(User.me());
        // With the backend down a second register attempt fails; the wait needs two register
        // requests and a closed dialog.
        BackendServer.down = true;
        tap(wrongCode, "完成");
        waitFor("the failed registration", () -> Collections.frequency(BackendServer.asked, "/v1/user/register") == 2 && !dialog().isShowing());
        BackendServer.down = false;

        ((EditText) inputCode.findViewById(R.id.code)).setText(sent);
        // The same code screen is reused with the sent code, opening a fresh password screen.
        tap(inputCode, "下一步");
        InputPasswordActivity password = next(InputPasswordActivity.class);
        tap(password, "完成");
        // Empty passwords and ones under six characters, such as the five-character 12345, are
        // refused on the client.
        assertEquals("请设置一个密码", toast());
        ((EditText) password.findViewById(R.id.password)).setText("12345");
        tap(password, "完成");
        assertEquals("密码至少6位数", toast());

        ((EditText) password.findViewById(R.id.password)).setText("654321");
        tap(password, "完成");
        // Registering goes back to the topic screen that asked for the login.
        waitFor("the registration", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent back = nextIntent(TopicDetailActivity.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // CLEAR_TOP on a singleTop screen returns to the instance still showing topic 3
        ActivityInfo info = topic.getPackageManager().getActivityInfo(back.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        assertEquals("13900000001", User.me().getPhone());
        // The preset device token is now stored under the new user's id.
        waitFor("the token under the new user", () -> String.valueOf(User.me().getId()).equals(userIdOfToken("register-token")));
        // The new password works for a plain login.
        assertTrue(call("POST", "/v1/user/login", "phone=13900000001&password=654321", null).contains("\"id\""));
    }

    @Test
    public void aRegisteredPhoneIsRefusedOnceAndReGetAsksForANewCode() {
        RegisterActivity register = start(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.phone)).setText("13800000005");
        tap(register, "获取验证码");
        // A registered phone gets exactly one refusal toast.
        waitFor("the refusal", () -> "该手机号已注册".equals(toast()));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());

        InputCodeActivity inputCode = start(InputCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), InputCodeActivity.class)
                .putExtra("phone", "13900000002").putExtra("code", "111111"));
        // The countdown runs from the start, so the resend button is not clickable.
        assertFalse(inputCode.findViewById(R.id.time).isClickable());
        inputCode.time = 1; // the last second of the 60 s countdown
        waitFor("the countdown", () -> inputCode.findViewById(R.id.time).isClickable());
        // A failed resend closes its dialog and sends no SMS; after another countdown a resend
        // succeeds, so exactly one SMS is kept, for the new phone.
        BackendServer.down = true;
        tap(inputCode, "重新获取");
        waitFor("the failed code", () -> BackendServer.asked.contains("/v1/user/get/code/for/register/13900000002") && !dialog().isShowing());
        BackendServer.down = false;
        inputCode.time = 1;
        waitFor("the countdown", () -> inputCode.findViewById(R.id.time).isClickable());
        tap(inputCode, "重新获取");
        waitFor("a new code", () -> BackendServer.kept("sms").size() == 1);
        assertEquals("13900000002", BackendServer.kept("sms").get(0).get("phone"));
    }

    @Test
    public void qqSignInRegistersAnUnknownAccountThenLogsItStraightIn() {
        LoginActivity login = start(LoginActivity.class);
        // The first sign-in runs with the backend down and must close its loading dialog.
        BackendServer.down = true;
        signInWithQQ(login, "小新");
        waitFor("the failed sign-in", () -> BackendServer.asked.contains("/v1/user/sns") && !loading().isShowing());
        BackendServer.down = false;
        // An unknown QQ account opens the SNS register screen with the nickname filled in;
        // finishing it stores the user and opens MainActivity.
        signInWithQQ(login, "小新");
        waitFor("the register screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SNSRegisterActivity snsRegister = next(SNSRegisterActivity.class);
        assertEquals("小新", text(snsRegister.findViewById(R.id.name)));
        tap(snsRegister, "完成");
        waitFor("the registration", () -> User.me() != null);
        assertEquals("小新", User.me().getName());
        nextIntent(MainActivity.class);

        // With users cleared, the same QQ account now logs straight in and finishes the login
        // screen.
        User.clearUsers();
        LoginActivity again = start(LoginActivity.class);
        signInWithQQ(again, "小新");
        waitFor("the login", again::isFinishing);
        assertEquals("小新", User.me().getName());
    }

    /**
     * Returns the last shown ProgressDialog, or null when none was shown.
     */
    private static Dialog loading() {
        Dialog loading = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) loading = dialog;
        }
        return loading;
    }

    /**
     * The QQ dialog's view is one EditText for the nickname, and its positive button submits it.
     */
    private void signInWithQQ(LoginActivity login, String nickname) {
        tap(login, "QQ登录");
        AlertDialog signIn = (AlertDialog) dialog();
        ((EditText) shadowOf(signIn).getView()).setText(nickname);
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void logOutShowsTheLoggedOutHeader() throws Exception {
        loginAs("13800000005");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_me).performClick();
        ListView list = (ListView) main.findViewById(R.id.setting_list_view);
        waitFor("the user's header", () -> list.getChildCount() > 0 && "小王".equals(text(list.getChildAt(0).findViewById(R.id.user_name))));

        // Row 7 of the me list opens the settings.
        clickRow(list, 7);
        SettingActivity setting = next(SettingActivity.class);
        tap(setting, "退出登录");
        idle();
        // After logout the header shows the logged-out text, zero fans and a hidden fan layout.
        assertNull(User.me());
        assertEquals("点击登录", text(list.getChildAt(0).findViewById(R.id.user_name)));
        assertEquals("粉丝 0", text(list.getChildAt(0).findViewById(R.id.fan)));
        assertEquals(android.view.View.GONE, list.getChildAt(0).findViewById(R.id.fan_layout).getVisibility());
    }

    @Test
    public void thePushTokenIsRegisteredAtStartAndAgainUnderTheUserAfterALogin() {
        start(MainActivity.class);
        // The saved flag means the push token was sent at start, where it is stored under user id
        // 0 before any login.
        waitFor("the token", () -> KeyValues.booleanForKey("device.token.saved", false));
        String token = XGPushConfig.getToken(RuntimeEnvironment.getApplication());
        assertEquals("0", userIdOfToken(token));

        typeAndLogin("13800000005", "123456");
        // A login stores the same token under user 5, and no log message may contain the token.
        waitFor("the token under the user", () -> "5".equals(userIdOfToken(token)));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains(token));
        }
    }

    /**
     * Returns the userId of the first kept device-token record whose token matches, or null if
     * none does.
     */
    private static String userIdOfToken(String token) {
        for (Map<String, String> record : BackendServer.kept("deviceTokens")) {
            if (record.get("token").equals(token)) return record.get("userId");
        }
        return null;
    }
}
