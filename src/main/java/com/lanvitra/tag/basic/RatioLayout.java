/*
 * A LinearLayout whose height follows its width through a ratio attribute. It forces every child
 * to one square size computed from that width, ratio and spacing.
 */
package com.lanvitra.tag.basic;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvitra.tag.R;
import com.lanvitra.tag.utils.DensityUtils;

public class RatioLayout extends LinearLayout{

    /**
     * Width divided by height; it comes from the first styleable attribute and defaults to 1,
     * which makes the layout square.
     */
    private float ratio; //校准比率
    private float spaceDP; //间距

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ratio_layout);

        // Indexes 0 and 1 follow the attribute order declared in the ratio_layout styleable.
        ratio = a.getFloat(0, 1.0f);
        spaceDP = a.getDimension(1,0.0f);
        a.recycle();
    }

    /**
     *  measure计算自身大小
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //得到宽高,然后计算设置
        int WIDTH = View.MeasureSpec.getSize(widthMeasureSpec);
        // Uses only the width spec's size; for example, a width of 600 with a ratio of 2.0 gives a
        // height of 300.
        int HEIGHT = (int) (WIDTH / ratio);
        //设置自定义的宽和高
        setMeasuredDimension(WIDTH, HEIGHT);//调用该函数设置视图的宽高

        //获取子组件
        long N = getChildCount();

        long space = DensityUtils.dip2px(getContext(), spaceDP);

        //计算2个子组件的宽高
        int w = (int) ((WIDTH - spaceDP * 3.0f) / ratio);
        int h = w;
        for (int i=0;i<N;i++){
            View child = getChildAt(i);
            //设置
            int childWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            child.measure(childWidthSpec,childHeightSpec);
        }
    }
}
