// Stand-in for the shared library's RecyclerView: a scroll view that lays out one view per adapter item, with no recycling.
package tds.androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends FrameLayout {
    private LinearLayoutManager layoutManager;
    private Adapter<?> adapter;
    private LinearLayout items;

    public RecyclerView(Context context) {
        super(context);
    }

    /** Sets the direction: a vertical or a horizontal scroll view holding the items in a line. */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        removeAllViews();
        boolean horizontal = layoutManager.orientation == LinearLayout.HORIZONTAL;
        ViewGroup scroll = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        scroll.setOverScrollMode(getOverScrollMode());
        items = new LinearLayout(getContext());
        items.setOrientation(layoutManager.orientation);
        scroll.addView(items, horizontal
                ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scroll, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        populate();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.view = null;
        }
        this.adapter = adapter;
        adapter.view = this;
        // AndroidX RecyclerView lays out nothing until a layout manager is set; this stub falls
        // back to a vertical, non-reversed list.
        if (layoutManager == null) {
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false));
        } else {
            populate();
        }
    }

    /** Rebuilds every item: a new view holder for each position, bound and added in order. */
    void populate() {
        if (items == null || adapter == null) {
            return;
        }
        items.removeAllViews();
        // Unlike AndroidX, which binds only the visible items and reuses their holders, this stub
        // makes a new holder for every position on each rebuild.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // AndroidX passes the RecyclerView itself as the parent; this stub passes the inner
            // LinearLayout.
            View itemView = adapter.createAndBind(items, position);
            items.addView(itemView, layoutManager.reverseLayout ? 0 : items.getChildCount());
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView view;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (view != null) {
                view.populate();
            }
        }

        View createAndBind(ViewGroup parent, int position) {
            VH holder = onCreateViewHolder(parent, getItemViewType(position));
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }
}
