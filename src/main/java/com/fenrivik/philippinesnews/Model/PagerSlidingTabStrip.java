/*
 * A horizontally scrolling strip of text tabs, bound to a ViewPager and kept in sync in both
 * directions: tapping a tab sets the pager's page, and the pager's scroll events move the
 * indicator and scroll the strip. setViewPager registers the inner PageListener and calls
 * notifyDataSetChanged, which rebuilds one TextView per page title. notifyDataSetChanged
 * dereferences pager, so it may be called only after setViewPager. currentPosition and
 * currentPositionOffset are written by the listener and read by onDraw, and every page event is
 * also forwarded to an optional delegate.
 */
package com.fenrivik.philippinesnews.Model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

// One tab per page title of a ViewPager, with an indicator line under the selected tab
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * The scroll view's only child; child i is the tab for page i.
     */
    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    /**
     * Called after the strip has handled each event, so the pager's single slot for this listener
     * can still be used by the caller.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private ViewPager pager;

    private final Paint rectPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from the current page to the next one.
     */
    private float currentPositionOffset = 0f;
    /**
     * Last scroll target, so a repeated target does not call scrollTo again.
     */
    private int lastScrollX = 0;

    /**
     * Colors are ARGB ints.
     */
    private int indicatorColor = 0xFF666666;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight, dividerPadding, tabPadding, tabTextSize;
    private int tabTextColor = 0xFF666666;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tab row to the strip's width when the tabs are narrower than
        // the strip.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this enables it so the indicator and dividers get
        // drawn.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // dp and sp are converted to pixels once, here; for example, 8 dp at density 2 is 16 px.
        // tabTextSize is therefore in px, which is why addTab sets the size with COMPLEX_UNIT_PX.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing the listener first means that calling setViewPager twice with the same pager
        // does not register it twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gives an empty strip.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        // Posted because the new tabs have no layout positions until the next layout pass, and
        // getLeft would still read 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        tab.setTextColor(tabTextColor);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Inserting at index position keeps each child's index equal to its page index, which
        // scrollToChild and onDraw rely on.
        tabsContainer.addView(tab, position,
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void scrollToChild(int position, int offset) {
        // Ignores positions that have no tab, for example while the strip is empty.
        if (position >= tabsContainer.getChildCount()) {
            return;
        }
        // Scrolls so that the tab's left edge plus offset lines up with the strip's left edge.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Nothing is drawn in the layout editor, and nothing is drawn when there are no tabs,
        // because any position is out of range when count is 0.
        if (isInEditMode() || currentPosition >= count) {
            return;
        }
        final int height = getHeight();

        // indicator under the current tab, sliding towards the next one while scrolling
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend between the two tabs; for example, offset 0.25 with the current tab's
            // left at 0 and the next tab's left at 200 gives lineLeft 50.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        dividerPaint.setColor(dividerColor);
        // A divider is drawn on the right edge of every tab except the last, inset by
        // dividerPadding at the top and bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    /**
     * Takes pixels, not dp.
     */
    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    /**
     * Stored for tabs built later and applied to the existing ones.
     */
    public void setTextColor(int textColor) {
        this.tabTextColor = textColor;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(textColor);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left of the visible area, and positionOffset is how far
            // the next page has moved in.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                // The strip scrolls in step with the pager; for example, offset 0.5 over a 300 px
                // tab scrolls to that tab's left edge plus 150.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only forwarded; the indicator follows the scroll events instead.
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the indicator snaps to the pager's current item and the offset
            // is cleared, so a drag that ends between pages settles on a single tab.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
