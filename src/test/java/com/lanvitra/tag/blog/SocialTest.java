/*
 * Covers user homes, following and fan lists, comment messages and badges, with the logged-in user
 * looking at user 3. Each follow or unfollow made in the UI is checked through the backend's home
 * endpoint or a list, and later steps reuse screens opened earlier, such as the home whose labels
 * are tapped again. BackendServer.start() is called in the middle of two tests, after which follow
 * requests are refused and the tests wait for their dialogs to close.
 */
package com.lanvitra.tag.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitra.tag.AppTest;
import com.lanvitra.tag.MainActivity;
import com.lanvitra.tag.R;
import com.lanvitra.tag.blog.comp.UserHomeBlogListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

public class SocialTest extends AppTest {

    @Test
    public void aUserHomeShowsCountsBlogsFollowingAndFans() throws Exception {
        loginAs("13800000005");
        // User 3's home, whose name, follow count and fan count come from the backend.
        UserHomeActivity home = start(UserHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class).putExtra("userId", 3L));
        waitFor("the home", () -> "Lily".equals(text(home.findViewById(R.id.name))));
        assertEquals("关注 1", text(home.findViewById(R.id.person)));
        assertEquals("粉丝: 2", text(home.findViewById(R.id.fan)));
        ListView blogs = ((UserHomeBlogListView) home.findViewById(R.id.blog_list_view)).getRefreshableView();
        // Five rows: three blogs by user 3 and two other list rows; row 1 opens blog 10.
        waitFor("Lily's blogs", () -> blogs.getAdapter() != null && blogs.getAdapter().getCount() == 3 + 2);
        clickRow(blogs, 1);
        assertEquals(10L, nextIntent(BlogDetailActivity.class).getLongExtra("blogId", 0));

        // The logged-in user already follows user 3, so the button reads as followed and asks for
        // confirmation before unfollowing.
        tap(home, "已关注");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the unfollow", () -> "关注".equals(text(home.findViewById(R.id.btn_follow))));
        assertTrue(call("GET", "/v1/user/home/3", null, tokenOf("13800000005")).contains("\"followed\":false"));

        tap(home, "关注 1");
        PersonActivity persons = next(PersonActivity.class);
        // The first person in the following list is followed from here and then opened, leading to
        // user 1's home.
        ListView following = pullList(persons, 1);
        following.getChildAt(1).findViewById(R.id.btn_follow).performClick();
        waitFor("the follow", () -> "已关注".equals(text(following.getChildAt(1).findViewById(R.id.btn_follow))));
        clickRow(following, 1);
        assertEquals(1L, nextIntent(UserHomeActivity.class).getLongExtra("userId", 0));

        tap(home, "粉丝: 2");
        FanActivity fans = next(FanActivity.class);
        ListView fanList = pullList(fans, 1);
        // Following the fan Coco marks user 4 as followed on that user's home.
        assertEquals("Coco", text(fanList.getChildAt(1).findViewById(R.id.name)));
        fanList.getChildAt(1).findViewById(R.id.btn_follow).performClick();
        waitFor("the follow", () -> "已关注".equals(text(fanList.getChildAt(1).findViewById(R.id.btn_follow))));
        assertTrue(call("GET", "/v1/user/home/4", null, tokenOf("13800000005")).contains("\"followed\":true"));
    }

    @Test
    public void failedPagesAreAskedAgainAndRefusedFollowsEndTheirLoading() throws Exception {
        // The same session serves the home, fan and following screens until the backend is
        // restarted below.
        loginAs("13800000005");
        UserHomeActivity home = start(UserHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class).putExtra("userId", 3L));
        UserHomeBlogListView blogList = (UserHomeBlogListView) home.findViewById(R.id.blog_list_view);
        ListView blogs = blogList.getRefreshableView();
        waitFor("Lily's blogs", () -> blogs.getAdapter() != null && blogs.getAdapter().getCount() == 3 + 2);
        // The second page of user 3's blogs is asked from offset 10.
        pullUpFailsThenAsksAgain(blogList, "/v1/blog/by/user/3/10/10");
        // a failed reload leaves the list empty, and the list is told so
        reloadWhileDown(blogList, "/v1/blog/by/user/3/0/10");
        // Two rows remain, none of them a blog.
        assertEquals(2, blogs.getAdapter().getCount());

        tap(home, "粉丝: 2");
        FanActivity fans = next(FanActivity.class);
        // The fan list pages by 20, so its next page is asked from offset 20.
        ListView fanList = pullList(fans, 2);
        pullUpFailsThenAsksAgain((PullToRefreshListView) fans.findViewById(R.id.list_view), "/v1/user/3/fans/20/20");
        tap(home, "关注 1");
        PersonActivity persons = next(PersonActivity.class);
        ListView following = pullList(persons, 1);

        // the backend forgets the session, so each follow is refused and its loading ends
        BackendServer.start();
        // Each refused request must still close its dialog: the unfollow on the home, a fan's
        // follow and a followed person's follow.
        tap(home, "已关注");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the refused unfollow", () -> !dialog().isShowing());
        fanList.getChildAt(2).findViewById(R.id.btn_follow).performClick();
        waitFor("the refused follow of a fan", () -> !dialog().isShowing());
        following.getChildAt(1).findViewById(R.id.btn_follow).performClick();
        waitFor("the refused follow", () -> !dialog().isShowing());
    }

    @Test
    public void messagesLeadToCommentsToMeAndAReplyTheOtherUserSees() throws Exception {
        loginAs("13800000005");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_blog).performClick();
        // The bell badge starts at 2, and the first message row counts one comment.
        waitFor("the badge", () -> "2".equals(text(main.findViewById(R.id.badge_count))));
        main.findViewById(R.id.btn_bell).performClick();
        MessageActivity messages = next(MessageActivity.class);
        ListView rows = (ListView) messages.findViewById(R.id.list_view);
        assertEquals("1", text(rows.getChildAt(0).findViewById(R.id.count)));

        clickRow(rows, 0);
        CommentToMeActivity toMe = next(CommentToMeActivity.class);
        ListView comments = pullList(toMe, 1);
        assertEquals("欢迎~", text(comments.getChildAt(1).findViewById(R.id.comment)));
        pullUpFailsThenAsksAgain((PullToRefreshListView) toMe.findViewById(R.id.list_view), "/v1/blog/comment/to/me/10/10");
        // Opening the comments to the user marks them read: the row's count hides and the badge
        // falls from 2 to 1.
        waitFor("the read comments", () -> rows.getChildAt(0).findViewById(R.id.count).getVisibility() == View.INVISIBLE);
        assertEquals("1", text(main.findViewById(R.id.badge_count)));

        comments.getChildAt(1).findViewById(R.id.btn_rep).performClick();
        RepCommentActivity reply = next(RepCommentActivity.class);
        // An empty reply is refused with a toast before any request.
        tap(reply, "发送");
        assertEquals("请输入评论", toast());
        ((EditText) reply.findViewById(R.id.comment)).setText("谢谢");
        tap(reply, "发送");
        waitFor("the reply", reply::isFinishing);
        assertEquals("评论成功~", toast());
        // The reply reaches user 3's comments, prefixed with the replied author's name.
        assertTrue(call("GET", "/v1/blog/comment/to/me/0/10", null, tokenOf("13800000003")).contains("回复Lily:谢谢"));
    }

    @Test
    public void myNewFansAreFollowedBackAndTheBadgesGo() throws Exception {
        loginAs("13800000005");
        MainActivity main = start(MainActivity.class);
        // The blog tab badge reads 2 at start; opening the fan list clears one of them, dropping
        // it to 1.
        waitFor("the tab badge", () -> "2".equals(text(main.findViewById(R.id.blog_badge_count))));
        main.findViewById(R.id.tab_me).performClick();
        ListView me = (ListView) main.findViewById(R.id.setting_list_view);
        // The header row of the me tab shows one fan.
        waitFor("the fan count", () -> me.getChildCount() > 0 && "粉丝 1".equals(text(me.getChildAt(0).findViewById(R.id.fan))));
        me.getChildAt(0).findViewById(R.id.fan).performClick();

        MyFanActivity fans = next(MyFanActivity.class);
        ListView list = pullList(fans, 1);
        assertEquals("阿杰", text(list.getChildAt(1).findViewById(R.id.name)));
        waitFor("the cleared fan badge", () -> "1".equals(text(main.findViewById(R.id.blog_badge_count))));
        list.getChildAt(1).findViewById(R.id.btn_follow).performClick();
        waitFor("the follow back", () -> "已关注".equals(text(list.getChildAt(1).findViewById(R.id.btn_follow))));

        String lily = tokenOf("13800000003");
        // Two comments from user 3 to user 5 on blog 5 raise the badge by two, to 3, once
        // MainActivity returns to the front.
        call("POST", "/v1/blog/comment/add", "blogId=5&comment=hi&srcId=0&toUserId=5", lily);
        call("POST", "/v1/blog/comment/add", "blogId=5&comment=again&srcId=0&toUserId=5", lily);
        toFront(main);
        waitFor("the new comments' badge", () -> "3".equals(text(main.findViewById(R.id.blog_badge_count))));
        assertEquals(View.VISIBLE, main.findViewById(R.id.blog_badge_count).getVisibility());

        // the backend forgets the session: the refused unfollow ends its loading
        BackendServer.start();
        // Clicking the followed button asks to unfollow; with the session gone the request is
        // refused and the dialog must still close.
        list.getChildAt(1).findViewById(R.id.btn_follow).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the refused unfollow", () -> !dialog().isShowing());
    }
}
