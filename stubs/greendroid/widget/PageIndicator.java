/*
 * Stand-in for GreenDroid's PageIndicator, written for this project because no registry serves
 * GreenDroid. Only the members the app calls.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, centred in the view, one per page; the active dot is drawn filled in white,
 * the others as grey rings.
 */
public class PageIndicator extends View {

    private static final int ACTIVE_COLOR = 0xFFFFFFFF;
    private static final int INACTIVE_COLOR = 0xFF9E9E9E;

    private int mDotCount;
    private int mActiveDot;
    private final float mDotSize;
    private final float mDotSpacing;
    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot size and spacing are fixed at 8dp here, and attrs goes only to View, so no indicator
        // attribute is read; GreenDroid's PageIndicator takes its dot count, active dot, dot
        // drawable, spacing and gravity from XML attributes.
        float density = context.getResources().getDisplayMetrics().density;
        mDotSize = 8 * density;
        mDotSpacing = 8 * density;
        mActivePaint.setStyle(Paint.Style.FILL);
        mActivePaint.setColor(ACTIVE_COLOR);
        mInactivePaint.setStyle(Paint.Style.STROKE);
        mInactivePaint.setStrokeWidth(Math.max(1f, 1.5f * density));
        mInactivePaint.setColor(INACTIVE_COLOR);
    }

    /** Sets how many dots are drawn (negative counts as 0). */
    public void setDotCount(int count) {
        count = Math.max(0, count);
        if (count != mDotCount) {
            mDotCount = count;
            requestLayout();
            invalidate();
        }
    }

    /** Marks the dot at index (0 based); an index outside 0..count-1 marks none. */
    public void setActiveDot(int index) {
        if (index != mActiveDot) {
            mActiveDot = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight()
                + (int) Math.ceil(mDotCount * mDotSize + Math.max(0, mDotCount - 1) * mDotSpacing);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(mDotSize);
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDotCount <= 0) {
            return;
        }
        float rowWidth = mDotCount * mDotSize + (mDotCount - 1) * mDotSpacing;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = mDotSize / 2f;
        float x = getPaddingLeft() + (innerWidth - rowWidth) / 2f + radius;
        float y = getPaddingTop() + innerHeight / 2f;
        float ringRadius = radius - mInactivePaint.getStrokeWidth() / 2f;
        for (int i = 0; i < mDotCount; i++) {
            if (i == mActiveDot) {
                canvas.drawCircle(x, y, radius, mActivePaint);
            } else {
                canvas.drawCircle(x, y, ringRadius, mInactivePaint);
            }
            x += mDotSize + mDotSpacing;
        }
    }
}
