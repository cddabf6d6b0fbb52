/*
 * Posts a reply to an existing blog comment passed in the "comment" extra. The typed text gets a
 * reply prefix and the original author's name. It is sent to the add-comment endpoint with the
 * source comment's id, its author as the recipient and its blog id. Success shows a toast and
 * closes the screen. A 400 response or a network error shows a retry toast and keeps the screen
 * open, so the text can be sent again.
 */
package com.lanvitra.tag.blog;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.model.BlogComment;

import java.util.HashMap;
import java.util.Map;

public class RepCommentActivity extends BasicActivity
{
    EditText commentEditText;

    /**
     * The comment being answered; it supplies the ids, the recipient and the author name for the
     * prefix.
     */
    BlogComment srcComment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        srcComment = (BlogComment)this.getIntent().getSerializableExtra("comment");

        setContentView(R.layout.activity_re_comment);

        commentEditText = findViewById(R.id.comment);
    }

    @Override
    public void doNavRightBtnClick(View view)
    {
        super.doNavRightBtnClick(view);

        String comment = commentEditText.getEditableText().toString();

        // An empty entry shows a toast and sends nothing.
        if(comment==null || comment.isEmpty())
        {
            showToast("请输入评论");
            return;
        }

        long srcId = srcComment.getId();

        // The reply is addressed to the author of the source comment.
        long toUserId = srcComment.getUserId();
        long blogId = srcComment.getBlogId();
        String url = getString(R.string.host) + "/v1/blog/comment/add";

        showLoading();

        TagApplication tagApplication = TagApplication.getInstance();

        Map<String, Object> params = new HashMap<>();
        // The prefix is built after the empty check, so only real text gets one; typing "ok" sends
        // "回复", then the author's name, then ":ok".
        comment = "回复" + srcComment.getUser().getName() + ":" + comment;
        params.put("comment", comment);
        params.put("srcId", srcId);
        params.put("toUserId", toUserId);
        params.put("blogId", blogId);

        // The loading state shown above is cleared in each of the three callbacks below.
        tagApplication.post(url, params, new TagApplication.ServiceListener()
        {
            @Override
            public void onSuccess(String response)
            {
                super.onSuccess(response);

                hideLoading();

                showToast("评论成功~");

                // The screen closes only after the server accepts the reply.
                finish();
            }

            @Override
            public void onError400(TagApplication.RestError error)
            {
                super.onError400(error);

                hideLoading();

                // The screen stays open with the typed text, so the user can try again.
                showToast("添加失败，请重试~");
            }

            @Override
            public void onNetworkError()
            {
                super.onNetworkError();

                hideLoading();

                showToast("添加失败，请重试~");
            }
        });
    }
}
