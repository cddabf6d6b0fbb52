/*
 * Feedback form: when the navigation right button is pressed, both the feedback text and the
 * contact field must be non-empty, else a toast names the missing one and nothing is sent. A valid
 * form is posted to the feedback endpoint with the loading view shown until the success or 400
 * callback hides it.
 */
package com.lanvitra.tag.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;

import java.util.HashMap;
import java.util.Map;

public class HelpActivity extends BasicActivity {
    EditText contentEditText;
    EditText contactEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        contentEditText = (EditText)findViewById(R.id.content);
        contactEditText = (EditText)findViewById(R.id.contact);
    }

    @Override
    public void doNavRightBtnClick(View view){

        Log.i("helpActivity", "doNavRightBtnClick");

        String content = contentEditText.getText().toString();
        // Content is checked first, so with both fields empty only the content message is shown.
        if(content == null || content.isEmpty()){
            Toast.makeText(this, "反馈内容不能为空哦~", Toast.LENGTH_LONG).show();
            return;
        }

        String contact = contactEditText.getText().toString();
        // A contact entry is required as well; the request is not sent without it.
        if(contact == null || contact.isEmpty()){
            Toast.makeText(this, "留下您的联系方式，方面联系您哦~", Toast.LENGTH_LONG).show();
            return;
        }

        String url = getString(R.string.host) + "/v1/user/feedback";
        TagApplication app = TagApplication.getInstance();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", content);
        params.put("contact", contact);

        // Shown before the post; each of the two handled callbacks hides it again.
        showLoading();
        app.post(url, params, new TagApplication.ServiceListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                hideLoading();

                // After success the screen stays open and both fields keep their text.
                Toast.makeText(HelpActivity.this, "谢谢您的回复，我们会尽快回复您哦~", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError400(TagApplication.RestError error) {
                super.onError400(error);

                hideLoading();
            }
        });
    }
}
