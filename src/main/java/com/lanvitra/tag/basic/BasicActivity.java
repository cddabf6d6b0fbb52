package com.lanvitra.tag.basic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanvitra.tag.TagApplication;

/**
 * Base of every screen: the loading dialog, toasts, full screen, and the Navigation bar's buttons,
 * which layouts bind with android:onClick.
 */
public class BasicActivity extends Activity {

    private ProgressDialog loadingDialog;

    /**
     * Safe to call again while showing and from any thread; the user can cancel it.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(BasicActivity.this);
                    loadingDialog.setMessage("加载中…");
                    loadingDialog.setCancelable(true);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Safe to call when nothing is showing, twice, after finish() and from any thread.
     */
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must run before setContentView.
     */
    public void fullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The Navigation's right text or image; screens with an action there override it.
     */
    public void doNavRightBtnClick(View view) {
    }

    /**
     * The Navigation's back area.
     */
    public void doNavBackBtnClick(View view) {
        finish();
    }

    /**
     * A request's listener that hides the loading dialog when the request fails.
     */
    public class LoadingListener extends TagApplication.ServiceListener {
        @Override
        public void onError400(TagApplication.RestError error) {
            super.onError400(error);
            hideLoading();
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();
            hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
