/*
 * Shows an image's description, fetched asynchronously by id through the application's API. The
 * view stays invisible until a non-null result arrives.
 */
package dk.welmera.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.welmera.HaApplication;
import dk.welmera.Model.ImageMeta;
import dk.welmera.R;
import dk.nornevo.event.SdJsonResponseListener;
import dk.nornevo.remote.JsonResponseError;

public class ImageMetaInfoView extends RelativeLayout {

	private HaApplication mApp;
	private SdJsonResponseListener<ImageMeta> mMetaListener = new SdJsonResponseListener<ImageMeta>() {

		@Override
		public void failed(JsonResponseError e) {
		}

		@Override
		public void completed(ImageMeta meta) {
			// A null result or a failed request leaves the view hidden.
			if (meta != null) {
				TextView description = (TextView)ImageMetaInfoView.this.findViewById(R.id.description);
				
				// check year
				if (meta.getYear() != 0) {
					description.setText(meta.getYear() + ": " + meta.getText());
				} else {
					description.setText(meta.getText());
				}					
				ImageMetaInfoView.this.setVisibility(VISIBLE);
			}
		};
	};

	public ImageMetaInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The application context must be a HaApplication, or this cast throws ClassCastException.
		mApp = (HaApplication) context.getApplicationContext();
		setVisibility(INVISIBLE);
	}
	
	public void loadTextForId(int imageId)
	{
		// Hidden again before each request so the previous image's text is not shown while the new
		// one loads.
		setVisibility(INVISIBLE);
		mApp.getApi().getImageMeta(imageId, mMetaListener);
	}
}
