/*
 * Fragment that shows the show grid and opens a ShowDetailActivity for the tapped show, passing
 * the show as the "show" extra. The grid's first load is started through toMe.
 */
package com.lanvitra.tag.show;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.BasicFragment;
import com.lanvitra.tag.model.GirlShow;

public class ShowFragment extends BasicFragment {

    ShowGridView showGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ShowFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_show, null);
        showGridView = (ShowGridView) view.findViewById(R.id.show_grid);
        showGridView.setOnShowListener(new ShowGridView.OnShowGridViewListener() {
            @Override
            public void onClick(ShowGridView gridView, GirlShow show) {
                Intent intent = new Intent(getActivity(), ShowDetailActivity.class);
                intent.putExtra("show", show);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void toMe() {
        // The grid's toMe runs 500 ms later through a Handler on the calling thread's looper. By
        // then showGridView must already have been set by onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showGridView.toMe();
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("ShowFragment","onResume");

    }
}
