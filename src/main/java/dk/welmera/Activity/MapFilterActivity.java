package dk.welmera.Activity;

import android.content.Intent;
import android.os.Bundle;

import dk.welmera.Controller.MapFilterController;
import dk.welmera.HaApplication;
import dk.welmera.Track;
import dk.nornevo.activities.ViewControllerActivity;
import dk.nornevo.event.SdEventListener;

/**
 * Lets the user choose which kinds of points are shown on the map
 *
 */
public class MapFilterActivity extends ViewControllerActivity {

	private HaApplication mApp;
	private MapFilterController mMapFilterController;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		mApp = (HaApplication) getApplication();
		
		// The snapshot is taken before the filter UI exists, so back can restore the tags as they
		// were when this screen opened.
		mApp.disabledTagsSnapshotTake();
		
		mMapFilterController = (MapFilterController) getControllerManager().getCreateController("MapFilterController", MapFilterController.class);
		super.onCreate(savedInstanceState);
		setContentView(mMapFilterController.getView());

		/*
		 * A new filter was accepted, update active geos and return to map
		 */
		mMapFilterController.setOnAcceptedListener(new SdEventListener<Void>(){
			@Override
			public void trigger(Void event)
			{
				// Active geos are recomputed from the accepted tags before the map is reopened.
				mApp.updateActiveGeosAndNotify();
				
				Intent intent = new Intent(MapFilterActivity.this, MainMapActivity.class);
				// Accepting sends result 3. Going back to the map sends 4.
				intent.putExtra("result", 3);
				startActivity(intent);
				finish();
			}
		});

		
	}
	
	/**
	 * Go back without applying the filter
	 */
	@Override
	public void onBackPressed() {

		/*
		 * The new filter was not accepted, restore old tags
		 */
		mApp.disabledTagsSnapshotRestore();
		
		Intent intent;
		// When the caller set back_to_home, back goes to the home screen and sends no result
		// extra.
		if (getIntent().getBooleanExtra("back_to_home", false) == true) {
			intent = new Intent(MapFilterActivity.this, HAHomeScreenActivity.class);
		} else {
			intent = new Intent(MapFilterActivity.this, MainMapActivity.class);
			intent.putExtra("result", 4);
		}

		startActivity(intent);
		finish();
	}
	
	@Override
	public void onResume() {
        super.onResume();
        Track.trackPageview("/app/filter/" , getApplicationContext());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Track.untrack();
	}
}
