/*
 * Starts the main screen and checks that the tab bar and its topic tab are both visible as soon as
 * the activity is up.
 */
package com.lanvitra.tag;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void startsWithItsTabBar() {
        MainActivity activity = start(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_topic).getVisibility());
    }
}
