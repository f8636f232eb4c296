/*
 * Shows the main map, with a menu controller working on the map controller's view. Both
 * controllers must be created before super.onCreate, and the menu controller needs the map's view.
 * When a place is picked, it saves the map state, stores the place as mApp.SelectedGeo and moves
 * to the details screen. The disk cache is closed on destroy only if the activity was not ended
 * through its own finish().
 */
package dk.welmera.Activity;

import android.content.Intent;
import android.os.Bundle;

import dk.welmera.Controller.MainMapController;
import dk.welmera.Controller.MainMapMenuController;
import dk.welmera.HaApplication;
import dk.welmera.Model.Geo;
import dk.welmera.Track;
import dk.nornevo.activities.ViewControllerActivity;
import dk.nornevo.event.SdEventListener;

public class MainMapActivity extends ViewControllerActivity
{
	private HaApplication mApp;

	/**
	 * Set by finish(), so onDestroy closes the disk cache only when the activity is destroyed
	 * without finish() being called.
	 */
	private boolean mDontCloseDisk;
	
	private MainMapController mMapController;
	private MainMapMenuController mMapMenuController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mMapController = (MainMapController)getControllerManager().getCreateController("MapController", MainMapController.class);
		mMapMenuController = (MainMapMenuController)getControllerManager().getCreateController("MainMapMenuController", MainMapMenuController.class, mMapController.getView());

		mMapMenuController.setMapController(mMapController);

		super.onCreate(savedInstanceState);

		mApp = (HaApplication)getApplication();

		setContentView(mMapController.getView());

		mMapController.setOnItemSelectedListener(new SdEventListener<Geo>()
		{
			@Override
			public void trigger(Geo geo)
			{
				// The map state is saved before leaving so that the map can be restored when the
				// user returns.
				mMapMenuController.storeMapState();
				mApp.SelectedGeo = geo;
				finish();
				Intent intent = new Intent(MainMapActivity.this, GeoDetailsActivity.class);
				startActivity(intent);
				
			}
		});
	}

	@Override
	public void finish()
	{
		mDontCloseDisk = true;
		super.finish();
	}



	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (!mDontCloseDisk) {
			mApp.getApi().getCache().closeDisk();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tracked page is the name of the selected map's tile source, so mApp.SelectedMap must
		// be set before resume.
		Track.trackPageview(mApp.SelectedMap.getTileSource().name(), getApplicationContext());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Track.untrack();
	}
}
