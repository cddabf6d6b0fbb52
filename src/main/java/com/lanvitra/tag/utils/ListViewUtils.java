/*
 * Sets a ListView's height to the total measured height of every adapter row, capped at maxHeight,
 * and sets its width to match the parent.
 */
package com.lanvitra.tag.utils;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

public class ListViewUtils {

    public static void adjustListViewHeight(ListView listView,long maxHeight) {
        Log.i("adjustListViewHeight:",""+maxHeight);
        // Expects the list to already have an adapter and layout params. Every row is built fresh
        // through getView with no convert view.
        Adapter adapter = listView.getAdapter();
        long listViewHeight = 0;

        int adaptCount = adapter.getCount();
        for(int i=0;i<adaptCount;i++) {
            View temp = adapter.getView(i,null,listView);
            // A value of 0 is an UNSPECIFIED measure spec on both axes, so each row reports its
            // natural size.
            temp.measure(0,0);
            listViewHeight += temp.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        Log.i("listViewHeight:",""+listViewHeight);

        // Rows totalling 900 with a cap of 600 set the height to 600.
        if (listViewHeight>maxHeight){
            listViewHeight = maxHeight;
        }

        layoutParams.height = (int)listViewHeight;

        listView.setLayoutParams(layoutParams);
    }

}
