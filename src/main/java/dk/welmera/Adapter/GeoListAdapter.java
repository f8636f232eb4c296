/*
 * Binds geo items into rows showing a title, a distance in km and a thumbnail, and fills in
 * missing thumbnails in a deferred pass. Each getView call pushes back one shared runnable on the
 * application's main handler, so the runnable runs only after binding has been quiet for 50 ms.
 * The runnable clears the pending bitmap and content queues. Then, for each visible row with no
 * image, it fetches the geo content, stores the first image id as the thumb id and requests that
 * image. Rows link back through tags: the thumb holds its position and the row view holds its geo.
 */
package dk.welmera.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.welmera.HaApplication;
import dk.welmera.Model.Geo;
import dk.welmera.Model.GeoContent;
import dk.welmera.R;
import dk.nornevo.adapters.BaseItemAdapter;
import dk.nornevo.event.SdEventListener;
import dk.nornevo.event.SdJsonResponseListener;
import dk.nornevo.remote.JsonResponseError;

import java.text.DecimalFormat;
import java.util.List;

public class GeoListAdapter extends BaseItemAdapter<Geo> {
	private Runnable mUpdateBitmaps;
	private DecimalFormat df = new DecimalFormat("#.##");
	private HaApplication mApp;
	private int mWidth;
	private int mHeight;
	private ListView mParentList;
	/**
	 * Counts decoded bitmaps when the environment is not high-memory; on the 11th (once the count
	 * passes 10) it resets to zero and System.gc() is called.
	 */
	private int mBitmapDecodedCount;

	public GeoListAdapter(Activity context, List<Geo> items, ListView parent) {
		super(context, items);
		mApp = (HaApplication) mContext.getApplication();
		mUpdateBitmaps = new Runnable() {
			@Override
			public void run() {
				mApp.getApi().clearBitmapQueue();
				mApp.getApi().clearGeoContentQueue();
				for(int i=0;i<mParentList.getChildCount();i++)	{
					View v = mParentList.getChildAt(i);
					final ImageView thumb = (ImageView) v.findViewById(R.id.geo_list_item_thumb);
					if (thumb.getDrawable() == null) {
						final Geo geo = (Geo)v.getTag();
						mApp.getApi().getGeoContent(geo.getId(), new SdJsonResponseListener<GeoContent>() {
							@Override
							public void failed(JsonResponseError error) {
							}
							@Override
							public void completed(GeoContent content) {
								if (null != content && content.getImageids().size() > 0) {
									geo.ThumbId = content.getImageids().get(0);
							
									mApp.getApi().getImage(new SdEventListener<Bitmap>() {
										@Override
										public void trigger(Bitmap bitmap) {										
											if (bitmap != null) {
												// The row may have been rebound while the request
												// ran, so the bitmap is set only if the thumb's
												// position tag still maps to the same geo.
												Geo newGeo = mItems.get((Integer)thumb.getTag());
												if (geo.equals(newGeo)) {
													thumb.setImageBitmap(bitmap);
												}
												if (!mApp.IsHighMemEnv) {
													mBitmapDecodedCount++;
													if (mBitmapDecodedCount > 10) {
														mBitmapDecodedCount = 0;
														System.gc();
													}
												}
											}
										}
									}, geo.ThumbId, mWidth, mHeight);
								}
							}
						});
					}
				}
			}
		};
		mParentList = parent;
		// Thumb size in pixels is 76 by 57 dp scaled by density; at density 2 this gives 152 by
		// 114.
		mWidth = (int) ((57 + 19) * context.getResources().getDisplayMetrics().density);
		mHeight = (int) ((57 + 0) * context.getResources().getDisplayMetrics().density);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mApp.MainHandler.removeCallbacks(mUpdateBitmaps);
		mApp.MainHandler.postDelayed(mUpdateBitmaps, 50);
		View v;
		if (null != convertView) {
			v = convertView;
		} else {
			v = mContext.getLayoutInflater().inflate(R.layout.geo_list_item, null);
		}
		Geo geo = mItems.get(position);
		// Distance is stored in metres: 1234 m becomes 1.234 and the #.## format shows it as "1.23
		// km".
		float geoDistanceKm = geo.LastKnownDistance / 1000f;
		ImageView thumb = (ImageView)v.findViewById(R.id.geo_list_item_thumb);
		TextView text  = (TextView)v.findViewById(R.id.geo_list_item_text);
		TextView distance  = (TextView)v.findViewById(R.id.geo_list_item_disctance);
		text.setText(geo.getTitle());
		distance.setText(df.format(geoDistanceKm)+" km");
		Bitmap bitmap = mApp.getApi().getMemImage(geo.ThumbId, mWidth, mHeight);
		if (null != bitmap) {
			thumb.setImageBitmap(bitmap);
		} else {
			// Clearing the drawable marks the row as still needing a thumb, which is the condition
			// the deferred pass checks.
			thumb.setImageDrawable(null);
		}
		thumb.setTag(Integer.valueOf(position));
		v.setTag(geo);
		return v;
	}

}
