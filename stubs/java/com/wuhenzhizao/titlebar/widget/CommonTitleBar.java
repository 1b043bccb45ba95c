// Stand-in for the CommonTitleBar library (not served): a bar with a back button, a centre title and
// a right text, read from the attributes titleBarTitle and rightText; the listener reports its taps.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Unlike the real title bar, which takes its layout types, colours and texts from many attributes,
 * this one reads only the title and the right text, so any other attribute set in XML has no
 * effect.
 */
public class CommonTitleBar extends RelativeLayout {
    public static final int ACTION_LEFT_BUTTON = 2;
    public static final int ACTION_RIGHT_TEXT = 3;

    public interface OnTitleBarListener {
        void onClicked(android.view.View v, int action, String extra);
    }

    private final ImageButton leftImageButton;
    private final TextView centerTextView;
    private final TextView rightTextView;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        leftImageButton = new ImageButton(context);
        leftImageButton.setImageResource(android.R.drawable.ic_media_previous);
        leftImageButton.setContentDescription("返回");
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_START);
        addView(leftImageButton, lp);
        centerTextView = new TextView(context);
        centerTextView.setTextColor(Color.BLACK);
        centerTextView.setTextSize(17);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(centerTextView, lp);
        rightTextView = new TextView(context);
        rightTextView.setTextColor(Color.DKGRAY);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(24, 0, 24, 0);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_END);
        addView(rightTextView, lp);
        int[] wanted = {context.getResources().getIdentifier("titleBarTitle", "attr", context.getPackageName()),
                context.getResources().getIdentifier("rightText", "attr", context.getPackageName())};
        if (attrs != null && wanted[0] != 0 && wanted[1] != 0) {
            java.util.Arrays.sort(wanted);
            TypedArray a = context.obtainStyledAttributes(attrs, wanted);
            for (int i = 0; i < wanted.length; i++) {
                String name = getResources().getResourceEntryName(wanted[i]);
                (name.equals("titleBarTitle") ? centerTextView : rightTextView).setText(a.getString(i));
            }
            a.recycle();
        }
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setListener(OnTitleBarListener listener) {
        leftImageButton.setOnClickListener(v -> listener.onClicked(v, ACTION_LEFT_BUTTON, null));
        rightTextView.setOnClickListener(v -> listener.onClicked(v, ACTION_RIGHT_TEXT, null));
    }
}
