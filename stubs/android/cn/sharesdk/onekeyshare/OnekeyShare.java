/*
 * Stand-in, written for this project, for ShareSDK's one-key share panel. Nothing is sent to a
 * platform: show opens a dialog with what would be shared and the custom entries.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {
    private String title;
    private String text;
    private String url;
    private final List<String> labels = new ArrayList<>();
    private final List<View.OnClickListener> listeners = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
        labels.add(label);
        listeners.add(listener);
    }

    /**
     * The text and the link, then one row per custom entry; a tap on a row closes the dialog and
     * runs its listener.
     */
    public void show(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 16, 32, 16);
        TextView textView = new TextView(context);
        textView.setText(text);
        layout.addView(textView);
        TextView urlView = new TextView(context);
        urlView.setText(url);
        layout.addView(urlView);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(layout).create();
        for (int i = 0; i < labels.size(); i++) {
            final View.OnClickListener listener = listeners.get(i);
            TextView item = new TextView(context);
            item.setText(labels.get(i));
            item.setPadding(0, 24, 0, 24);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onClick(v);
                }
            });
            layout.addView(item);
        }
        dialog.show();
    }
}
