/*
 * Stand-in for GreenDroid's PagedView, written for this project because no registry serves
 * GreenDroid. Only the members the app calls.
 */
package greendroid.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page of a {@link PagedAdapter} at a time. Every adapter position becomes a real child
 * (page i is child i), each laid out at the view's full size, side by side; the current page is
 * scrolled into place. Pages change by a horizontal swipe (snapping to the nearest page, or the
 * next one on a fling) or by {@link #smoothScrollToPage(int)}.
 */
public class PagedView extends ViewGroup {

    /** Told when a swipe starts and stops, and when the current page changes. */
    public interface OnPagedViewChangeListener {
        void onStartTracking(PagedView pagedView);

        void onStopTracking(PagedView pagedView);

        void onPageChanged(PagedView pagedView, int previousPage, int newPage);
    }

    private static final int MAX_SCROLL_DURATION = 400;
    /** A release faster than this (dp per second) flings to the neighbouring page. */
    private static final int SNAP_VELOCITY_DP = 600;

    private PagedAdapter mAdapter;
    private OnPagedViewChangeListener mListener;
    private int mCurrentPage;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mSnapVelocity;
    private final int mMaxFlingVelocity;
    private float mDownX;
    private float mDownY;
    private float mLastMotionX;
    private boolean mIsDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate(true);
        }

        @Override
        public void onInvalidated() {
            populate(true);
        }
    };

    /** Moves the scroll along while the Scroller runs, with or without drawing. */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                if (!mScroller.isFinished()) {
                    postOnAnimation(this);
                }
            }
        }
    };

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mSnapVelocity = Math.max(config.getScaledMinimumFlingVelocity(),
                (int) (SNAP_VELOCITY_DP * context.getResources().getDisplayMetrics().density));
        mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    /** Shows the adapter's pages, starting at page 0 (null clears the pages). */
    public void setAdapter(PagedAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        stopScroll();
        mCurrentPage = 0;
        scrollTo(0, 0);
        populate(false);
    }

    public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
        mListener = listener;
    }

    /** The index of the page shown (or being scrolled to). */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void smoothScrollToNext() {
        smoothScrollToPage(mCurrentPage + 1);
    }

    public void smoothScrollToPrevious() {
        smoothScrollToPage(mCurrentPage - 1);
    }

    /**
     * Scrolls to page (clamped to 0..count-1). The new page is current at once and the listener
     * hears of the change at once; the scroll itself then animates.
     */
    public void smoothScrollToPage(int page) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, count - 1));
        int previous = mCurrentPage;
        mCurrentPage = page;

        stopScroll();
        int width = getWidth();
        if (width > 0) {
            int startX = getScrollX();
            int dx = page * width - startX;
            if (dx != 0) {
                int duration = Math.min(MAX_SCROLL_DURATION, 100 + MAX_SCROLL_DURATION * Math.abs(dx) / width);
                mScroller.startScroll(startX, 0, dx, 0, duration);
                postOnAnimation(mScrollStep);
            }
        }
        invalidate();

        if (previous != page && mListener != null) {
            mListener.onPageChanged(this, previous, page);
        }
    }

    /** Re-reads the pages from the adapter; recycle passes each old page back for its position. */
    private void populate(boolean recycle) {
        // Every adapter page is built and kept as a child at once, unlike GreenDroid's PagedView,
        // which holds only the pages beside the current one and recycles the others through a
        // queue.
        List<View> oldPages = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            oldPages.add(getChildAt(i));
        }
        removeAllViews();

        int count = mAdapter != null ? mAdapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            View convertView = recycle && i < oldPages.size() ? oldPages.get(i) : null;
            View page = mAdapter.getView(i, convertView, this);
            if (page == null) {
                // Keeps page i at child i.
                page = new View(getContext());
            }
            ViewParent parent = page.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(page);
            }
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        int previous = mCurrentPage;
        mCurrentPage = Math.max(0, Math.min(mCurrentPage, count - 1));
        if (!mIsDragging) {
            stopScroll();
            scrollTo(mCurrentPage * getWidth(), 0);
        }
        requestLayout();
        invalidate();
        if (previous != mCurrentPage && mListener != null) {
            mListener.onPageChanged(this, previous, mCurrentPage);
        }
    }

    private void stopScroll() {
        removeCallbacks(mScrollStep);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();

        int width = widthSize;
        int height = heightSize;
        boolean measureWidth = widthMode == MeasureSpec.UNSPECIFIED;
        boolean measureHeight = heightMode != MeasureSpec.EXACTLY;
        if (measureWidth || measureHeight) {
            // Asks the pages how big they want to be where the parent leaves it open.
            int childWidthSpec = measureWidth
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            int childHeightSpec = heightMode == MeasureSpec.AT_MOST
                    ? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int maxWidth = 0;
            int maxHeight = 0;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                child.measure(childWidthSpec, childHeightSpec);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
            if (measureWidth) {
                width = Math.max(maxWidth, getSuggestedMinimumWidth());
            }
            if (measureHeight) {
                height = Math.max(maxHeight, getSuggestedMinimumHeight());
                if (heightMode == MeasureSpec.AT_MOST) {
                    height = Math.min(height, heightSize);
                }
            }
        }
        setMeasuredDimension(width, height);

        int pageWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int pageHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(pageWidthSpec, pageHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(i * width, 0, (i + 1) * width, height);
            }
        }
        // Keeps the current page in place, unless a scroll or a drag is under way at this size.
        boolean scrolling = !mScroller.isFinished() && mScroller.getFinalX() == mCurrentPage * width;
        if (!mIsDragging && !scrolling) {
            stopScroll();
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
        if (!mIsDragging) {
            scrollTo(mCurrentPage * getWidth(), 0);
        }
    }

    /** A down catches a page still moving; a move that turns out horizontal starts a drag. */
    private void onDownOrMove(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastMotionX = ev.getX();
            mDownY = ev.getY();
            if (!mScroller.isFinished()) {
                stopScroll();
                startDrag(ev.getX());
            }
        } else if (!mIsDragging && isHorizontalSwipe(ev)) {
            startDrag(ev.getX());
        }
    }

    /** A drag under way ends; a fling may carry it on to the next page. */
    private void onUpOrCancel(boolean fling) {
        if (mIsDragging) {
            endDrag(fling);
        }
        recycleVelocityTracker();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onDownOrMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onUpOrCancel(false);
                break;
            default:
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onDownOrMove(ev);
                if (mIsDragging) {
                    float x = ev.getX();
                    int delta = (int) (mLastMotionX - x);
                    mLastMotionX -= delta;
                    int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                    scrollTo(Math.max(0, Math.min(getScrollX() + delta, maxX)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onUpOrCancel(ev.getActionMasked() == MotionEvent.ACTION_UP);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        return dx > mTouchSlop && dx > dy;
    }

    private void startDrag(float x) {
        mIsDragging = true;
        mLastMotionX = x;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (mListener != null) {
            mListener.onStartTracking(this);
        }
    }

    /** Ends a swipe and snaps to a page: the flung-to one when fling is true, else the nearest. */
    private void endDrag(boolean fling) {
        mIsDragging = false;
        int width = getWidth();
        int target = mCurrentPage;
        if (width > 0) {
            int scrollX = getScrollX();
            target = Math.round(scrollX / (float) width);
            if (fling && mVelocityTracker != null) {
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocity = mVelocityTracker.getXVelocity();
                if (Math.abs(velocity) > mSnapVelocity) {
                    int left = scrollX / width;
                    target = velocity < 0 ? left + 1 : left;
                }
            }
        }
        if (mListener != null) {
            mListener.onStopTracking(this);
        }
        smoothScrollToPage(target);
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
