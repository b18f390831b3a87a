// Small replacement for the support library's LinearLayoutManager: one item a row.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Ignores the context and lays out nothing itself.
     */
    public LinearLayoutManager(Context context) {
    }
}
