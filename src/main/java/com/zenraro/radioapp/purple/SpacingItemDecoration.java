/*
 * Splits each gap between spanCount columns over its two neighbours. With spacing 12 and 3
 * columns, column 0 gets left 12 and right 4, column 1 gets left 8 and right 8, and column 2 gets
 * left 4 and right 12, so every gap adds up to 12. Only the first row gets a top offset; every
 * item gets a bottom one.
 */
package com.zenraro.radioapp.purple;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around the columns of a grid: every gap, the outer edges included, is spacing
 * pixels wide.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;

    public SpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        if (position < spanCount)
            outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
