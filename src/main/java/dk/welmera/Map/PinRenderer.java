/*
 * Renders a pin image for a Geo. It fills one inflated layout with an icon and an optional count
 * label, measures it, and draws it into a new ARGB_8888 bitmap. Rendered pins are cached per
 * renderer under soft references keyed by the geo's hashCode. Icon drawables are cached by
 * resource id in a static map shared by all renderers. ClearCache empties both caches.
 */
package dk.welmera.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.welmera.HaApplication;
import dk.welmera.Model.Geo;
import dk.welmera.Model.Tag;
import dk.welmera.R;

import java.lang.ref.SoftReference;

public class PinRenderer {
	/**
	 * Static, so ClearCache on any renderer also empties the icon cache for every other renderer.
	 */
	private static SparseArray<Drawable> sTagToDrawable = new SparseArray<Drawable>();

	/**
	 * Soft references let the garbage collector free pin bitmaps when memory is low; cacheGet then
	 * misses, and render draws the pin again.
	 */
	private final SparseArray<SoftReference<Drawable>> mSoftCache = new SparseArray<SoftReference<Drawable>>();

	private Canvas mTheCanvas;
	private Context mContext;
	private View mView;
	private TextView mItemCount;
	private ImageView mIcon;
	private HaApplication mApp;

	/**
	 * The single inflated view and canvas are reused by every render call, which changes the icon
	 * and label in place before drawing.
	 */
	public PinRenderer(Context context, int viewId) {
		mTheCanvas = new Canvas();         
		mContext = context;
		mApp = (HaApplication) mContext.getApplicationContext();
		
		LayoutInflater inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflate.inflate(viewId, null);
		mIcon = (ImageView) mView.findViewById(R.id.pin_icon);
		mItemCount = (TextView) mView.findViewById(R.id.pin_items);
		
		mView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Pre-measure
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measuring with an unspecified 0 lets the wrap_content layout take its natural size.
		mView.measure(spec, spec);
		mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
	}
	
	public void ClearCache() {
		mSoftCache.clear();
		sTagToDrawable.clear();
	}

	/**
	 * Gets a drawable from the cache, or null if no cached drawable was found
	 * 
	 * @param key
	 *            the cache key of the drawable
	 * @return a drawable or null
	 */
	private Drawable cacheGet(int key) {
		Drawable result = null;

		SoftReference<Drawable> reference = mSoftCache.get(key);
		if (reference != null) {
			result = reference.get();
			if (result == null) {
				// Soft reference has been Garbage Collected
				mSoftCache.remove(key);
			}
		}

		return result;
	}

	public Drawable render(Geo geo) {
		// The cache key is the geo's hashCode, so geos with equal hash codes share a rendered pin.
		Drawable result = cacheGet(geo.hashCode());
		if (result == null) {
			// The count starts hidden and is shown only for a cluster with more than one id; three
			// ids display "3".
			mItemCount.setVisibility(View.GONE);
			if (geo.getId() == Geo.CLUSTER_ID) {
				// A cluster's icon comes from its first member, looked up by id in the
				// application's Geos.
				mIcon.setImageDrawable(getIcon(mApp
						.getData().Geos.getById(geo.getTagids().get(0))));
				if (geo.getTagids().size() > 1) {
					mItemCount.setVisibility(View.VISIBLE);
					mItemCount.setText("" + geo.getTagids().size());
				}
			} else {
				mIcon.setImageDrawable(getIcon(geo));
			}

			// Re-measure
			int spec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// The count label, shown or hidden, changes the view's width, so it is measured again
			// before the bitmap is sized.
			mView.measure(spec, spec);
			mView.layout(0, 0, mView.getMeasuredWidth(),
					mView.getMeasuredHeight());

			result = new BitmapDrawable(mContext.getResources(),
					Bitmap.createBitmap(mView.getMeasuredWidth(),
							mView.getMeasuredHeight(), Bitmap.Config.ARGB_8888));

			// The canvas draws into the new bitmap, so each cached pin keeps its own pixels.
			mTheCanvas.setBitmap(((BitmapDrawable) result).getBitmap());
			mView.draw(mTheCanvas);

			mSoftCache.put(geo.hashCode(), new SoftReference<Drawable>(result));
		}

		return result;
	}

	private Drawable getDrawable(int resourceId) {
		Drawable result = sTagToDrawable.get(resourceId);
		if (result == null) {
			// Resolved once per resource id, then served from the static map on later calls.
			result = mContext.getResources().getDrawable(resourceId);
			sTagToDrawable.put(resourceId, result);
		}

		return result;
	}

	private Drawable getIcon(Geo geo) {
		// This default is used when the geo is null or none of its tags maps to a nonzero
		// resource; otherwise the first such tag, in list order, decides the icon.
		int resourceId = R.drawable.sevaerdigheder;
		if (geo != null) {
			for (int tagId : geo.getTagids()) {
				if (Tag.TopTagsResources.get(tagId) != 0) {
					resourceId = Tag.TopTagsResources.get(tagId);
					break;
				}
			}
		}

		return getDrawable(resourceId);
	}
}
