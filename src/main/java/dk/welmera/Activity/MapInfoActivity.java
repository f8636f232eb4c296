/*
 * Shows details of the map stored in mApp.SelectedMapInfo. Choosing the map makes it
 * mApp.SelectedMap and returns to the main map, passing on the "result" code this screen was
 * started with. Pressing back returns to the map list and passes on the "back_to_home" flag, so
 * that the list's own back button still goes to the place it first would have.
 */
package dk.welmera.Activity;

import android.content.Intent;
import android.os.Bundle;

import dk.welmera.Controller.MapInfoController;
import dk.welmera.HaApplication;
import dk.welmera.Model.TileMap;
import dk.welmera.Track;
import dk.nornevo.activities.ViewControllerActivity;
import dk.nornevo.event.SdEventListener;

/**
 * Information activity for a TileMap
 *
 */
public class MapInfoActivity extends ViewControllerActivity
{
	private HaApplication mApp;

	private MapInfoController mMapInfoController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mMapInfoController = (MapInfoController)getControllerManager().getCreateController("MapInfoController", MapInfoController.class);
		super.onCreate(savedInstanceState);
		mApp = (HaApplication)getApplication();
		setContentView(mMapInfoController.getView());
		mMapInfoController.setModel(mApp.SelectedMapInfo);
		
		mMapInfoController.setOnMapSelectedListener(new SdEventListener<TileMap>()
		{
			@Override
			public void trigger(TileMap item)
			{
				mApp.SelectedMap = item;
				Intent intent = new Intent(MapInfoActivity.this, MainMapActivity.class);
				// Requires the starting intent to carry extras; MapSelectActivity supplies result
				// 1 or 2, and getInt returns 0 if the key is missing.
				intent.putExtra("result", getIntent().getExtras().getInt("result"));
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(MapInfoActivity.this, MapSelectActivity.class);
		// Passing the flag back unchanged lets MapSelectActivity decide again whether its back
		// button goes home or to the map.
		intent.putExtra("back_to_home", getIntent().getBooleanExtra("back_to_home", false));
        startActivity(intent);
		finish();
	}
	
    @Override
    public void onResume() {
        super.onResume();
        Track.trackPageview("/app/selectmap/info", getApplicationContext());
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		Track.untrack();
	}
    
}
