package com.lanvitra.tag.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.lanvitra.tag.AppTest;
import com.lanvitra.tag.R;
import com.lanvitra.tag.model.User;

import org.junit.Test;

public class LoginTest extends AppTest {

    private LoginActivity typeAndLogin(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        tap(login, "登录");
        return login;
    }

    @Test
    public void theRightPasswordStoresTheUserAndClosesTheScreen() {
        LoginActivity login = typeAndLogin("13800000005", "123456");
        waitFor("the login", login::isFinishing);
        assertEquals("小王", User.me().getName());
    }

    @Test
    public void aWrongPasswordKeepsNoUserAndSaysWhy() {
        LoginActivity login = typeAndLogin("13800000005", "wrong");
        waitFor("the answer", () -> "手机号或密码错误".equals(toast()));
        assertNull(User.me());
        assertFalse(login.isFinishing());
    }
}
