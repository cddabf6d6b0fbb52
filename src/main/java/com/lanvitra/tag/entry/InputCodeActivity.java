/*
 * Runs the SMS verification-code step of phone registration: it shows the phone the code went to,
 * counts down before a new code may be requested, and on Next passes the phone and entered code on
 * to the password screen. A java.util.Timer ticks once a second on its own thread and posts a
 * message to the handler, which updates the countdown text on the main thread. The timer is
 * cancelled when the count reaches zero or the activity is destroyed. Requesting a new code
 * replaces the stored code with the one in the server's reply and restarts the countdown.
 */
package com.lanvitra.tag.entry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;

import java.util.Timer;
import java.util.TimerTask;

public class InputCodeActivity extends BasicActivity {
    EditText editText;
    String code;
    String phone;
    TextView timeTextView;
    TextView tipTextView;
    Timer timer;
    /**
     * Seconds left in the countdown; startTimer resets it to 60 and only the handler changes it,
     * on the main thread.
     */
    long time = 60;
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {// 开始倒数计时
                // The first tick arrives at once, so the text starts at 59 seconds remaining;
                // after 59 ticks time reaches 0, which makes the resend text clickable again and
                // stops the timer.
                time -= 1;
                if (time > 0) {
                    timeTextView.setText("剩余 " + time + "秒");
                } else {
                    timeTextView.setClickable(true);
                    timeTextView.setText("重新获取");
                    timer.cancel();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        // The previous screen may pass no code, leaving this null; the check in doNext then only
        // requires a non-empty input.
        code = intent.getStringExtra("code");

        editText = (EditText) findViewById(R.id.code);
        timeTextView = (TextView) findViewById(R.id.time);

        tipTextView = (TextView) findViewById(R.id.tip);
        tipTextView.setText("已发送验证码短信到 " + phone + " ,请稍后");

        startTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    public void doNext(View view) {
        String input = editText.getText().toString();
        // The server checks the code at registration; a code it handed to the app is checked here too.
        if (input == null || input.isEmpty() || (code != null && !input.equals(code))) {
            Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, InputPasswordActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("code", input);
        startActivity(intent);
    }

    public void doReGetCode(View view) {
        String method = String.format("/v1/user/get/code/for/register/%s", phone);
        String url = getString(R.string.host) + method;
        TagApplication app = TagApplication.getInstance();
        showLoading();
        app.get(url, new LoadingListener() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                hideLoading();
                GsonBuilder gsonb = new GsonBuilder();
                gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson = gsonb.create();
                RegisterActivity.VerificationCode vc = gson.fromJson(json, RegisterActivity.VerificationCode.class);
                code = vc.getCode();
            }
        });
        // The countdown restarts right away rather than after the reply; the stored code only
        // changes once onSuccess runs.
        startTimer();
    }

    private void startTimer() {
        // The resend text stays unclickable until the handler's count reaches zero.
        timeTextView.setClickable(false);
        time = 60;
        timer = new Timer();
        // Delay 0 and period 1000 ms give one tick now and one each second after; the tick runs
        // off the main thread, so it only sends a message and never touches views.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 0, 1000);
    }
}
