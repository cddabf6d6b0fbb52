/*
 * A compound view that inflates item_tag into itself and sets its icon and label from unprefixed
 * XML attributes. It keeps an integer value for callers.
 */
package com.lanvitra.tag.basic;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitra.tag.R;

//选购标签
public class BuyTag extends LinearLayout {

    /**
     * Read from the "value" attribute; it is 0 when the attribute is absent.
     */
    int value;
    ImageView imageView;
    TextView textView;

    public BuyTag(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.item_tag,
                this, //父组件
                true); //是否立即绑定

        imageView = (ImageView)findViewById(R.id.tag_image);
        textView = (TextView)findViewById(R.id.tag_name);

        //解析自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tag_item);

        // A null namespace means these attributes are read as plain, unprefixed names rather than
        // through the styled array above.
        value = attrs.getAttributeIntValue(null,"value",0);
        int image = attrs.getAttributeResourceValue(null,"image",0);
        imageView.setImageResource(image);

        String text = attrs.getAttributeValue(null,"text");
        textView.setText(text);

        a.recycle();
    }

    public int getValue(){
        return value;
    }

    /**
     * Returns the label as currently displayed, or null if item_tag had no tag_name view.
     */
    public String getName(){
        if (textView != null){
            return textView.getText().toString();
        }
        return null;
    }
}
