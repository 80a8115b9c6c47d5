// Stand-in for the Android support library's LinearLayoutManager: only the members this app
// calls. It works on the RecyclerView stand-in it is given to, which always lays rows out
// vertically.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    // Set by RecyclerView.setLayoutManager.
    RecyclerView recyclerView;
    // A scrollToPosition waiting for the next layout, or NO_POSITION.
    int pendingPosition = RecyclerView.NO_POSITION;

    public LinearLayoutManager(Context context) {
    }

    public int findFirstCompletelyVisibleItemPosition() {
        RecyclerView list = recyclerView;
        if (list == null || !list.isLaidOut()) {
            return RecyclerView.NO_POSITION;
        }
        int top = list.getScrollY();
        int bottom = top + list.getHeight();
        int count = list.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = list.getChildAt(i);
            if (child.isLaidOut() && child.getTop() >= top && child.getBottom() <= bottom) {
                return list.getChildLayoutPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public void scrollToPosition(int position) {
        RecyclerView list = recyclerView;
        if (list != null && list.isReadyForScroll()) {
            pendingPosition = RecyclerView.NO_POSITION;
            list.scrollToRow(position);
        } else {
            pendingPosition = position;
            if (list != null) {
                list.requestLayout();
            }
        }
    }
}
