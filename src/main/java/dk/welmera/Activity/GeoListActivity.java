/*
 * Lists the application's VisibleGeos through a controller. Picking one stores it as SelectedGeo,
 * opens the details screen marked as coming from the list, and finishes this screen. Back and
 * tracking work as on the other screens.
 */
package dk.welmera.Activity;

import android.content.Intent;
import android.os.Bundle;

import dk.welmera.Controller.GeoListController;
import dk.welmera.HaApplication;
import dk.welmera.Model.Geo;
import dk.welmera.Track;
import dk.nornevo.activities.ViewControllerActivity;
import dk.nornevo.event.SdEventListener;

/**
 * List of the places visible on the map, nearest first.
 */
public class GeoListActivity extends ViewControllerActivity
{
	private HaApplication mApp;
	private GeoListController mGeoListController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mGeoListController = (GeoListController)getControllerManager().getCreateController("GeoListController", GeoListController.class);
		super.onCreate(savedInstanceState);
		mApp = (HaApplication)getApplication();
		setContentView(mGeoListController.getView());
		mGeoListController.setModel(mApp.VisibleGeos);

		mGeoListController.setOnSelectedItemListener(new SdEventListener<Geo>()
		{
			@Override
			public void trigger(Geo geo)
			{
				mApp.SelectedGeo = geo;
				Intent intent = new Intent(GeoListActivity.this, GeoDetailsActivity.class);
				// Tells the details screen that back should return here rather than to the map.
				intent.putExtra("fromList", true);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back starts the map anew, because the screen that opened this one finished itself.
		startActivity(new Intent(GeoListActivity.this, MainMapActivity.class));
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		Track.trackPageview("/app/list/", getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Track.untrack();
	}
}
