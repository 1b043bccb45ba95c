// Stand-in for ConvenientBanner (not served): pages side by side in a horizontal list that snaps to
// one page, with a row of indicator dots; reports the page shown to the listener.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
    private final RecyclerView pages;
    private final LinearLayout dots;
    private final List<Object> data = new ArrayList<>();
    private int[] indicator;
    private int current;
    private OnPageChangeListener listener;

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new RecyclerView(context);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pages.setLayoutManager(manager);
        new PagerSnapHelper().attachToRecyclerView(pages);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL));
        pages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (listener != null) listener.onScrollStateChanged(view, newState);
                int shown = manager.findFirstCompletelyVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && shown >= 0 && shown != current) select(shown);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (listener != null) listener.onScrolled(view, dx, dy);
            }
        });
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator creator, List datas) {
        data.clear();
        data.addAll(datas);
        current = 0;
        pages.setAdapter(new RecyclerView.Adapter<Holder>() {
            @NonNull
            @Override
            public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return creator.createHolder(view);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onBindViewHolder(@NonNull Holder holder, int position) {
                holder.updateUI(data.get(position));
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        });
        drawDots();
        return this;
    }

    public ConvenientBanner<T> setPageIndicator(int[] drawables) {
        indicator = drawables;
        drawDots();
        return this;
    }

    /**
     * The flag is ignored in this stub, which never wraps from the last page back to the first,
     * unlike ConvenientBanner, whose loop mode does.
     */
    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        return this;
    }

    public ConvenientBanner<T> setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows page [index], as a swipe does. */
    public void setCurrentItem(int index) {
        pages.scrollToPosition(index);
        select(index);
    }

    private void select(int index) {
        current = index;
        drawDots();
        if (listener != null) listener.onPageSelected(index);
    }

    private void drawDots() {
        dots.removeAllViews();
        if (indicator == null || indicator.length < 2) return;
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(indicator[i == current ? 1 : 0]);
            dot.setPadding(6, 6, 6, 6);
            dots.addView(dot);
        }
    }
}
