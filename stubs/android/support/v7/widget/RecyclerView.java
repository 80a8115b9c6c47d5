// Stand-in for the Android support library's RecyclerView: only the members this app calls,
// built on the framework's ViewGroup. It shows one row per adapter item, top to bottom, with
// the offsets asked for by its item decorations and draws the decorations under the rows. It
// does no view recycling, so it suits small lists only.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView owner;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * Rebuilds every row at once through rebuildRows. The library's version only marks the
         * data changed and rebinds its recycled views on the next layout.
         */
        public final void notifyDataSetChanged() {
            if (owner != null) {
                owner.rebuildRows();
            }
        }

        private ViewHolder createRow(RecyclerView parent, int position) {
            // The view type is always 0 in this stub; the library passes the adapter's
            // getItemViewType for the position, which this Adapter lacks.
            VH holder = onCreateViewHolder(parent, 0);
            ViewHolder row = holder;
            row.position = position;
            onBindViewHolder(holder, position);
            return row;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        // Sum of the decorations' offsets for this row, worked out while measuring.
        final Rect decorInsets = new Rect();

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public static class State {
    }

    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();
    private final Rect scratch = new Rect();
    private Adapter<?> adapter;
    private LinearLayoutManager layoutManager;
    private int contentHeight;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.owner = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.owner = this;
        }
        rebuildRows();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Empty in this stub; in the library this flag lets content changes skip a full relayout.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        if (this.layoutManager != null) {
            this.layoutManager.recyclerView = null;
        }
        this.layoutManager = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
        requestLayout();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    /**
     * Returns null for a view that is not a row. The library throws IllegalArgumentException for a
     * view whose parent is another view.
     */
    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    public int getChildLayoutPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.position;
    }

    // Throws away all rows and makes a new one for each adapter item.
    private void rebuildRows() {
        for (ViewHolder holder : holders) {
            holder.position = NO_POSITION;
        }
        holders.clear();
        removeAllViews();
        if (adapter != null) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                ViewHolder holder = adapter.createRow(this, i);
                holders.add(holder);
                addView(holder.itemView);
            }
        }
        requestLayout();
        invalidate();
    }

    // True once the rows have their places, so scroll positions can be worked out.
    boolean isReadyForScroll() {
        return isLaidOut() && !isLayoutRequested();
    }

    // Scrolls so that the row at the given position starts at the top of the list.
    void scrollToRow(int position) {
        int count = getChildCount();
        if (count == 0) {
            scrollTo(getScrollX(), 0);
            return;
        }
        position = Math.max(0, Math.min(position, count - 1));
        View child = getChildAt(position);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int top = child.getTop() - lp.topMargin - lp.decorInsets.top;
        scrollTo(getScrollX(), top - getPaddingTop());
    }

    /**
     * Clamps the offset and scrolls. The library's RecyclerView ignores scrollTo apart from
     * logging a warning, and scrolls through scrollToPosition or scrollBy instead.
     */
    @Override
    public void scrollTo(int x, int y) {
        int max = Math.max(0, contentHeight - getHeight());
        super.scrollTo(x, Math.max(0, Math.min(y, max)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rowSpecWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int widest = 0;
        int height = getPaddingTop() + getPaddingBottom();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect insets = lp.decorInsets;
            insets.setEmpty();
            for (ItemDecoration decoration : decorations) {
                scratch.setEmpty();
                decoration.getItemOffsets(scratch, child, this, state);
                insets.left += scratch.left;
                insets.top += scratch.top;
                insets.right += scratch.right;
                insets.bottom += scratch.bottom;
            }
            int used = horizontalPadding + insets.left + insets.right + lp.leftMargin + lp.rightMargin;
            int childWidthSpec = getChildMeasureSpec(rowSpecWidth, used, lp.width);
            int childHeightSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            widest = Math.max(widest, used + child.getMeasuredWidth());
            height += insets.top + lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin + insets.bottom;
        }
        contentHeight = height;
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = Math.max(widest, getSuggestedMinimumWidth());
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = getPaddingTop();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect insets = lp.decorInsets;
            y += insets.top + lp.topMargin;
            int left = getPaddingLeft() + insets.left + lp.leftMargin;
            child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + lp.bottomMargin + insets.bottom;
        }
        contentHeight = y + getPaddingBottom();
        if (layoutManager != null && layoutManager.pendingPosition != NO_POSITION) {
            int position = layoutManager.pendingPosition;
            layoutManager.pendingPosition = NO_POSITION;
            scrollToRow(position);
        } else {
            // The content may have shrunk: bring the scroll back into range.
            scrollTo(getScrollX(), getScrollY());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
}
