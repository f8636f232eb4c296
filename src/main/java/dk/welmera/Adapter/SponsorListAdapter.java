/*
 * Lists institutions with their name and a logo loaded on every bind through getImage, requested
 * at 76 by 57 dp like the geo thumbnails.
 */
package dk.welmera.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.welmera.HaApplication;
import dk.welmera.Model.Institution;
import dk.welmera.R;
import dk.nornevo.adapters.BaseItemAdapter;
import dk.nornevo.event.SdEventListener;

import java.util.List;

public class SponsorListAdapter extends BaseItemAdapter<Institution> {
	private int mWidth;
	private int mHeight;
	private HaApplication mApp;

	public SponsorListAdapter(Activity context, List<Institution> items) {
		super(context, items);
		mApp = (HaApplication) mContext.getApplication();
		// At density 3 the logo request is 228 by 171 pixels.
		mWidth = (int) ((57 + 19) * context.getResources().getDisplayMetrics().density);
		mHeight = (int) ((57 + 0) * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (null != convertView) {
			v = convertView;
		} else {
			v = mContext.getLayoutInflater().inflate(R.layout.sponsor_list_item, null);
		}
		final Institution item = mItems.get(position);
		final ImageView thumb = (ImageView)v.findViewById(R.id.sponsor_list_item_thumb);
		TextView text  = (TextView)v.findViewById(R.id.sponsor_list_item_text);
		text.setText(item.getName());
		// Clearing first stops a recycled row from showing the previous sponsor's logo while the
		// new one loads.
		thumb.setImageDrawable(null);
		// The tag is the item object itself, and the callback compares it by reference, so only
		// the very instance bound here accepts the logo.
		thumb.setTag(item);
		mApp.getApi().getImage(new SdEventListener<Bitmap>() {
			@Override
			public void trigger(Bitmap bitmap) {  
				// A null bitmap leaves the logo blank, and so does a late one for a row since rebound.
				if (bitmap != null && thumb.getTag() == item) {
					thumb.setImageBitmap(bitmap);
				}
			}
		}, item.getLogoimageid(), mWidth, mHeight);
		return v;
	}

}
