// Stand-in for EasyNavigationBar (not served): the fragments above a row of tabs (icon and title);
// tapping a tab asks the listener, then shows that tab's fragment and hides the others.
package com.next.easynavigation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real bar, which pages its fragments in a ViewPager, this one adds each fragment to a
 * single container the first time it is selected, then shows it and hides the others, so there is
 * no swiping between pages.
 */
public class EasyNavigationBar extends LinearLayout {
    public interface OnTabClickListener {
        boolean onTabSelectEvent(View view, int position);

        boolean onTabReSelectEvent(View view, int position);
    }

    private final FrameLayout container;
    private final LinearLayout tabBar;
    private String[] titles = new String[0];
    private int[] normalIcons = new int[0];
    private int[] selectIcons = new int[0];
    private int height = 49;
    private int textSize = 12;
    private int normalColor = 0xff222222;
    private int selectColor = 0xffffa200;
    private OnTabClickListener listener;
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentManager manager;
    private int current = -1;

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        container.setId(View.generateViewId());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabBar = new LinearLayout(context);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EasyNavigationBar titleItems(String[] titles) {
        this.titles = titles;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] icons) {
        normalIcons = icons;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] icons) {
        selectIcons = icons;
        return this;
    }

    /**
     * Ignored here, while the real bar uses it to allow or block swiping between pages.
     */
    public EasyNavigationBar canScroll(boolean canScroll) {
        return this;
    }

    public EasyNavigationBar navigationHeight(int dp) {
        height = dp;
        return this;
    }

    public EasyNavigationBar tabTextSize(int sp) {
        textSize = sp;
        return this;
    }

    public EasyNavigationBar normalTextColor(int color) {
        normalColor = color;
        return this;
    }

    public EasyNavigationBar selectTextColor(int color) {
        selectColor = color;
        return this;
    }

    public EasyNavigationBar setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragments) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager manager) {
        this.manager = manager;
        return this;
    }

    public void build() {
        tabBar.removeAllViews();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(textSize);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (position == current) {
                    if (listener != null) listener.onTabReSelectEvent(v, position);
                } else if (listener == null || !listener.onTabSelectEvent(v, position)) {
                    select(position);
                }
            });
            tabBar.addView(tab, new LayoutParams(0, px, 1));
        }
        select(0);
    }

    /** The tab views, left to right. */
    public View getTab(int position) {
        return tabBar.getChildAt(position);
    }

    public int getCurrentItem() {
        return current;
    }

    private void select(int position) {
        FragmentTransaction tx = manager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (i == position) {
                if (!f.isAdded()) tx.add(container.getId(), f);
                tx.show(f);
            } else if (f.isAdded()) {
                tx.hide(f);
            }
        }
        tx.commitNowAllowingStateLoss();
        current = position;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            TextView tab = (TextView) tabBar.getChildAt(i);
            boolean on = i == position;
            tab.setTextColor(on ? selectColor : normalColor);
            int[] icons = on ? selectIcons : normalIcons;
            if (i < icons.length) tab.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
        }
    }
}
