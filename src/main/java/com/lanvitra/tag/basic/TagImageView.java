/*
 * An ImageView that sizes its height from its width using a height-to-width ratio. The ratio comes
 * from an XML attribute or from ImageUtils.getHRatio on the image URL. Setting a URL updates the
 * ratio and calls requestLayout, so onMeasure runs again with the new value.
 */
package com.lanvitra.tag.basic;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.utils.ImageUtils;
import com.squareup.picasso.Picasso;

public class TagImageView extends ImageView {


    /**
     * A value of 0 means no ratio is known, and onMeasure falls back to normal ImageView
     * measuring.
     */
    private double mHeightRatio; //高宽比率

    /**
     * 自定义属性的获取,就需要多一个参数，AttributeSet attrs
     * @param context
     * @param attrs
     */
    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //解析自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tag_image);

        mHeightRatio = a.getFloat(0,0.0f); //默认为0

        a.recycle();
    }

    public void setImageURL(String url){

        // This overload always replaces the ratio, even one set in XML.
        mHeightRatio = ImageUtils.getHRatio(url);
        Log.i("setImageURL:",url);

        Picasso.with(getContext())
                .load(url)
                .placeholder(R.drawable.tag_text_gray)
                .into(this);
        // Forces a new measure pass so the height follows the ratio for this URL.
        requestLayout(); //重新布局
    }

    public void setImageURL(String url,long placeholderImageResID){
        // These overloads fill in the ratio only when none is set yet, so an XML or earlier value
        // is kept.
        if (mHeightRatio == 0.0){
            mHeightRatio = ImageUtils.getHRatio(url);
        }
        requestLayout(); //重新布局
    }

    public void setImageURL(String url,long placeholderImageResID,long errorImageResID){
        if (mHeightRatio == 0.0){
            mHeightRatio = ImageUtils.getHRatio(url);
        }
        requestLayout(); //重新布局
    }

    /**
     * 计算尺寸
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //根据HRatio调整大小
        Log.i("onMeasure:",mHeightRatio+"");
        if (mHeightRatio > 0.0){
            int WIDTH = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 400 with a ratio of 0.75 gives a height of 300, whatever the
            // height spec says.
            int HEIGHT = (int) (WIDTH * mHeightRatio);
            Log.i("height:",HEIGHT+"");
            Log.i("width:",WIDTH+"");
            setMeasuredDimension(WIDTH,HEIGHT);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
