package com.lanvitra.tag.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.service.Service;

/**
 * First step of registering: the phone number. The server sends the SMS code to the phone;
 * InputPasswordActivity sends it back with the registration.
 */
public class RegisterActivity extends BasicActivity {
    EditText phoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        phoneEditText = (EditText) findViewById(R.id.phone);
    }

    public void doGetCode(View view) {
        final String phone = phoneEditText.getText().toString();
        if (phone.isEmpty()) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        String url = getString(R.string.host) + String.format(Service.GetCode, phone);
        showLoading();
        TagApplication.getInstance().get(url, new LoadingListener() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                hideLoading();
                VerificationCode vc = new Gson().fromJson(json, VerificationCode.class);
                Intent intent = new Intent(RegisterActivity.this, InputCodeActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("code", vc.getCode());
                startActivity(intent);
            }
        });
    }

    /**
     * The server's answer to a code request; the code itself goes by SMS only.
     */
    public static class VerificationCode {
        String code;

        public String getCode() {
            return code;
        }
    }
}
