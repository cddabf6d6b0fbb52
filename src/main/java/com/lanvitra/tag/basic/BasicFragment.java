/*
 * Base for the tab fragments; MainActivity calls toMe whenever a fragment's tab is chosen, and
 * here it does nothing.
 */
package com.lanvitra.tag.basic;

import android.app.Fragment;

public class BasicFragment extends Fragment{

    public void toMe(){
        //空实现
    }
}
