/*
 * Lists the available maps and sends each of its four controller events to one of two helpers. A
 * map choice sets mApp.SelectedMap and opens the main map. An info click sets mApp.SelectedMapInfo
 * and opens MapInfoActivity. Result 1 marks the plain events and result 2 the "All" events. Each
 * exit, including back, clears the API cache's memory first and finishes this screen.
 */
package dk.welmera.Activity;

import android.content.Intent;
import android.os.Bundle;

import dk.welmera.Controller.MapSelectController;
import dk.welmera.HaApplication;
import dk.welmera.Model.TileMap;
import dk.welmera.Track;
import dk.nornevo.activities.ViewControllerActivity;
import dk.nornevo.event.SdEventListener;

/**
 * Show a list of TileMaps to choose from
 *
 */
public class MapSelectActivity extends ViewControllerActivity
{
	private HaApplication mApp;

	private MapSelectController mMapSelectController;
	/**
	 * Taken from the "back_to_home" extra: back goes to the home screen when it is true and to the
	 * map with result 5 otherwise.
	 */
	private boolean mBackToHome;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mBackToHome = getIntent().getBooleanExtra("back_to_home", false);
		mMapSelectController = (MapSelectController)getControllerManager().getCreateController("MapSelectController", MapSelectController.class);
		super.onCreate(savedInstanceState);
		mApp = (HaApplication)getApplication();
		setContentView(mMapSelectController.getView());

		mMapSelectController.setOnMapSelectedListener(new SdEventListener<TileMap>()
		{
			@Override
			public void trigger(TileMap item)
			{
				// Result 1 marks a choice from the plain list event.
				mapSelected(item, 1);
			}
		});
		
		mMapSelectController.setOnMapSelectedAllListener(new SdEventListener<TileMap>()
		{
			@Override
			public void trigger(TileMap item)
			{
				// Result 2 marks a choice from the "All" event, so the next screen can tell the
				// two apart.
				mapSelected(item, 2);
			}
		});
		
		mMapSelectController.setOnInfoClickedListener(new SdEventListener<TileMap>()
		{
			@Override
			public void trigger(TileMap item)
			{
				infoSelected(item, 1);
			}
		});
		
		mMapSelectController.setOnInfoAllClickedListener(new SdEventListener<TileMap>()
		{
			@Override
			public void trigger(TileMap item)
			{
				infoSelected(item, 2);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The in-memory cache is cleared on every way out of this screen, the same as in the two
		// helpers.
		mApp.getApi().getCache().clearMemory();
		Intent intent;
		
		if (mBackToHome) {
			intent = new Intent(MapSelectActivity.this, HAHomeScreenActivity.class);
		} else {
			intent = new Intent(MapSelectActivity.this, MainMapActivity.class);
			intent.putExtra("result", 5);
		}
		
        startActivity(intent);
		finish();
	}
	
	private void infoSelected(TileMap item, int result) {
		mApp.SelectedMapInfo = item;
		mApp.getApi().getCache().clearMemory();
		Intent intent = new Intent(MapSelectActivity.this, MapInfoActivity.class);
		intent.putExtra("result", result);
		// The flag is passed on so that back on the info screen returns here with the same back
		// behaviour.
		intent.putExtra("back_to_home", mBackToHome);
		startActivity(intent);
		finish();
	}
	
	private void mapSelected(TileMap item, int result) {
		mApp.SelectedMap = item;
		mApp.getApi().getCache().clearMemory();
		Intent intent = new Intent(MapSelectActivity.this, MainMapActivity.class);
		intent.putExtra("result", result);
		startActivity(intent);
		finish();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        Track.trackPageview("/app/selectmap/" , getApplicationContext());
    }

	@Override
	public void onPause() {
		super.onPause();
		Track.untrack();
		// Pending bitmap requests are dropped when the list leaves the screen.
		mApp.getApi().clearBitmapQueue();	
	}

}
