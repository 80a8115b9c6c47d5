/*
 * Reserves space around RecyclerView items and paints a divider drawable in the gap before
 * selected items, in a vertical or horizontal list. getItemOffsets sets each item's gap: a leading
 * inset on the first item after the header, a trailing inset on the last item, and spacing plus
 * the divider's intrinsic size before items that opt in. onDraw paints the divider against the
 * leading side of each such visible child, and both ask shouldDrawDivider so reserved space and
 * drawing agree.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private Drawable divider;
    private boolean hasHeader;
    /**
     * Current orientation. Either {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}.
     */
    private int orientation;
    private int edgeOffset;
    private boolean drawByDefault;


    public SelectiveDividerItemDecoration(
            Context context,
            AttributeSet attrs, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();

        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
        // With hasHeader set, position 0 is treated as a header that never gets a divider, and the
        // leading edge inset moves to position 1.
        this.hasHeader = true;
        this.spacing = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        this.edgeOffset = spacing;
    }


    private boolean shouldDrawDivider(View child, RecyclerView parent) {
        RecyclerView.ViewHolder vh = parent.getChildViewHolder(child);
        if (vh instanceof DividerProvider) {
            return ((DividerProvider) vh).isDividerEnabled();
        }
        return drawByDefault;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int offset = 0;
        int endOffset = 0;

        int position = parent.getChildLayoutPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        // Example with a header and five items: position 1 gets the leading inset and position 4
        // the trailing one; with only two items position 1 is both, the first branch wins, and no
        // trailing inset is added.
        if (position == (hasHeader ? 1 : 0)) {
            offset = edgeOffset;
        } else if (position == itemCount - 1) {
            endOffset = edgeOffset;
        }

        // Worked example, vertical, spacing 16, divider 2 px tall: position 1 with a divider gets
        // a top of 16 + 16 + 2 = 34, a middle item gets 16 + 2 = 18, and position 0 never takes
        // this branch.
        if (position > 0 && shouldDrawDivider(view, parent)) {
            offset += spacing;

            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
                outRect.set(0, offset + divider.getIntrinsicHeight(), 0, endOffset);
            } else {
                outRect.set(divider.getIntrinsicWidth(), 0, 0, 0);
                outRect.set(offset + divider.getIntrinsicWidth(), 0, endOffset, 0);
            }
        } else {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, offset, 0, endOffset);
            } else {
                outRect.set(offset, 0, endOffset, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            final int dividerHeight = divider.getIntrinsicHeight();

            // Index 1 skips the first attached child whatever its adapter position, so no divider
            // is painted before it even if it opts in.
            for (int i = 1; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (!shouldDrawDivider(child, parent)) continue;
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Adding 0.5 before truncating rounds a positive translation to the nearest pixel,
                // so the divider moves with items while they animate.
                final int translationY = (int) (child.getTranslationY() + 0.5f);
                // The divider's bottom edge sits at the child's outer top, outside its top margin,
                // and it extends upward by its intrinsic height into the gap reserved by
                // getItemOffsets.
                final int bottom = child.getTop() - params.topMargin + translationY;
                final int top = bottom - dividerHeight;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            int childCount = parent.getChildCount();
            final int dividerWidth = divider.getIntrinsicWidth();

            for (int i = 1; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (!shouldDrawDivider(child, parent)) continue;
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int translationX = (int) (child.getTranslationX() + 0.5f);
                // Same placement along x: the divider ends at the child's outer left edge and
                // extends leftward by its intrinsic width.
                final int right = child.getLeft() - params.leftMargin + translationX;
                final int left = right - dividerWidth;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }


    /**
     * Interface that is optionally implemented by {@link android.support.v7.widget.RecyclerView.ViewHolder}
     * classes to specify whether a divider should be drawn before the item.
     */
    public interface DividerProvider {
        /**
         * Used by {@link SelectiveDividerItemDecoration} to determine if a divider should be drawn
         * before the item
         *
         * @return True if a divider should be drawn before the item.
         */
        boolean isDividerEnabled();
    }
}
