// Small replacement for the support library's GridLayoutManager: rows of spanCount columns, each
// item taking the span that the lookup b gives for its position.
package android.support.v7.widget;

import android.content.Context;

/**
 * Keeps only the span count and lookup; the library's orientation and reverse-layout settings are
 * absent.
 */
public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;
    private b spanSizeLookup;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    public void a(b spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    @Override
    int getSpanCount() {
        return spanCount;
    }

    @Override
    int getSpanSize(int position) {
        return spanSizeLookup == null ? 1 : spanSizeLookup.a(position);
    }

    public abstract static class b {
        public abstract int a(int position);
    }
}
