// Stand-in for the shared library's linear layout manager: the direction in which RecyclerView lays out its items.
package tds.androidx.recyclerview.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {
    final int orientation;
    final boolean reverseLayout;

    /** orientation is LinearLayout.HORIZONTAL or LinearLayout.VERTICAL. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation == LinearLayout.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
        this.reverseLayout = reverseLayout;
    }
}
