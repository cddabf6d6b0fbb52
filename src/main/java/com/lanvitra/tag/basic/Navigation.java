/*
 * A title bar that inflates the navigation layout into itself and configures it from unprefixed
 * XML attributes. These attributes are hideLeft, hideRight, title, rightText and rightImage. After
 * construction, only the title can be changed, through setTitle.
 */
package com.lanvitra.tag.basic;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitra.tag.R;

//导航条
public class Navigation extends RelativeLayout {

    TextView titleTextView;
    TextView rightTextView;
    ImageView leftImageView;
    ImageView rightImageView;

    public Navigation(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.navigation,
                this, //父组件
                true); //是否立即绑定

        leftImageView = (ImageView)findViewById(R.id.nav_left);
        titleTextView = (TextView)findViewById(R.id.nav_title);
        rightTextView = (TextView)findViewById(R.id.nav_right);
        rightImageView = (ImageView)findViewById(R.id.nav_right_image);

        //解析自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.navigation);

        // hideLeft hides both the back layout and the left icon; INVISIBLE keeps their space, so
        // the title does not shift.
        boolean hideLeft = attrs.getAttributeBooleanValue(null,"hideLeft",false);
        if (hideLeft){
            findViewById(R.id.nav_back_layout).setVisibility(View.INVISIBLE);
            leftImageView.setVisibility(View.INVISIBLE);
        }

        // hideRight hides both right-side views, but the rightImage step below can show the image
        // again.
        boolean hideRight = attrs.getAttributeBooleanValue(null,"hideRight",false);
        if (hideRight){
            rightTextView.setVisibility(View.INVISIBLE);
            rightImageView.setVisibility(View.INVISIBLE);
        }

        String title = attrs.getAttributeValue(null, "title");
        // A missing title becomes an empty string, so the layout's own placeholder text never
        // shows.
        if (title == null)title = "";
        titleTextView.setText(title);

        //右侧文字，存在显示，不存在的话隐藏
        String rightText = attrs.getAttributeValue(null, "rightText");
        // A rightText only sets the text and never makes the view visible, so hideRight still wins
        // for the text; a missing or empty value hides it.
        if(rightText != null && !rightText.isEmpty()){
            rightTextView.setText(rightText);
        }else{
            rightTextView.setVisibility(View.INVISIBLE);
        }

        // Any rightImage resource id above 0 makes the image VISIBLE, overriding hideRight; a
        // missing attribute yields 0 and hides it.
        int rightImage = attrs.getAttributeResourceValue(null,"rightImage",0);
        if (rightImage > 0){
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setImageResource(rightImage);
        }else{
            rightImageView.setVisibility(View.INVISIBLE);
        }

        a.recycle();


    }

    public void setTitle(String title){
        titleTextView.setText(title);
    }
}
