/*
 * Lists video id strings using the pdf row layout and fills each row in two steps: getYoutubeMeta
 * supplies the text and a thumb URL, and getBitmap then loads the image from that URL. The text
 * view's tag holds the bound id and guards both steps.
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
import dk.welmera.Model.Meta;
import dk.welmera.R;
import dk.nornevo.adapters.BaseItemAdapter;
import dk.nornevo.event.SdEventListener;
import dk.nornevo.event.SdJsonResponseListener;
import dk.nornevo.remote.JsonResponseError;

import java.util.List;

public class YoutubeListAdapter extends BaseItemAdapter<String> {
	private HaApplication mApp;

	public YoutubeListAdapter(Activity context, List<String> model, ListView parent) {
		super(context, model);
		mApp = (HaApplication) mContext.getApplication();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (null != convertView) {
			v = convertView;
		} else {
			v = mContext.getLayoutInflater().inflate(R.layout.pdf_list_item, null);
		}
		final TextView text  = (TextView)v.findViewById(R.id.geo_list_item_text);
		// Both the text and the image views are looked up through geo_list_item ids that the pdf
		// row layout provides.
		final ImageView image  = (ImageView)v.findViewById(R.id.geo_list_item_thumb);
		final String videoId = getItem(position);
		// A request is made on every bind. The row is cleared first and stays empty on failure; late
		// answers for a row since rebound are dropped.
		text.setText(null);
		image.setImageDrawable(null);
		// The tag is compared with equals, so a row rebound to the same id still takes the
		// answers.
		text.setTag(videoId);
		mApp.getApi().getYoutubeMeta(videoId, new SdJsonResponseListener<Meta>() {
			@Override
			public void failed(JsonResponseError error) {
			}

			@Override
			public void completed(Meta event) {
				if (!videoId.equals(text.getTag())) return;
				text.setText(event.getText());
				// Without a thumb URL the image view stays empty.
				if (event.getThumbUrl() != null) {
					
					HaApplication.getInstance().getApi().getBitmap(event.getThumbUrl(), new SdEventListener<Bitmap>(){
						@Override
						public void trigger(Bitmap bitmap) {
							// The bitmap is set even when it is null, which leaves the image
							// empty.
							if (videoId.equals(text.getTag())) image.setImageBitmap(bitmap);
						}});
				}
			}
		});
		return v;
	}
}
