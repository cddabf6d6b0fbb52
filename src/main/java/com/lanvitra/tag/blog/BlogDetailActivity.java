/*
 * Shows one blog post loaded from the server by id, and lets the user comment or reply, like it,
 * follow its author, share it, complain about it and change which of their own products it
 * recommends. onCreate wires the list's scroll and click handlers, reads the blogId and
 * scrollToComment extras, starts the load and registers with EventBus. The load's success callback
 * builds the adapter and is the only place blog is assigned, so the other handlers depend on that
 * load having finished. The _comment field holds the reply target and is shared by the list click,
 * scroll and send handlers. The send, follow and add-product actions open LoginActivity instead
 * when User.me() is null.
 */
package com.lanvitra.tag.blog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.basic.Navigation;
import com.lanvitra.tag.blog.adapter.BlogDetailListAdapter;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.model.BlogComment;
import com.lanvitra.tag.model.Product;
import com.lanvitra.tag.model.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's listener, so follow, header, comment-header and product taps inside list
 * rows come back to the callbacks below.
 */
public class BlogDetailActivity extends BasicActivity implements BlogDetailListAdapter.BlogDetailListAdapterListener {

    Navigation navigation;
    ListView listView;

    /**
     * Parsed post, null until the load succeeds, then changed in place by the comment, like,
     * follow and product handlers.
     */
    Blog blog;
    /**
     * Taken from the blogId extra, 0 when the extra is absent, and used in the load and share
     * URLs.
     */
    long blogId;
    BlogDetailListAdapter adapter;

    ImageView iconLike;
    TextView textLike;

    EditText editText;
    View bottomToolView;
    View inputContainer;
    /**
     * From the scrollToComment extra; when true, the load callback scrolls down to the comments.
     */
    boolean scrollToComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_detail);

        navigation = (Navigation) findViewById(R.id.nav);
        bottomToolView = findViewById(R.id.bottom_tool);
        inputContainer = findViewById(R.id.input_container);
        iconLike = (ImageView) findViewById(R.id.icon_like);
        textLike = (TextView) findViewById(R.id.text_like);
        editText = (EditText) findViewById(R.id.comment);

        listView = (ListView) findViewById(R.id.blog_detail_list_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                Log.i("onScrollStateChanged:", scrollState + "");

                // Only a drag started by a finger reacts here; the fling and idle states are
                // ignored.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    if (editText.isFocused()) {
                        hideKeyboard();
                    }

                    // an empty input drops the reply target
                    String text = editText.getEditableText().toString();
                    if ((text == null || text.isEmpty())) {
                        _comment = null;
                        editText.setHint("输入评论...");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows come from the adapter as a BlogComment or as a String photo entry; any
                // other item type does nothing.
                Object object = adapterView.getItemAtPosition(position);
                Log.i("OnItemClick:", position + "");
                if (object instanceof BlogComment) {
                    BlogComment comment = (BlogComment)object;
                    String text = editText.getEditableText().toString();
                    // A tapped comment becomes the reply target only while the box is empty, so
                    // half-typed text keeps its current target.
                    if (text == null || text.isEmpty()) {
                        _comment = comment;
                        editText.setHint(String.format("回复%s:", _comment.getUser().getName()));
                        showKeyboard();
                    }
                } else if (object instanceof String) {
                    Intent intent = new Intent(BlogDetailActivity.this, BlogPhotoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("blog", blog);
                    intent.putExtras(bundle);
                    // The clicked list position is passed on as the page for BlogPhotoActivity.
                    intent.putExtra("page", position);
                    startActivity(intent);
                    if (editText.isFocused()) {
                        hideKeyboard();
                    }
                }
            }
        });

        blogId = getIntent().getLongExtra("blogId", 0);
        scrollToComment = getIntent().getBooleanExtra("scrollToComment", false);

        doRequestLoadBlog();

        // Pairs with unregister in onDestroy; onEvent below gets ProductSelectChanged posts while
        // the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showKeyboard() {
        // Swaps the bottom toolbar for the input row; hideKeyboard swaps them back.
        bottomToolView.setVisibility(View.GONE);
        inputContainer.setVisibility(View.VISIBLE);

        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Shows the keyboard whatever its current state, like hideKeyboard hides it.
        imm.showSoftInput(editText, 0);
    }

    /**
     * Focus is cleared before the keyboard is hidden so editText.isFocused() is false afterwards.
     */
    private void hideKeyboard() {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        bottomToolView.setVisibility(View.VISIBLE);
        inputContainer.setVisibility(View.GONE);
    }

    @Override
    public void doNavRightBtnClick(final View view) {
        super.doNavRightBtnClick(view);
        // The right navigation button opens the share panel.
        doMenu();
    }

    private void doRequestLoadBlog() {
        // Blog id 42 gives the host plus /v1/blog/detail/42.
        String method = String.format("/v1/blog/detail/%d",blogId);
        String url = getString(R.string.host) + method;

        TagApplication application = TagApplication.getInstance();
        this.showLoading();
        application.get(url, new LoadingListener() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                hideLoading();

                GsonBuilder gsonb = new GsonBuilder();
                // Dates in the response must match this pattern or fromJson fails to parse them.
                gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson = gsonb.create();
                TypeToken<Blog> typeToken = new TypeToken<Blog>() {
                };
                blog = gson.fromJson(response, typeToken.getType());

                // A new adapter is built on each load, and it is the one the later handlers
                // refresh.
                adapter = new BlogDetailListAdapter(BlogDetailActivity.this, blog);
                adapter.setBlogDetailListAdapterListener(BlogDetailActivity.this);
                listView.setAdapter(adapter);

                if (scrollToComment) {
                    // comments start after the header and the photos
                    final int firstPosition = blog.getPhotos().size() + 1;
                    final int lastPosition = adapter.getCount() - 1;

                    // Posted to the main looper to run 500 ms later, rather than straight after
                    // setAdapter.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            listView.smoothScrollToPosition(lastPosition, firstPosition);
                        }
                    }, 500);
                }

                // Sets the like icon and text color from the loaded liked flag.
                initLikeStatus();
            }
        });
    }

    private void doMenu() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        String title = blog.getTitle();
        oks.setTitle(title);
        // The share link leaves out the /v1 API prefix that the load request uses.
        String method = String.format("/blog/detail/%d",blogId);
        String url = getString(R.string.host) + method;
        oks.setTitleUrl(url);
        oks.setText(blog.getContent());
        // Needs a loaded blog with at least one photo, since the first photo is read as the share
        // image.
        String photo = blog.getPhotos().get(0);
        oks.setImageUrl(photo);
        oks.setUrl(url);
        oks.setComment(blog.getContent());
        oks.setSite("她格");
        oks.setSiteUrl("http://share-site.example");

        // custom complaint entry in the share panel
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_complaint);
        // The same bitmap serves as both logos passed for the custom entry.
        oks.setCustomerLogo(enableLogo, enableLogo, "投诉", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("onClick","complaint");
                doComplaint();
            }
        });

        oks.show(this);
    }

    private void doComplaint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("投诉理由");
        // The tapped index, 0 to 4 in this order, is what the server receives as reasonType, so
        // reordering the array changes the reported reason.
        String[] items = new String []{"色情","广告","骚扰","侵权","隐私"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which is an int widened to the long parameter; tapping the third item sends
                // reasonType 2.
                doRequestComplaintAdd(which);
            }
        });

        // Cancel only dismisses the dialog.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends blogId and the reason index; the toast is shown from the success callback.
     */
    private void doRequestComplaintAdd(long complaintId) {
        String url = getString(R.string.host) + "/v1/blog/complaint/add";
        TagApplication application = TagApplication.getInstance();

        Map<String,Object> params = new HashMap<String, Object>();
        params.put("blogId", blogId);
        params.put("reasonType", complaintId);

        application.post(url, params, new TagApplication.ServiceListener(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                showToast("投诉成功~");
            }
        });
    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Set before startActivity so the value is already in place when LoginActivity runs.
        TagApplication.getInstance().popActivity = BlogDetailActivity.class;

        startActivity(intent);
    }

    public void doBtnSendClick(View view) {
        User me = User.me();
        if (me == null) {
            toLogin();
        } else {
            String comment = editText.getEditableText().toString();
            Log.i("comment:", comment);

            // Empty text sends nothing; text made only of spaces is not empty and is sent.
            if (comment == null || comment.isEmpty()) {
                showToast("请输入评论");
            } else {
                Map<String,Object> params = new HashMap<String, Object>();
                params.put("blogId", blogId);

                // A reply puts the reply label and the target's name before the text and addresses
                // the target comment and its author; a top-level comment uses srcId 0 and
                // addresses the blog's author.
                if (_comment != null) {
                    params.put("comment", "回复" + _comment.getUser().getName() + ":" + comment);
                    params.put("srcId", _comment.getId());
                    params.put("toUserId", _comment.getUserId());
                } else {
                    params.put("srcId", 0);
                    params.put("toUserId", blog.getUserId());
                    params.put("comment", comment);
                }

                String url = getString(R.string.host) + "/v1/blog/comment/add";
                // The keyboard closes as the request starts, before any response arrives.
                hideKeyboard();

                TagApplication application = TagApplication.getInstance();
                this.showLoading();
                application.post(url, params, new LoadingListener() {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        hideLoading();

                        TypeToken<BlogComment> typeToken = new TypeToken<BlogComment>() {
                        };

                        Log.i("response:", response);

                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        BlogComment blogComment = gson.fromJson(response, typeToken.getType());

                        // The comment the server returns goes to index 0, the head of the list,
                        // and setBlog hands the updated post to the adapter.
                        blog.getComments().add(0, blogComment);
                        adapter.setBlog(blog);

                        showToast("评论成功~");
                        // Clearing _comment after success makes the next send a top-level comment
                        // again.
                        _comment = null;
                        editText.setText("");
                        editText.setHint("输入评论~");
                    }
                });
            }
        }
    }

    @Override
    public void onBtnFollowClick(BlogDetailListAdapter adapter, final User user) {
        User me = User.me();
        if (me == null) {
            toLogin();
        } else {
            // The choice follows blog.isFollowed(), not the user argument; the flag flips only in
            // each request's success callback.
            if (blog.isFollowed()) {
                doRequestUnFollow();
            } else {
                doRequestFollow();
            }
        }
    }

    @Override
    public void doHeaderClick(BlogDetailListAdapter adapter, User user) {
        Intent intent = new Intent(this, UserHomeActivity.class);
        // Both header callbacks open UserHomeActivity with a userId extra: the blog author here,
        // the commenter below.
        intent.putExtra("userId", user.getId());
        startActivity(intent);
    }

    @Override
    public void doCommentHeaderClick(BlogDetailListAdapter adapter, BlogComment blogComment) {
        Intent intent = new Intent(this, UserHomeActivity.class);
        intent.putExtra("userId", blogComment.getUserId());
        startActivity(intent);
    }

    @Override
    public void doProductClick(BlogDetailListAdapter adapter, Product product) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        // The whole product goes as a Serializable extra, while the more-products screen below
        // gets only the blog id.
        bundle.putSerializable("product", product);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void doProductMoreClick(BlogDetailListAdapter adapter, Blog blog) {
        Intent intent = new Intent(this, BlogProductActivity.class);
        intent.putExtra("blogId", blog.getId());
        startActivity(intent);
    }

    @Override
    public void doAddProductClick(BlogDetailListAdapter adapter, Blog blog) {
        User me = User.me();
        if (me == null) {
            toLogin();
        } else {
            Intent intent = new Intent(this, ProductPickActivity.class);

            // This Gson keeps only the date part, unlike the full timestamp pattern used when
            // parsing responses.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            // Only the current user's products already in this post are passed as preselected.
            List<Product> selectedProducts = myRecommendProducts(me.getId());
            String productJson = gson.toJson(selectedProducts);

            Log.i("productJson", productJson);
            intent.putExtra("selectedProducts", productJson);

            startActivity(intent);
        }
    }

    private List<Product> myRecommendProducts(long userId) {
        List<Product> list = new ArrayList<Product>();
        // A blog without a product list has none of anyone's.
        if (blog.getProducts() == null) {
            return list;
        }
        // Matching is by ownerId; for userId 5 and products owned by 5, 7 and 5, the first and
        // third are returned.
        for(Product product : blog.getProducts()) {
            if (product.getOwnerId() == userId) {
                list.add(product);
            }
        }

        return list;
    }

    public void doCommentClick(View view) {
        showKeyboard();
    }

    public void doLikeClick(View view) {
        // The flag and icon change before the request is sent, and the success callbacks below
        // leave them as they are.
        blog.setLiked(!blog.isLiked());
        initLikeStatus();

        if (blog.isLiked()) {
            doRequestLike(blog);
        } else {
            doRequestUnLike(blog);
        }
    }

    private void initLikeStatus() {
        if (blog.isLiked()) {
            iconLike.setImageResource(R.drawable.icon_like_focus);
            textLike.setTextColor(getResources().getColor(R.color.red));
        } else {
            iconLike.setImageResource(R.drawable.icon_like);
            textLike.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    private void doRequestLike(Blog blog) {
        // Like and unlike are both GET requests that differ only in the last path segment.
        String method = String.format("/v1/blog/%d/like",blog.getId());
        String url = getString(R.string.host) + method;

        TagApplication application = TagApplication.getInstance();
        application.get(url, new TagApplication.ServiceListener(){

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                Log.i("response", response);
            }
        });
    }

    private void doRequestUnLike(Blog blog) {
        String method = String.format("/v1/blog/%d/unlike",blog.getId());
        String url = getString(R.string.host) + method;

        TagApplication application = TagApplication.getInstance();
        application.get(url, new TagApplication.ServiceListener(){

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

            }
        });
    }

    private void doRequestUnFollow() {
        String method = String.format("/v1/user/unfollow/%d",blog.getUser().getId());
        String url = getString(R.string.host) + method;

        TagApplication application = TagApplication.getInstance();
        this.showLoading();
        // No params are sent; the author's id travels in the path.
        application.post(url, null, new LoadingListener(){

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                hideLoading();
                // The local flag and the list refresh change only on success.
                blog.setFollowed(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void doRequestFollow() {
        String method = String.format("/v1/user/follow/%d",blog.getUser().getId());
        String url = getString(R.string.host) + method;

        TagApplication application = TagApplication.getInstance();
        this.showLoading();
        application.post(url, null, new LoadingListener(){

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                hideLoading();

                blog.setFollowed(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void doRequestChangeBlogProducts(List<Product> products) {
        String url = getString(R.string.host) + "/v1/blog/change/products";
        TagApplication application = TagApplication.getInstance();

        Map<String,Object> params = new HashMap<String, Object>();
        params.put("blogId", blog.getId());

        // only the ids are sent
        List<Product> pIds = new ArrayList<Product>();
        for(Product product : products) {
            Product p = new Product();
            p.setId(product.getId());
            pIds.add(p);
        }

        Gson gson = new Gson();
        String productString = gson.toJson(pIds);
        // The list is sent as one JSON string value under products, not as separate parameters.
        params.put("products", productString);

        application.post(url, params, new TagApplication.ServiceListener(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }
        });
    }

    /**
     * Called by EventBus for ProductSelectChanged posts; does nothing when no user is logged in.
     */
    public void onEvent(EventBusClass.ProductSelectChanged obj){
        User me = User.me();
        if(me != null) {
          // Computed before the list changes, so it captures the previous selection.
          List<Product> myProducts = myRecommendProducts(me.getId());
          if (blog.getProducts() == null) {
              blog.setProducts(new ArrayList<Product>());
          }
          // removeAll matches by equals, and the removed entries are the same instances just read
          // from the list; for example, [A by 5, B by 7] with user 5 and selection [C, D] becomes
          // [B, C, D].
          blog.getProducts().removeAll(myProducts);
          blog.getProducts().addAll(obj.selectedProducts);
          adapter.notifyDataSetChanged();

          // The server gets only the new selection, not the whole product list.
          doRequestChangeBlogProducts(obj.selectedProducts);
        }
    }

    /**
     * Comment being replied to; null means a new comment goes to the blog's author, and it is
     * cleared after a successful send or a touch scroll with an empty box.
     */
    BlogComment _comment;
}
