// Small replacement for the support library's RecyclerView: a scrolling view that creates and
// binds one view per item through its adapter, lays them out in rows (grid columns by span size,
// or a list), applies the decorations' offsets, tells attached listeners of each child view, and
// rebuilds on the next main-loop turn after a change, as the real one lays out on the next frame.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class RecyclerView extends ScrollView {
    public static final int NO_POSITION = -1;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinearLayout rows;
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final ArrayList<OnChildAttachStateChangeListener> attachListeners = new ArrayList<>();
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;
    private LayoutManager layoutManager;
    private boolean rebuildPosted;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        requestRebuild();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null)
            this.adapter.recyclerView = null;
        this.adapter = adapter;
        if (adapter != null)
            adapter.recyclerView = this;
        requestRebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public int getItemDecorationCount() {
        return decorations.size();
    }

    public void a(ItemDecoration decoration) {
        decorations.add(decoration);
        requestRebuild();
    }

    public void b(int index) {
        decorations.remove(index);
        requestRebuild();
    }

    public void addOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        attachListeners.add(listener);
    }

    /**
     * Gives NO_POSITION for a view that is not an item, where the library throws
     * IllegalArgumentException for a view that is not its direct child.
     */
    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child)
                return holder.position;
        }
        return NO_POSITION;
    }

    private void requestRebuild() {
        if (rebuildPosted)
            return;
        rebuildPosted = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                rebuildPosted = false;
                rebuild();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        for (ViewHolder holder : holders) {
            for (OnChildAttachStateChangeListener listener : attachListeners)
                listener.onChildViewDetachedFromWindow(holder.itemView);
        }
        holders.clear();
        rows.removeAllViews();
        if (adapter == null || layoutManager == null)
            return;
        int spanCount = layoutManager.getSpanCount();
        LinearLayout row = null;
        int used = spanCount;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // An oversized span is cut to the span count here; the library's grid throws
            // IllegalArgumentException instead.
            int span = Math.min(layoutManager.getSpanSize(position), spanCount);
            if (used + span > spanCount) {
                row = new LinearLayout(getContext());
                row.setWeightSum(spanCount);
                rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                used = 0;
            }
            // Each rebuild creates a holder for every item, with none recycled or skipped off
            // screen. It also passes the row as the parent, where the library passes the
            // RecyclerView.
            ViewHolder holder = adapter.onCreateViewHolder(row, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            holder.position = position;
            holders.add(holder);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, span);
            // Decorations only add margins here; nothing draws them.
            for (ItemDecoration decoration : decorations) {
                Rect offsets = new Rect();
                decoration.getItemOffsets(offsets, holder.itemView, this);
                params.setMargins(params.leftMargin + offsets.left, params.topMargin + offsets.top,
                        params.rightMargin + offsets.right, params.bottomMargin + offsets.bottom);
            }
            row.addView(holder.itemView, params);
            used += span;
            for (OnChildAttachStateChangeListener listener : attachListeners)
                listener.onChildViewAttachedToWindow(holder.itemView);
        }
    }

    public interface OnChildAttachStateChangeListener {
        void onChildViewAttachedToWindow(View view);

        void onChildViewDetachedFromWindow(View view);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        /**
         * Holds one view only, so setting the adapter on a second view stops notifying the first,
         * unlike the library, which notifies every view it is attached to.
         */
        RecyclerView recyclerView;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        /** Data changed: the attached view rebuilds. */
        public final void e() {
            if (recyclerView != null)
                recyclerView.requestRebuild();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        int getSpanCount() {
            return 1;
        }

        int getSpanSize(int position) {
            return 1;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        }
    }
}
