package dk.nornevo.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A simple implementation of RelativeLayout that can create drawing cache
 * 
 * usage:
 * 	CacheableRelativeLayout layout = new CacheableRelativeLayout(appContext);
 *  
 *  // set layout
 *  ...
 *  
 *  // clean drawing cache
 *  layout.destroyDrawingCache();
 *  
 *  // add/remove sub views
 *  ...
 *  
 *  // replace drawing cache
 *  layout.buildDrawingCache();
 *  
 *  // update UI in app to reflect changes
 *  		
 * @see {@link MisbehavingView}
 */
public class CacheableRelativeLayout extends RelativeLayout {

	/**
	 * Set by buildDrawingCache; the cache is built during the next dispatchDraw, not right away.
	 */
	private boolean mBuildCache;
	private boolean mForceDraw;	
	
	public CacheableRelativeLayout(Context context) {
		super(context);
	}

	public CacheableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CacheableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Layout view cache creator / hook
		if (mBuildCache) {
			// Building the cache draws this view into the bitmap and re-enters dispatchDraw.
			// Clearing mBuildCache first stops a second build, and mForceDraw makes that inner
			// pass draw the children instead of a cache.
			mBuildCache = false;
			mForceDraw = true;
			super.buildDrawingCache(true);
		}
		
		if (!mForceDraw) {
			// Get drawing cache, draw
			Bitmap b = getDrawingCache(true);
			// With no cache yet, drawing falls through to the normal child draw.
			if (b != null) {
				canvas.drawBitmap(b, 0, 0, null);
				return;
			}
		} else {
			// Dont draw cache, force draw new content
			mForceDraw = false;
		}
		
		// no cache, regular draw
		super.dispatchDraw(canvas);

	}
	
	/**
	 * Nothing is built here; the view has to be drawn again before isCached turns true.
	 */
	@Override
	public void buildDrawingCache() {
		// Build drawing cache on next pass
		mBuildCache = true;

		// Drop existing cache
		Bitmap b = getDrawingCache(true);
		if (b != null) {
			super.destroyDrawingCache();
		}
	}

	@Override
	public void destroyDrawingCache() {
		// Don't build new drawing cache
		mBuildCache = false;
		// Remove drawing cache
		super.destroyDrawingCache();
	}
	
	/**
	 * Has this view been cached?
	 * 
	 * @return
	 */
	public boolean isCached () {

		return (getDrawingCache(true) != null);
		
	}
	
}
