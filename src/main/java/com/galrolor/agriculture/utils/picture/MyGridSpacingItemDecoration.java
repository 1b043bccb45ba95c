package com.galrolor.agriculture.utils.picture;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 调整网格条目上下左右的间距
 */

public class MyGridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing_start_end;
    private int spacing_top_bottom;
    private boolean includeEdge;

    /**
     * @param spanCount        列数
     * @param spacing_start_end 左右间距
     * @param spacing_top_bottom 上下间距
     * @param includeEdge 第一个和最后一个
     */
    public MyGridSpacingItemDecoration(int spanCount, int spacing_start_end, int spacing_top_bottom, boolean includeEdge) {
        // spanCount must be greater than zero because getItemOffsets divides by it.
        this.spanCount = spanCount;
        this.spacing_start_end = spacing_start_end;
        this.spacing_top_bottom = spacing_top_bottom;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        // Multiplying before dividing keeps integer rounding small. With spanCount 3 and spacing
        // 30 and edges included, left/right are 30/10, 20/20 and 10/30. Every gap is then 30,
        // outer edges included.
        if (includeEdge) {
            outRect.left = spacing_start_end - column * spacing_start_end / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing_start_end / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            outRect.bottom = spacing_top_bottom;
        } else {
            // With spanCount 3 and spacing 30 and no edges, left/right are 0/20, 10/10 and 20/0.
            // Inner gaps stay 30 and outer edges are 0.
            outRect.left = column * spacing_start_end / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing_start_end - (column + 1) * spacing_start_end / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            outRect.bottom = spacing_top_bottom;
        }
    }
}
