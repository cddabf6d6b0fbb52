/*
 * Shows the app's name and its installed version name on one screen.
 */
package com.lanvitra.tag.me;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.BasicActivity;

/**
 * The app's name and version.
 */
public class AboutActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.name)).setText(R.string.app_name);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail; if it does, the label
            // reads just "版本 ".
            version = "";
        }
        ((TextView) findViewById(R.id.version)).setText("版本 " + version);
    }
}
