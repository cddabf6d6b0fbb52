/*
 * Shows the tag-picking screen and, when a tag view is tapped, opens the topic list for that tag,
 * passing its name and value as the tagName and tagId extras that ActivityTopicByTag reads.
 */
package com.lanvitra.tag.buy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.BuyTag;

public class ActivityBuy extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
    }

    public void doTagClick(View view) {
        // The cast requires that this click handler is wired only to BuyTag views.
        BuyTag buyTag = (BuyTag) view;
        Log.i("doTagClick", "" + buyTag.getValue());
        Intent intent = new Intent(this, ActivityTopicByTag.class);
        intent.putExtra("tagName", buyTag.getName());
        intent.putExtra("tagId", buyTag.getValue());
        startActivity(intent);
    }
}
