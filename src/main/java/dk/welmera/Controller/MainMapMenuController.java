/*
 * Wires the main map screen's menu buttons. Four of them save the current map center and zoom into
 * the application object and then replace this screen with another one. The fifth makes the map
 * follow the device's location. Every handler goes through the map controller, so setMapController
 * must be called before the first click.
 */
package dk.welmera.Controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import dk.welmera.Activity.GeoListActivity;
import dk.welmera.Activity.HAHomeScreenActivity;
import dk.welmera.Activity.MapFilterActivity;
import dk.welmera.Activity.MapSelectActivity;
import dk.welmera.HaApplication;
import dk.welmera.R;
import dk.nornevo.controllers.ViewController;

import org.osmdroid.util.GeoPoint;

public class MainMapMenuController extends ViewController
{
	private HaApplication mApp;

	private ImageButton mSelect, mHome, mOnme, mSources, mLocations;
	
	private MainMapController mMapController;

	
	public MainMapMenuController(Activity context, View view)
	{
		super(context, view);
		
		mApp = (HaApplication)context.getApplication();
		
		mLocations = (ImageButton)view.findViewById(R.id.main_map_locations_btn);
		mSelect = (ImageButton)view.findViewById(R.id.main_map_select_btn);
		mOnme = (ImageButton)view.findViewById(R.id.main_map_onme_btn);
		mSources = (ImageButton)view.findViewById(R.id.main_map_sources_btn);
		mHome = (ImageButton)view.findViewById(R.id.main_map_menu_btn);
		
		mSelect.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The map position is saved before leaving so the next screen can read it from the
				// application object; finish() then closes this activity instead of leaving it on
				// the back stack.
				storeMapState();
				
				Intent intent = new Intent(mContext, MapSelectActivity.class);    
				mContext.startActivity(intent);
				mContext.finish();
			}
		});
		
		mOnme.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(View v) { mMapController.startFollow(); } });
		
		mSources.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				storeMapState();
				
				Intent intent = new Intent(mContext, MapFilterActivity.class);    
				mContext.startActivity(intent);
				mContext.finish();
			}
		});
		
		mLocations.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Only the active geos that the clusterer reports as visible are handed to the
				// list screen. They are sorted by distance from the location overlay's current
				// position before that screen starts.
				mApp.VisibleGeos = mMapController.getClusterer().getVisibleGeos(mApp.getData().ActiveGeos);
				
				// sort by distance from current location
				mApp.getData().Geos.sortByDistance(mMapController.getLocOverlay().getMyLocation(), mApp.VisibleGeos);
				
				storeMapState();
				
				Intent intent = new Intent(mContext, GeoListActivity.class);    
				mContext.startActivity(intent);
				mContext.finish();

			}
		});
		
		mHome.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				storeMapState();
				
				Intent intent = new Intent(mContext, HAHomeScreenActivity.class);

				mContext.startActivity(intent);
				mContext.finish();
			}
		});
	}
	
	/**
	 * Copies the latitude and longitude in microdegrees into the existing MapCenter object rather
	 * than replacing it, and records the zoom level; the map center is cast to GeoPoint.
	 */
	public void storeMapState()
	{
		GeoPoint center = (GeoPoint)mMapController.getMapView().getMapCenter();
		mApp.MapCenter.setLatitudeE6(center.getLatitudeE6());
		mApp.MapCenter.setLongitudeE6(center.getLongitudeE6());
		mApp.MapZoom = mMapController.getMapView().getZoomLevel();
	}
	
	public void setMapController(MainMapController mapController) { mMapController = mapController; }
}
