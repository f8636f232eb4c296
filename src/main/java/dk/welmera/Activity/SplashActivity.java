package dk.welmera.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import dk.welmera.HaApplication;
import dk.welmera.Model.Geo;
import dk.welmera.Model.GeoContent;
import dk.welmera.R;
import dk.nornevo.event.SdJsonResponseListener;
import dk.nornevo.remote.JsonResponseError;

/**
 * Splash screen.
 *
 */
public class SplashActivity extends Activity
{
	private HaApplication mApp;
	private Handler mHandler = new Handler();
	private  Geo openGeo = null;
	private Boolean openByScheme = false;

	private Runnable mDone = new Runnable()
	{
		@Override
		public void run(){
			// The flag is set only when the full delay completes.
			mApp.SplashShown = true;
			done();
		}
	};

	/**
	 * Handles a launch through the historisk-atlas-v1 scheme by loading that geo's content and
	 * opening its details screen.
	 */
	public void handleOpenByScheme() {
		Intent intent = getIntent();
		if (intent != null) {
			String scheme = intent.getScheme() + "";
			if (scheme.equals("historisk-atlas-v1")) {
				// Skip "<scheme>://" and take the geo id from the path segments
				String queryString = intent.getDataString() + ""; 
				// Skips the scheme and "://". For example, "x/123" splits into 2 parts and the id
				// is the second; with 3 parts the id is the third. Other counts give no id, and
				// an id that does not parse as an integer opens nothing.
				String [] parts = queryString.substring(scheme.length()+3).split("/");
				String geoId = null;
				if (parts.length == 2) {
					geoId = parts[1];
				} else if (parts.length == 3) {
					geoId = parts[2];
				}

				// Set before the request returns, so done() never starts the map for a scheme
				// launch, whatever the outcome of the request.
				openByScheme = true;

				int id;
				try {
					id = Integer.parseInt(geoId);
				} catch (NumberFormatException e) {
					return;
				}
				mApp.getApi().getGeoContent(id, new SdJsonResponseListener<GeoContent>() {
					@Override
					public void completed(GeoContent geo){
						if (geo != null) {
							mApp.SelectedGeo = new Geo(geo.getId(), geo.getTitle(), geo.getPoint());
							mApp.SelectedGeoContent = geo;
							Intent intent = new Intent(SplashActivity.this, GeoDetailsActivity.class);
							startActivity(intent);
						}
					}
					@Override
					public void failed(JsonResponseError error){
					}
				});
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mApp = (HaApplication)getApplication();
		setContentView(R.layout.splash);

		handleOpenByScheme();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mHandler.removeCallbacks(mDone);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The first launch waits 5000 ms. onPause cancels a pending wait, and resuming posts the
		// full delay again. Once the splash has been shown, it closes at once.
		if( !mApp.SplashShown )
			mHandler.postDelayed(mDone, 5000);
		else
			done();
	}

	private void done() {
		if (!openByScheme) {
			Intent intent = new Intent(this, MainMapActivity.class);
			startActivity(intent);
		}
		finish();
	}
}
