/*
 * Adapts a replaceable list of tile maps into rows with a titled preview image, an optional info
 * button and a border that marks the application's selected map. Preview loading is debounced:
 * every getView removes and reposts one runnable with a 150 ms delay. When that runnable runs, it
 * clears the bitmap queue and requests previews only for visible rows whose image is still empty.
 * A tap on the info button passes the row's map, read from the button's tag, to the listener set
 * through setOnInfoClickedListener.
 */
package dk.welmera.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.welmera.HaApplication;
import dk.welmera.Model.TileMap;
import dk.welmera.R;
import dk.nornevo.event.SdEventListener;

import java.util.ArrayList;
import java.util.List;

public class MapListAdapter extends BaseAdapter {
	private List<TileMap> mItems = new ArrayList<TileMap>();
	private Runnable mUpdateBitmaps;
	private Activity mActivity;
	private int mWidth;
	private int mHeight;
	private int mSelectedBorderColor;
	private int mBorderColor;
	private Drawable mOsmThumb;
	/**
	 * When the environment is not high-memory, every 7th decoded preview (once the count passes 6)
	 * resets the count and calls System.gc().
	 */
	private int mBitmapDecodedCount;
	private ListView mParentList;
	private HaApplication mApp;
	private SdEventListener<TileMap> mInfoClickedListener;
	private View.OnClickListener mInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a registered listener the tap is ignored.
			if (mInfoClickedListener != null) {
				mInfoClickedListener.trigger((TileMap)v.getTag());
			}
		}
	};

	public MapListAdapter(Activity context, ListView parent) {
		mActivity = context;
		mApp = (HaApplication) mActivity.getApplication();
		mUpdateBitmaps = new Runnable() {
			@Override
			public void run() {
				// cancel the mapload queue
				mApp.getApi().clearBitmapQueue();
				for (int i = 0; i < mParentList.getChildCount(); i++) {
					View v = mParentList.getChildAt(i);
					final ImageView thumb = (ImageView) v.findViewById(R.id.map_image);
					if (thumb.getDrawable() == null) {
						final TileMap map = (TileMap)v.getTag();
						mApp.getApi().getMapPreview(new SdEventListener<Bitmap>() {
							@Override
							public void trigger(Bitmap bitmap) {
								if (bitmap != null) {
									// Once the row is recycled, the thumb's position tag may point
									// at another map, so the preview is set only if the map at
									// that position still equals the one requested.
									TileMap newMap = mItems.get((Integer)thumb.getTag());
									if (map.equals(newMap)) {
										thumb.setImageBitmap(bitmap);
									}
									if (!mApp.IsHighMemEnv) {
										mBitmapDecodedCount++;
										if (mBitmapDecodedCount > 6) {
											mBitmapDecodedCount = 0;
											System.gc();
										}
									}
								}
							}
						}, map.getId(), mWidth, mHeight);
					} 
				}
			}
		};
		mParentList = parent;
		// Preview size in pixels is 295 by 60 dp scaled by density; at density 1.5 this gives 442
		// by 90 after truncation.
		mWidth = (int) ((280+15) * mActivity.getResources().getDisplayMetrics().density);
		mHeight = (int) ((60+ 0) * mActivity.getResources().getDisplayMetrics().density);
		mSelectedBorderColor = mActivity.getResources().getColor(R.color.nornevo_primary);
		mBorderColor = mActivity.getResources().getColor(R.color.black);
		mOsmThumb = mActivity.getResources().getDrawable(R.drawable.previewmap);
	}
	
	public List<TileMap> getItems() {
		return mItems;
	}

	/**
	 * The given list is kept by reference, and getItems returns that same list.
	 */
	public void setItems(List<TileMap> maps) {
		mItems = maps;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		mApp.MainHandler.removeCallbacks(mUpdateBitmaps);
		mApp.MainHandler.postDelayed(mUpdateBitmaps, 150);
		View v;
		if (null == convertView) {
			v = mActivity.getLayoutInflater().inflate(R.layout.maplistitem, null);
		} else {
			v = convertView;
		}
		TileMap map = getItem(position);
		final ImageView thumb = (ImageView)v.findViewById(R.id.map_image);
		TextView title  = (TextView)v.findViewById(R.id.map_title);
		RelativeLayout border = (RelativeLayout)v.findViewById(R.id.map_image_border);
		ImageView info = (ImageView) v.findViewById(R.id.map_info);
		if (map.equals(mApp.SelectedMap)) {
			border.setBackgroundColor(mSelectedBorderColor);
		} else {
			border.setBackgroundColor(mBorderColor);
		}
		title.setText(map.getTitle() + " (" + map.getYear() + ")");
		if (map.getTextId() != 0) {
			info.setVisibility(View.VISIBLE);
		} else {
			info.setVisibility(View.GONE);
		}
		// Recycled views already carry the listener from their first inflation, so it is attached
		// only once per view.
		if (convertView == null) {
			info.setOnClickListener(mInfoListener);
		}
		Bitmap bitmap = mApp.getApi().getMemPreview(map.getId(), mWidth, mHeight);
		if (null != bitmap) {
			thumb.setImageBitmap(bitmap);
		} else {
			thumb.setImageDrawable(null);
		}
		// The OSM map always shows the bundled drawable, overriding any preview; because its image
		// is then non-empty, the deferred pass skips it.
		if (map.getId() == TileMap.OSM_ID) {
			thumb.setImageDrawable(mOsmThumb);
		}
		thumb.setTag(Integer.valueOf(position));
		info.setTag(map);
		v.setTag(map);
		return v;
	}
	
	public void setOnInfoClickedListener(SdEventListener<TileMap> listener) {
		mInfoClickedListener = listener;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public TileMap getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when the list is replaced or reordered.
		return position;
	}
}
