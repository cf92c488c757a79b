/*
 * Builds a white settings-style row in code: an optional left icon, an optional grey title, and on
 * the right either an icon or a grey text. The icons and texts come from the MenuItemWidget
 * styleable attributes read in the three-argument constructor before init() adds the children. A
 * tap anywhere on the row is forwarded to the OnMenuClickListener the caller sets.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;

public class MenuItemWidget extends RelativeLayout {
    private int leftImage;
    private int rightImage;
    private String title;

    private String rightText;
    private TextView right_tv;

    private OnMenuClickListener mMenuListener;

    public MenuItemWidget(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        // Attributes must be read before init(), since init decides from leftImage, title,
        // rightImage and rightText which children to add; a missing resource ID reads as 0,
        // meaning no icon.
        TypedArray typeArray = context.obtainStyledAttributes(attrs,
                R.styleable.MenuItemWidget, defStyle, 0);
        leftImage = typeArray.getResourceId(R.styleable.MenuItemWidget_leftImage, 0);
        title = typeArray.getString(R.styleable.MenuItemWidget_titleText);
        rightImage = typeArray.getResourceId(R.styleable.MenuItemWidget_rightImage, 0);
        rightText = typeArray.getString(R.styleable.MenuItemWidget_rightText);
        // The TypedArray is recycled right after the last read so the framework can reuse it.
        typeArray.recycle();
        init(context);
    }

    public MenuItemWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Without attributes every field keeps its default, so init adds only an empty right TextView
     * and the click handler.
     */
    public MenuItemWidget(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.rgb(255, 255, 255));
        final LayoutParams params = new LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        if (leftImage != 0) {
            ImageView left_image = new ImageView(context);
            // The fixed ID 1001 is what the title's RIGHT_OF rule refers to.
            left_image.setId(1001);
            left_image.setAdjustViewBounds(true);
            left_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            left_image.setImageResource(leftImage);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // setMargins takes pixels, so these offsets are not scaled for screen density.
            params.setMargins(20, 0, 0, 0);
            addView(left_image, params);
        }
        if (title != null && title.length() > 0) {
            TextView title_tv = new TextView(context);
            title_tv.setText(title);
            // TextView.setTextSize(float) reads 16 as scaled pixels (sp).
            title_tv.setTextSize(16);
            title_tv.setTextColor(Color.rgb(127, 127, 127));
            LayoutParams params1 = new LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // Places the title just right of the view with ID 1001, 26 px after it, centred
            // vertically.
            params1.addRule(RelativeLayout.RIGHT_OF, 1001);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            params1.setMargins(26, 0, 0, 0);
            addView(title_tv, params1);
        }
        if (rightImage != 0) {
            ImageView right_image = new ImageView(context);
            right_image.setAdjustViewBounds(true);
            right_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            right_image.setImageResource(rightImage);
            LayoutParams params1 = new LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            params1.setMargins(0, 0, 10, 0);
            addView(right_image, params1);
        } else {
            // Text variant of the right side; rightText may be null, leaving the view empty until
            // setRightText is called.
            right_tv = new TextView(context);
            right_tv.setText(rightText);
            right_tv.setTextSize(14);
            right_tv.setTextColor(Color.rgb(127, 127, 127));
            LayoutParams params1 = new LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            params1.setMargins(0, 0, 10, 0);
            addView(right_tv, params1);
        }
        // The row forwards every tap to mMenuListener, so setOnMenuClickListener is expected to be
        // called before the row can be tapped.
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mMenuListener.onMenuClick(v);
            }
        });
    }

    /**
     * right_tv exists only when no right icon was configured, so on icon rows this call does
     * nothing.
     */
    public void setRightText(String text) {
        if (right_tv != null) {
            right_tv.setText(text);
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener menuListener) {
        mMenuListener = menuListener;
    }

    public interface OnMenuClickListener {
        void onMenuClick(View v);
    }
}
