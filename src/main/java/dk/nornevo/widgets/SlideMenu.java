package dk.nornevo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import dk.nornevo.R;
import dk.nornevo.event.SdEventHandler;

import java.util.EventObject;

/**
 * A view made of a menu and content, where the content can be slided behind
 * the menu. To interact with the menu, an non hidden view must exist :
 * -> ie. a visual handle of sorts
 * 
 * To use :
 * SlideMenu sm = new SlideMenu(<appContext>)
 * 	.setContentView(<content>)
 * 	.setMenuView(<menuItem>)
 * 	.setHideByView(<contentHandle>)
 * 	// other settings / event listening etc./
 * 
 * @see {@link MisbehavingView}
 */
@SuppressWarnings("deprecation")
public class SlideMenu extends RelativeLayout {

	private RelativeLayout mMenuContainer;
	private CacheableRelativeLayout mContentContainer;
	private View mHideByView;
	/**
	 * mContentHidden may come from XML. mFirstTime makes onLayout apply it once, when the menu
	 * width is known.
	 */
	private boolean mContentHidden = false, mFirstTime = true;
	
	private	Animation mContentHide, mContentShow;
	private Interpolator mAnimationInterpolator;
	
	/**
	 * Indices of the two containers in this layout. VIEW_MENU (0) is also the index of the single
	 * child inside each container.
	 */
	private static final int VIEW_MENU = 0, VIEW_CONTENT = 1;
	
	/**
	 * True only while the content view is a MisbehavingView; every drawing-cache call is gated on
	 * it.
	 */
	private boolean mDelayedViewContent = false;
	
	/**
	 * Pixels of content left on screen when hidden. onLayout replaces it when mHideByView is set.
	 */
	private int mContentHiddenWidth = 100, mMenuWidth;
	
	private long mAnimationDuration = 200;
	
	/** Fired when showing a content view is complete */
	public final SdEventHandler<EventObject> eShowComplete = new SdEventHandler<EventObject>();
	
	/** Fired when hiding a content view is complete */
	public final SdEventHandler<EventObject> eHideComplete = new SdEventHandler<EventObject>();
	
	/** Fired when showing a hidden content view */
	public final SdEventHandler<EventObject> eShowStarting = new SdEventHandler<EventObject>();
	
	/** Fired when hiding a visible content view */
	public final SdEventHandler<EventObject> eHideStarting = new SdEventHandler<EventObject>();
	
	public SlideMenu(Context context) {
		super(context);
		
		init();
		
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		initFromAttributes(attrs);
		
		init();
		
	}

	public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initFromAttributes(attrs);
		
		init();
		
	}

	private void initFromAttributes (AttributeSet attrs) {
		
		// contentCollapsed, the first attribute of R.styleable.SlideMenu, is the starting hidden state.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlideMenu); 
		
		mContentHidden = a.getBoolean(R.styleable.SlideMenu_contentCollapsed, false);
		
		a.recycle();
		
	}

	private void init () {
		
		// populate containers
		mMenuContainer = new RelativeLayout(getContext());
		// The content sits in a CacheableRelativeLayout so a bitmap of it can be drawn while it
		// slides.
		mContentContainer = new CacheableRelativeLayout(getContext());
		
		// Make containers, and thereby our children, clickable
		mMenuContainer.setClickable(true);
		mContentContainer.setClickable(true);
		
		// Transfer child views to containers
		if (getChildAt(VIEW_MENU) != null) {
			View v = getChildAt(VIEW_MENU);
			v.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mMenuContainer.addView(v);
		} else if (getChildAt(VIEW_CONTENT) != null) {
			View v = getChildAt(VIEW_CONTENT);
			v.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mMenuContainer.addView(v);
		}
		
		// Remove any pre-existing child views
		removeAllViews();
		
		// Setup defaults
		mMenuContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mContentContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// Add container to self
		addView(mMenuContainer, VIEW_MENU);
		addView(mContentContainer, VIEW_CONTENT);
		
	}

	/**
	 * How many pixels do the content view have to be offscreen in order
	 * to not interfere with menu interaction
	 * 
	 * @param w
	 * @return
	 */
	public SlideMenu setHideWidth (int w) {

		mContentHiddenWidth = w;
		// Animations use mMenuWidth, which only onLayout recomputes.
		initAnimations();
		return this;
		
	}
	
	/**
	 * From where, on the content view, is the menu revealed?
	 * 
	 * @param v
	 * @return
	 */
	public SlideMenu setHideByView (View v) {
		
		mHideByView = v;
		initAnimations();
		return this;
		
	}
	
	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (mHideByView != null) {
			// Get hide width from mHideByView
			mContentHiddenWidth = mHideByView.getRight();
			if (mHideByView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams hbvLayout = (ViewGroup.MarginLayoutParams)mHideByView.getLayoutParams();
				mContentHiddenWidth += hbvLayout.leftMargin + hbvLayout.rightMargin;
			}
		}
		
		// Skipped until measured. Example: width 480, hidden width 76, gives a menu width of 404.
		if (getWidth() != 0 && mContentHiddenWidth != 0) {
			int menuWidth = getWidth()-mContentHiddenWidth;
			// Init menu & anims
			if (menuWidth != mMenuWidth) {
				
				// Rebuilt only when the menu width changes, so repeated layout passes keep the
				// same animation objects.
				mMenuWidth = menuWidth;
				
				initAnimations();
				initMenu();
				
			}
			
			// Make sure sliding view is in correct position
			if (mFirstTime) {
				// During first initialization, clean whole sliding view
				mFirstTime = false;
				// The first layout applies the initial or restored state now that mMenuWidth is
				// set. Before this, the hidden offset would have been 0.
				if (!mContentHidden) {
					clearContentCache();
				}
				setContentHidden(mContentHidden);
			}
		}
		
	}
	
	private void initMenu () {
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mMenuContainer.getLayoutParams());
		// The menu stops where the visible strip of hidden content begins.
		params.rightMargin = mContentHiddenWidth;
		
		mMenuContainer.setLayoutParams(params);
		
	}
	
	private void initAnimations () {
		
		// The layout is moved before the animation starts, so each one begins at the old spot.
		// Hide: content is already offset +404, starts at -404 relative and slides right. Show:
		// offset 0, starts at +404 and slides left.
		mContentHide = setupAnimation(new TranslateAnimation(
				(mMenuWidth*-1), 0, 0, 0));
		mContentShow = setupAnimation(new TranslateAnimation(
				mMenuWidth, 0, 0, 0));
		
		mContentHide.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {}
			
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation) {

				// The event source is the content view, the only child of the content container.
				eHideComplete.trigger(new EventObject(mContentContainer.getChildAt(VIEW_MENU)));
				
			}
		});
		
		mContentShow.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {}
			
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation) {
				
				// remove drawing cache once content is shown again
				clearContentCache();
								
				eShowComplete.trigger(new EventObject(mContentContainer.getChildAt(VIEW_MENU)));
				
			}
		});
		
	}
	
	/**
	 * Build drawing cache, if caching is enabled
	 */
	private void createContentCache () {
		
		if (mDelayedViewContent) {
			mContentContainer.buildDrawingCache();
		}
		
	}
	
	/**
	 * Destroy drawing cache, if caching is enabled
	 */
	private void clearContentCache () {

		if (mDelayedViewContent) {
			mContentContainer.destroyDrawingCache();
		}
		
	}

	private Animation setupAnimation (Animation anim) {
		
		if (mAnimationInterpolator == null) {
			// Used when no interpolator was set.
			anim.setInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
		} else {
			anim.setInterpolator(mAnimationInterpolator);
		}
		
		// Picks up the current mAnimationDuration, so animations rebuilt later keep the set
		// duration.
		anim.setDuration(mAnimationDuration);
		
		return anim;
		
	}
	
	public SlideMenu setMenuView (View v) {
		
		v.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		mMenuContainer.removeAllViews();
		mMenuContainer.addView(v);
		
		return this;
		
	}
	
	public SlideMenu setContentView (View v) {

		// Only recreate if different
		if (mContentContainer.getChildAt(VIEW_MENU) != v) {
			
			// remove drawing cache
			clearContentCache();
			
			// drawing cache is only used if content view can become a misbehaving view
			mDelayedViewContent = v instanceof MisbehavingView;
			
			v.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			mContentContainer.removeAllViews();
			mContentContainer.addView(v);
		
		}
		
		return this;
		
	}
	
	public View getMenuView () {
		
		return mMenuContainer.getChildAt(VIEW_MENU);
		
	}
	
	public View getContentView () {
		
		return mContentContainer.getChildAt(VIEW_MENU);
		
	}
	
	public SlideMenu contentShow () {

		if (mContentHidden) {
			
			// only re-build cache if
			// 		there are no cache
			//		AND
			//		view is not a 'misbehaving' view, OR view is ready
			if (!mContentContainer.isCached() && (!mDelayedViewContent || ((MisbehavingView)mContentContainer.getChildAt(VIEW_MENU)).getViewReady())) {
				createContentCache();
			}
			
			// Mark content as shown before the animation starts
			setContentHidden(false);
			eShowStarting.trigger(new EventObject(mContentContainer.getChildAt(VIEW_MENU)));
			mContentContainer.startAnimation(mContentShow);
			
		}
		
		return this;
		
	}
	
	public SlideMenu contentHide () {

		if (!mContentHidden) {
			
			// only re-build cache if
			//		view is not a 'misbehaving' view, OR view is ready
			if (!mDelayedViewContent || ((MisbehavingView)mContentContainer.getChildAt(VIEW_MENU)).getViewReady()) {
				createContentCache();
			}
			
			// Mark content as hidden before the animation starts
			setContentHidden(true);
			eHideStarting.trigger(new EventObject(mContentContainer.getChildAt(VIEW_MENU)));
			mContentContainer.startAnimation(mContentHide);
			
		}
		
		return this;
		
	}
	
	public SlideMenu toggle () {
		
		if (mContentHidden) {
			contentShow();
		} else {
			contentHide();
		}
		
		return this;
		
	}

	public boolean isContentHidden () {
		
		return mContentHidden;
		
	}
	
	public SlideMenu setContentHidden (boolean hidden) {

		mContentHidden = hidden;
		// Hidden shifts the container right by the menu width. With 404, that is left margin 404
		// and right margin -404, so its width stays the same.
		offsetContentView((hidden) ? mMenuWidth : 0);
		
		return this;
		
	}
	
	private void offsetContentView (int adjustment) {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mContentContainer.getLayoutParams());
		params.leftMargin = adjustment;
		params.rightMargin = adjustment*-1;
		
		mContentContainer.setLayoutParams(params);
		
	}
	
	public SlideMenu setAnimationDuration (long duration) {
		
		mAnimationDuration = duration;
		
		// already created animations?
		if (mContentShow != null && mContentHide != null) {
			mContentShow.setDuration(duration);
			mContentHide.setDuration(duration);
		}
		
		return this;
		
	}
	
	public SlideMenu setAnimationInterpolator (Interpolator interpolator) {
	
		mAnimationInterpolator = interpolator;
		
		// already created animations?
		if (mContentShow != null && mContentHide != null) {
			mContentShow.setInterpolator(interpolator);
			mContentHide.setInterpolator(interpolator);
		}
		
		return this;
		
	}
	
	@Override
	public Parcelable onSaveInstanceState () {
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putBoolean("contentHidden", mContentHidden);
		
		return bundle;
		
	}

	@Override
	public void onRestoreInstanceState (Parcelable state) {
		
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle)state;
			// Only the flag is restored. The offset follows when setContentHidden runs, as on the
			// first layout.
			mContentHidden = bundle.getBoolean("contentHidden");
			super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
		} else {
			super.onRestoreInstanceState(state);
		}
		
	}
	
}
